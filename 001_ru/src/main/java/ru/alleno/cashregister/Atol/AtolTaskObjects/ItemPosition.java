/*
 * Represents one sold item line of a receipt and renders it as a JSON object string through
 * toString. The constructors take price in hundredths and quantity in thousandths, and setPrice
 * and setQuantity recompute amount once both are present, unless the four-argument constructor
 * then overwrites it with a given amount. The integer setters for tax, payment object, payment
 * method and unit turn numeric codes into the strings that toString writes, each with a fallback
 * for unlisted codes. Callers set the optional parts after construction, and toString reads
 * whatever the fields hold when it is called.
 */
package ru.alleno.cashregister.Atol.AtolTaskObjects;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import ru.alleno.utils.Logging.FLog;

public class ItemPosition extends Item {
    private String name;
    /**
     * Integer hundredths as passed to the constructor; getPriceString divides by 100, so 12345
     * prints as 123.45.
     */
    private BigDecimal price;
    /**
     * Thousandths of a unit: getQuantityString divides by 1000, so 1500 prints as 1.5 and 1000 as
     * 1.
     */
    private BigDecimal quantity;
    /**
     * Hundredths, like price; either derived by calcAmount or given directly by the four-argument
     * constructor.
     */
    private BigDecimal amount;
    private String paymentMethod;
    private String paymentObject;
    private String measurementUnit;
    private Tax tax;
    private int infoDiscountAmount;
    private NomenclatureCode nomenclatureCode;
    private MarkingCode markingCode;
    private String customsDeclaration;
    private boolean piece;
    private int department;
    private int exciseSum;
    private String countryCode;
    private String additionalAttribute;
    private AgentInfo agentInfo;
    private SupplierInfo supplierInfo;
    private ImcParams imcParams;
    private String userParam3;
    private String userParam4;
    private String userParam5;
    private String userParam6;
    private String additionalAttributePrint;
    /**
     * The pattern always prints at least one integer digit and exactly two fraction digits, and
     * its decimal separator follows the default locale, so the callers replace commas with dots.
     */
    private DecimalFormat format = new DecimalFormat("#0.00");

    /**
     * Leaves amount as price times quantity over 1000, rounded half up, and defaults to full
     * prepayment of a commodity with the vat22 tax value until the setters change them.
     */
    public ItemPosition(String name, int price, int quantity) {
        setType("position");
        this.name = name;
        // setPrice runs while quantity is still null, so it computes nothing; the following
        // setQuantity is the call that fills amount.
        setPrice(price);
        setQuantity(quantity);
        this.paymentMethod = "fullPrepayment";
        this.paymentObject = "commodity";
        this.tax = new Tax("vat22");
    }

    public ItemPosition(String name, int price, int quantity, int amount) {
        setType("position");
        this.name = name;
        setPrice(price);
        setQuantity(quantity);
        // Must come after setPrice and setQuantity, because setQuantity has already filled amount
        // through calcAmount and this call overwrites it.
        setAmount(amount);
        this.paymentMethod = "fullPrepayment";
        this.paymentObject = "commodity";
        this.tax = new Tax("vat22");
    }

    /**
     * Together with setQuantity, recomputes amount only once both values exist, so the two setters
     * give the same result in either order.
     */
    private void setPrice(int price) {
        this.price = new BigDecimal(price);

        if (this.quantity != null) {
            calcAmount();
        }
    }

    private void setQuantity(int quantity) {
        this.quantity = new BigDecimal(quantity);

        if (this.price != null) {
            calcAmount();
        }
    }

    /**
     * Multiplies price in hundredths by quantity in thousandths and divides by 1000 to get
     * hundredths. For example, price 12345 and quantity 1500 give 18517500, then 18517.5, which
     * rounds half up to 18518 and prints as 185.18. Dividing by 1000 always terminates, so divide
     * needs no rounding mode.
     */
    private void calcAmount() {
        if (price != null && quantity != null) {
            BigDecimal tempAmount = price.multiply(quantity);
            tempAmount = tempAmount.divide(new BigDecimal(1000));
            FLog.INSTANCE.i("AtolDriver10",
                    "calcAmount: ( cost х count = amount.setScale(0, RoundingMode.HALF_UP) ) "
                            + price + " x " + quantity + " = " + tempAmount.setScale(0, RoundingMode.HALF_UP));
            this.amount = tempAmount.setScale(0, RoundingMode.HALF_UP);
        }        
    }


    private void setAmount(int amount) {
        this.amount = new BigDecimal(amount);
    }

    /**
     * Maps section numbers 1 to 10 to the tax strings passed to Tax. Any other number, including 0
     * and negatives, falls back to vat22, the constructors' default.
     */
    public void setVat(int section) {
        String vat;

        switch (section) {
            case 1:
                vat = "vat20";
                break;
            case 2:
                vat = "vat10";
                break;
            case 3:
                vat = "vat120";
                break;
            case 4:
                vat = "vat110";
                break;
            case 5:
                vat = "vat0";
                break;
            case 6:
                vat = "none";
                break;
            case 7:
                vat = "vat5";
                break;
            case 8:
                vat = "vat7";
                break;
            case 9:
                vat = "vat105";
                break;
            case 10:
                vat = "vat107";
                break;
            default:
                vat = "vat22";
                break;
        }

        this.tax = new Tax(vat);
    }

    public void setPaymentObject(String paymentObject) {
        this.paymentObject = paymentObject;
    }

    /**
     * Starts from commodity, so code 1 and any code outside 2 to 25 leave commodity. It replaces
     * any earlier value, including one set through the String overload.
     */
    public void setPaymentObject(int object) {
        this.paymentObject = "commodity";
        switch (object) {
            case 2:
                this.paymentObject = "excise";
                break;
            case 3:
                this.paymentObject = "job";
                break;
            case 4:
                this.paymentObject = "service";
                break;
            case 5:
                this.paymentObject = "gamblingBet";
                break;
            case 6:
                this.paymentObject = "gamblingPrize";
                break;
            case 7:
                this.paymentObject = "lottery";
                break;
            case 8:
                this.paymentObject = "lotteryPrize";
                break;
            case 9:
                this.paymentObject = "intellectualActivity";
                break;
            case 10:
                this.paymentObject = "payment";
                break;
            case 11:
                this.paymentObject = "agentCommission";
                break;
            case 12:
                this.paymentObject = "pay";
                break;
            case 13:
                this.paymentObject = "another";
                break;
            case 14:
                this.paymentObject = "proprietaryLaw";
                break;
            case 15:
                this.paymentObject = "nonOperatingIncome";
                break;
            case 16:
                this.paymentObject = "insuranceContributions";
                break;
            case 17:
                this.paymentObject = "merchantTax";
                break;
            case 18:
                this.paymentObject = "resortFee";
                break;
            case 19:
                this.paymentObject = "deposit";
                break;
            case 20:
                this.paymentObject = "consumption";
                break;
            case 21:
                this.paymentObject = "soleProprietorCPIContributions";
                break;
            case 22:
                this.paymentObject = "cpiContributions";
                break;
            case 23:
                this.paymentObject = "soleProprietorCMIContributions";
                break;case 24:
                this.paymentObject = "cmiContributions";
                break;
            case 25:
                this.paymentObject = "csiContributions";
                break;
        }
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Follows the same pattern: code 1 and any code outside 2 to 7 yield fullPrepayment.
     */
    public void setPaymentMethod(int method) {
        this.paymentMethod = "fullPrepayment";
        switch (method) {
            case 2:
                this.paymentMethod = "prepayment";
                break;
            case 3:
                this.paymentMethod = "advance";
                break;
            case 4:
                this.paymentMethod = "fullPayment";
                break;
            case 5:
                this.paymentMethod = "partialPayment";
                break;
            case 6:
                this.paymentMethod = "credit";
                break;
            case 7:
                this.paymentMethod = "creditPayment";
                break;
        }
    }

    /**
     * Only the exact string 1.2 selects the newer table. Any other string, including an empty one,
     * uses the 1.1 table, and a null version throws NullPointerException.
     */
    public void setUnit(String ffdVersion, int unit) {
        if (ffdVersion.equals("1.2")) setUnitFfd_1_2(unit);
        else setUnitFfd_1_1(unit);
    }

    /**
     * Codes not listed here, including 704 and 778 from the 1.1 table, become otherUnits.
     */
    private void setUnitFfd_1_2(int unit) {
        measurementUnit = "otherUnits";
        switch (unit) {
            case 796:
                measurementUnit = "piece";
                break;
            case 166:
                measurementUnit = "kilogram";
                break;
            case 112:
                measurementUnit = "liter";
                break;
            case 113:
                measurementUnit = "cubicMeter";
                break;
            case 163:
                measurementUnit = "gram";
                break;
            case 245:
                measurementUnit = "kilowattHour";
                break;

            case 256:
                measurementUnit = "kilobyte";
                break;
            case 257:
                measurementUnit = "megabyte";
                break;
            case 2553:
                measurementUnit = "gigabyte";
                break;
            case 2554:
                measurementUnit = "terabyte";
                break;
            case 55:
                measurementUnit = "squareMeter";
                break;
            case 111:
                measurementUnit = "milliliter";
                break;
            case 168:
                measurementUnit = "ton";
                break;
            case 354:
                measurementUnit = "second";
                break;
            case 355:
                measurementUnit = "minute";
                break;
            case 356:
                measurementUnit = "hour";
                break;
            case 359:
                measurementUnit = "day";
                break;
            case 6:
                measurementUnit = "meter";
                break;
            case 4:
                measurementUnit = "centimeter";
                break;
            case 5:
                measurementUnit = "decimeter";
                break;
            case 51:
                measurementUnit = "squareCentimeter";
                break;
            case 53:
                measurementUnit = "squareDecimeter";
                break;
            case 233:
                measurementUnit = "gkal";
                break;
        }
    }

    /**
     * Unmapped codes stay the piece label. The codes here differ in part from the 1.2 table, for
     * example 704 and 778 appear only here.
     */
    private void setUnitFfd_1_1(int unit) {
        measurementUnit = "шт.";
        switch (unit) {
            case 704:
                measurementUnit = "набор";
                break;
            case 166:
                measurementUnit = "кг.";
                break;
            case 112:
                measurementUnit = "л.";
                break;
            case 113:
                measurementUnit = "м3.";
                break;
            case 163:
                measurementUnit = "гр.";
                break;
            case 778:
                measurementUnit = "упак.";
                break;
            case 355:
                measurementUnit = "мин.";
                break;
            case 356:
                measurementUnit = "час";
                break;
            case 359:
                measurementUnit = "сут.";
                break;
            case 354:
                measurementUnit = "сек.";
                break;
            case 6:
                measurementUnit = "м.";
                break;
            case 4:
                measurementUnit = "см.";
                break;
            case 3:
                measurementUnit = "мм.";
                break;
            case 55:
                measurementUnit = "м2.";
                break;
            case 111:
                measurementUnit = "мл.";
                break;
            case 736:
                measurementUnit = "рул.";
                break;
            case 18:
                measurementUnit = "пог м.";
                break;
            case 168:
                measurementUnit = "т.";
                break;
        }
    }

    /**
     * Replaces any earlier code; toString then writes an object of the non-empty type, gtin and
     * serial.
     */
    public void setNomenclatureCode(String type, String gtin, String serial) {
        nomenclatureCode = new NomenclatureCode(type, gtin, serial);
    }

    /**
     * Replaces any earlier code; toString then writes it as one quoted string.
     */
    public void setNomenclatureCode(String value) {
        nomenclatureCode = new NomenclatureCode(value);
    }

    public void setImcParams(String imcType, String composition, String itemEstimatedStatus, int imcModeProcessing) {
        imcParams = new ImcParams(imcType, composition, itemEstimatedStatus, imcModeProcessing);
    }

    public ImcParams getImcParams() {
        return imcParams;
    }

    /**
     * Builds the object line by line with a comma after every pair except tax, which therefore has
     * to stay last. measurementUnit, nomenclatureCode and imcParams appear only once they are set;
     * every other pair is always written, and a null name throws.
     */
    @Override
    public String toString() {
        String result = "";

        if (!this.name.isEmpty()) {
            result += super.toString() + ",\n";
            // getName swaps double quotes for single quotes and escapes backslashes and line
            // breaks. Other fields are inserted without escaping.
            result += "    \"name\": \"" + getName() + "\",\n";
            // Numbers are written unquoted; price and amount always carry two decimals, quantity
            // only as many as it needs.
            result += "    \"price\": " + getPriceString() + ",\n";
            result += "    \"quantity\": " + getQuantityString() + ",\n";
            result += "    \"amount\": " + getAmountString() + ",\n";
            if (measurementUnit != null) {
                result += "    \"measurementUnit\": \"" + measurementUnit + "\",\n";
            }
            result += "    \"paymentMethod\": \"" + paymentMethod + "\",\n";
            result += "    \"paymentObject\": \"" + paymentObject + "\",\n";
            if (nomenclatureCode != null) {
                result += "    \"nomenclatureCode\":" + nomenclatureCode + ",\n";
            }
            if (imcParams != null) {
                result += "    \"imcParams\": " + imcParams + ",\n";
            }
            result += "    \"tax\": " + tax + " \n";
        }

        // Braces are added only when something was written, so an empty name yields an empty
        // string, not an empty object.
        if (!result.isEmpty()) {
            result = "{ \n" + result + "\n }";
        }

        return result;
    }

    private String getName() {
        return escapeJson(name).replace('"', '\'');
    }

    /**
     * An integer divided by 100 has at most two decimals, so the #0.00 pattern pads rather than
     * rounds: 5 prints as 0.05 and 12345 as 123.45. The comma replacement keeps a dot separator
     * under locales that use a comma.
     */
    private String getPriceString() {
        return format.format(price.divide(new BigDecimal(100))).replace(',', '.');
    }

    /**
     * BigDecimal division keeps the exact quotient with no padding: 1500 gives 1.5, 2000 gives 2,
     * and 1 gives 0.001.
     */
    private String getQuantityString() {
        return quantity.divide(new BigDecimal(1000)).toString();
    }

    /**
     * Formats the same way as getPriceString; for 18518 the output is 185.18.
     */
    private String getAmountString() {
        return format.format(amount.divide(new BigDecimal(100))).replace(',', '.');
    }

    /**
     * Returns true when name is empty.
     */
    @Override
    public boolean isEmpty() {
        return this.name.isEmpty();
    }
}
