package ru.alleno.cashregister.Atol.AtolTaskObjects;

/**
 * A receipt element (position, text, barcode, picture). toString gives only the "type" entry;
 * subclasses add their own entries after it and wrap the whole in braces.
 */
public abstract class Item {
    protected String type = "text";

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "    \"type\": \"" + type + "\"";
    }

    public abstract boolean isEmpty();

    /** Escapes backslashes and line breaks, so that a name stays one valid JSON string. */
    static String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }
}
