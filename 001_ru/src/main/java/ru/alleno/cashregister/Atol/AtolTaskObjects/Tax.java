package ru.alleno.cashregister.Atol.AtolTaskObjects;

/**
 * The VAT rate of a position, e.g. "vat20".
 */
public class Tax {
    private String type;

    public Tax(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "{\"type\": \"" + type + "\"}";
    }
}
