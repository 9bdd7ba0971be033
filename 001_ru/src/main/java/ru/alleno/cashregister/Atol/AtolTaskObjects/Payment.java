/*
 * Holds one payment of a receipt, a type string and a sum in hundredths. It renders these as a
 * JSON object with type and sum, or as an empty string when the type is empty.
 */
package ru.alleno.cashregister.Atol.AtolTaskObjects;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Payment {
    private String type;
    private int sum;
    private PrintItems printItems;
    private DecimalFormat format = new DecimalFormat("#0.00");

    public Payment(String type, int sum) {
        this.type = type;
        this.sum = sum;
    }

    @Override
    public String toString() {
        String result = "";

        // An empty type drops the whole payment, sum included; a null type throws.
        if (!this.type.isEmpty()) {
            result = result + "{\n";
            result += "    \"type\": \"" + this.type + "\",\n";
            // The integer sum is divided by 100 and printed with two decimals and a dot, so 1050
            // gives 10.50 and 5 gives 0.05. The comma replacement covers locales whose decimal
            // separator is a comma.
            result += "    \"sum\": " + format.format(new BigDecimal(this.sum).divide(new BigDecimal(100))).replace(',', '.');

            if (this.printItems != null && !this.printItems.isEmpty())
                result += ", \"printItems\": \"" + this.printItems + "\"";

            result += "\n}";
        }
        return result;
    }

    private class PrintItems {
        String type;
        String text;

        public PrintItems(String type, String text) {
            this.type = type;
            this.text = text;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            String result = "";

            if (!this.type.isEmpty()) {
                result += "{\n \"type\": \"" + this.type + "\"";
                result += ", \"text\": \"" + this.text + "\"\n}";
            }
            return result;
        }

        public boolean isEmpty() {
            return this.type.isEmpty() && this.text.isEmpty();
        }
    }
}
