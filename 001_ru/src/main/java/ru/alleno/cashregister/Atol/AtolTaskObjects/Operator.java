/*
 * Holds an operator's name and optional tax number and renders them as a JSON object string of the
 * non-empty fields, or as an empty string when both are empty. The one-argument constructor sets
 * vatin to an empty string, so toString leaves it out.
 */
package ru.alleno.cashregister.Atol.AtolTaskObjects;

public class Operator {
    private String name;
    private String vatin;

    public Operator(String name) {
        this.name = name;
        this.vatin = "";
    }

    public Operator(String name, String vatin) {
        this.name = name;
        this.vatin = vatin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVatin() {
        return vatin;
    }

    public void setVatin(String vatin) {
        this.vatin = vatin;
    }

    @Override
    public String toString() {
        String result= "";

        // Only the name passes through Item.escapeJson; vatin is written as given.
        if (!this.name.isEmpty()) result += "    \"name\": \"" + Item.escapeJson(this.name) + "\"";

        if (!this.vatin.isEmpty()) {
            if (!result.isEmpty()) result += ",\n";

            result += "    \"vatin\": \"" + this.vatin + "\"";
        }

        if (!result.isEmpty()) result = "{ \n" + result + "\n }";

        return result;
    }

    public boolean isEmpty() {
        return this.name.isEmpty() && this.vatin.isEmpty();
    }
}
