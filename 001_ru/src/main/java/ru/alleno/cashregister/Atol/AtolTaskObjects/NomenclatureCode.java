/*
 * Holds a product code in one of two forms and renders it for a receipt line. One form is a single
 * raw value, written as a quoted JSON string; the other is separate type, gtin and serial parts,
 * written as a JSON object of the non-empty parts. Each constructor fills the fields of the other
 * form with empty strings, so toString and isEmpty can test them without null checks.
 */
package ru.alleno.cashregister.Atol.AtolTaskObjects;

public class NomenclatureCode {
    private String value;
    private String type;
    private String gtin;
    private String serial;

    public NomenclatureCode(String type, String gtin, String serial) {
        this.type = type;
        this.gtin = gtin;
        this.serial = serial;
        this.value = "";
    }

    public NomenclatureCode(String value) {
        this.value = value;
        this.type = "";
        this.gtin = "";
        this.serial = "";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    @Override
    public String toString() {
        String result = "";

        // A non-empty value wins and the parts are ignored, so the setters for type, gtin and
        // serial change the output only when value is empty.
        if (!this.value.isEmpty()) {
            result = "\"" + this.value + "\"";
        } else {
            if (!this.type.isEmpty()) result += "    \"type\": \"" + this.type + "\"";

            if (!this.gtin.isEmpty()) {
                if (!result.isEmpty()) result += ",\n";
                result += "    \"gtin\": \"" + this.gtin + "\"";
            }

            if (!this.serial.isEmpty()) {
                if (!result.isEmpty()) result += ",\n";
                result += "    \"serial\": \"" + this.serial + "\"";
            }

            if (!result.isEmpty()) result = "{ \n" + result + "\n }";
        }
        return result;
    }

    /**
     * True when toString writes nothing: value, type, gtin and serial are all empty.
     */
    public boolean isEmpty() {
        return this.value.isEmpty() && this.type.isEmpty() && this.gtin.isEmpty() && this.serial.isEmpty();
    }
}
