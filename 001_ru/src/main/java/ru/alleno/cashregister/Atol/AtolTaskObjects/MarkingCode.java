/*
 * Holds a marking code's type and mark and renders them as a JSON object string. Each non-empty
 * field is written, two are joined with a comma, and an empty string is returned when both are
 * empty. Both fields must be non-null for toString and isEmpty.
 */
package ru.alleno.cashregister.Atol.AtolTaskObjects;

public class MarkingCode {
    private String type;
    private String mark;

    public MarkingCode(String type, String mark) {
        this.type = type;
        this.mark = mark;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }


    @Override
    public String toString() {
        String result = "";
        if (!this.type.isEmpty()) result = result + "\"type\": \"" + this.type + "\"";

        if (!this.mark.isEmpty()) {
            if (!result.isEmpty()) result += ",";
            result += "\"mark\": \"" + this.mark+ "\"";
        }

        if (!result.isEmpty()) result = "{ \n" + result + "\n }";

        return result;
    }

    /**
     * True when both fields are empty.
     */
    public boolean isEmpty() {
        return this.type.isEmpty() && this.mark.isEmpty();
    }
}
