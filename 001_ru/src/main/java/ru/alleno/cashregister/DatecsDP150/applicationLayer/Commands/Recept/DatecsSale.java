/*
 * Builds a REG_SALE request for one item. The long constructor replaces out-of-range arguments
 * with defaults, turns price from hundredths and quantity from thousandths into decimal strings,
 * and packs fourteen parameters into data in a fixed order. The getters return stored fields, and
 * price and quantity are stored after division, so they hold only whole parts. The no-argument
 * constructor sets only the tag and command code.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsSale extends DatecsCommand {

    private String pluName = "Нет Имени";
    private int taxCode = 1;
    private int price = 0;
    private int quantity = 1;
    private int summ = 0;
    private int discountType = 0;
    private int discountValue = 0;
    private int department = 0;
    private String markStamp = "";
    private int sum = 0;
    private int unit = 0;
    private int productID = 0;
    private String barcode = "";
    private int markType = 0;
    private String ntin = "";


    public DatecsSale() {
        TAG = "DatecsSale";
        hexCommand = CommandsForDatecsDP150.Commands.REG_SALE;
    }

    public DatecsSale(String pluName,
                      int taxCode,
                      int price,
                      int quantity,
                      int discountType,
                      int discountValue,
                      int department,
                      String markStamp,
                      int sum,
                      int unit,
                      int productID,
                      String barcode,
                      int markType,
                      String ntin) {
        TAG = "DatecsSale";
        hexCommand = CommandsForDatecsDP150.Commands.REG_SALE;
        // параметры команды
        if (taxCode < 1 || taxCode > 3) {
            // Tax codes outside 1 to 3 fall back to 1.
            taxCode = 1; // выставляю единицу если параметр задан с ошибкой
        }
        // A negative price becomes 0, so the % and / below never put a minus sign into the
        // fraction.
        if (price < 0) {
            price = 0;
        }
        // переделываю сумму в строчный вид
        String divisionPriceString = "" + price%100;
        while(divisionPriceString.length() < 2) divisionPriceString = "0" + divisionPriceString; // дополняю нулями
        // Example: price 12345 gives fraction "45" and whole part 123, sent as "123.45"; 7 gives
        // "0.07".
        price = price/100;
        // A quantity below 1 becomes 0, which is sent as "0.000".
        if (quantity < 1) {
            quantity = 0;
        }
        // переделываю количество в строчный вид
        String divisionQuantityString = "" + quantity%1000;
        // The fraction is padded to three digits: 1500 gives "1.500", 25 gives "0.025" and 1 gives
        // "0.001".
        while(divisionQuantityString.length() < 3) {
            divisionQuantityString = "0" + divisionQuantityString;
        } // дополняю нулями
        quantity = quantity/1000;
        // sum is clamped and divided like price, and only its whole part is kept in the field. The
        // data slot after markStamp is sent as an empty string.
        if (sum < 0) {
            sum = 0;
        }
        String divisionSumString = "" + sum%100;
        while(divisionSumString.length() < 2) divisionSumString = "0" + divisionSumString; // дополняю нулями
        sum = sum/100;
        // Unit codes outside 1 to 999 fall back to 796.
        if (unit <= 0 || unit > 999) {
            unit = 796;
        }
        // Discount types outside 0 to 4 become 0, and a negative discountValue becomes 0 below.
        if (discountType < 0 || discountType > 4) {
            discountType = 0; // выставляю 0 если параметр задан с ошибкой
        }
        if (discountValue < 0) {
            discountValue = 0;
        }
        if (department < 1 || department > 16) {
            department = 16; // выставляю 16 департамент если параметр задан с ошибкой
        }
        this.pluName = pluName;
        this.taxCode = taxCode;
        // price and quantity hold only whole parts here, so getPrice returns 123 for 12345 and
        // getQuantity returns 1 for 1500.
        this.price = price;
        this.quantity = quantity;
        this.summ = summ;
        this.discountType = discountType;
        this.discountValue = discountValue;
        this.department = department;
        this.markStamp = markStamp;
        this.sum = sum;
        this.unit = unit;

        // productID, barcode, markType and ntin are stored and sent exactly as given, with no
        // checks.
        this.productID = productID;
        this.barcode = barcode;
        this.markType = markType;
        this.ntin = ntin;

        // pluName, markStamp, barcode and ntin go in unchanged, with a null kept as null. The int
        // values go in as decimal text, and each value's position in this array sets its place in
        // the request.
        data = new String[]{
                pluName,
                ""+taxCode,
                price + "." + divisionPriceString,
                quantity + "." + divisionQuantityString,
                ""+discountType,
                ""+discountValue,
                ""+department,
                markStamp,
                "",
                ""+unit,
                ""+productID,
                barcode,
                ""+markType,
                ntin,
        };
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public String getPluName() {
        return pluName;
    }

    public int getTaxCode() {
        return taxCode;
    }

    public int getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getSumm() {
        return summ;
    }

    public int getDiscountType() {
        return discountType;
    }

    public int getDiscountValue() {
        return discountValue;
    }

    public int getDepartment() {
        return department;
    }

    public String getMarkStamp() {
        return markStamp;
    }

    public int getSum() {
        return sum;
    }

    public int getUnit() {
        return unit;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
