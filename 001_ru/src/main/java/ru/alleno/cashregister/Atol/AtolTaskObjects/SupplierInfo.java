/*
 * Holds a supplier's phone numbers, name and tax number and renders them as a JSON object string
 * of the non-empty parts separated by commas, or as an empty string when none has content. The
 * array is stored as passed, so changes made to it afterwards show up in the output.
 */
package ru.alleno.cashregister.Atol.AtolTaskObjects;

public class SupplierInfo {

    private String[] phones;
    private String name;
    private String vatin;

    public SupplierInfo(String[] phones, String name, String vatin) {
        this.phones = phones;
        this.name = name;
        this.vatin = vatin;
    }

    public String[] getPhones() {
        return phones;
    }

    public void setPhones(String[] phones) {
        this.phones = phones;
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
        String result = "";

        // phones, name and vatin must all be non-null; an empty array just leaves phones out.
        if (phones.length != 0) {
            result += "\"phones\": [\"";
            for (String item : phones) {
                result += "\"" + item + "\"";
            }

            result += "]\"";
        }

        if (!this.name.isEmpty()) {
            if (!result.isEmpty()) result += ",";

            result += "\"name\": \"" + this.name + "\"";
        }

        if (!this.vatin.isEmpty()) {
            if (!result.isEmpty()) result += ",";

            result += "\"vatin\": \"" + this.vatin + "\"";
        }

        if (!result.isEmpty()) result = "{ \n" + result + "\n }";

        return result;
    }

    /**
     * True when no field has content.
     */
    public boolean isEmpty() {
        return this.name.isEmpty() && this.vatin.isEmpty() && phones.length == 0;
    }
}
