/*
 * Holds the marking code of one marked item and writes it as a JSON object for a receipt position.
 * Both constructors keep the code already Base64-encoded. The five-argument constructor also turns
 * a numeric unit code into a unit name through setItemUnit, which writes itemUnits itself.
 * toString writes imcType, imc, itemUnits and itemEstimatedStatus only when they are non-empty,
 * and adds imcModeProcessing only after at least one of them.
 */
package ru.alleno.cashregister.Atol.AtolTaskObjects;

import android.util.Base64;

/**
 * Класс для передачи данных о маркированном товаре.
 */
public class ImcParams {
    private String imcType;
    private String imc;
    private String itemEstimatedStatus;
    private String itemUnits;
    private int imcModeProcessing;

    public ImcParams(String imcType, String imc, String itemStatus, int modeProcessing) {
        this.imcType = imcType;
        // The code is encoded once here, so imc holds Base64 text from this point on. getBytes
        // uses the platform default charset, and Base64.DEFAULT splits the output into lines and
        // ends it with a newline.
        this.imc = toBase64(imc);
        this.itemEstimatedStatus = itemStatus;
        this.imcModeProcessing = modeProcessing;
        // An empty unit keeps itemUnits out of the toString output.
        this.itemUnits = "";
    }

    public ImcParams(String imcType, String imc, String itemStatus, int modeProcessing, int Units) {
        this.imcType = imcType;
        this.imc = toBase64(imc);
        this.itemEstimatedStatus = itemStatus;
        this.imcModeProcessing = modeProcessing;
        // setItemUnit assigns itemUnits as well as returning it. For example, Units 166 gives
        // kilogram, and a code missing from the switch gives otherUnits.
        this.itemUnits = setItemUnit(Units);
    }

    @Override
    public String toString() {
        String result = "";
        // imcType and itemEstimatedStatus must not be null, or these isEmpty calls throw
        // NullPointerException.
        if (!imcType.isEmpty()) result += "        \"imcType\": \"" + imcType + "\"";
        if (!imc.isEmpty()) {
            if (!result.isEmpty()) result += ",\n";
            result += "        \"imc\": \"" + imc + "\"";
        }
        if (!itemUnits.isEmpty()) {
            if (!result.isEmpty()) result += ",\n";
            result += "        \"itemUnits\": \"" + itemUnits + "\"";
        }
        if (!itemEstimatedStatus.isEmpty()) {
            if (!result.isEmpty()) result += ",\n";
            result += "        \"itemEstimatedStatus\": \"" + itemEstimatedStatus + "\"";
        }
        // imcModeProcessing is an int and has no empty value, so it is written only after another
        // field. When all the strings are empty, toString returns an empty string.
        if (!result.isEmpty()) {
            result += ",\n";
            result += "        \"imcModeProcessing\": " + imcModeProcessing;
        }
        if (!result.isEmpty())
            result = "{ \n" + result + "\n    }";
        return result;

    }

    /**
     * Метод для преобразования кода единицы измерения ФФД в User Friendly строку
     * и сохранения её в поле itemUnits
     * @param unit код единицы изменерения
     * @return возвращает строку с текстовым значением единицы изменерения
     */
    String setItemUnit(int unit) {
        String unitName;
        // Each case matches one exact code. For example, 796 maps to piece, while 0 or a negative
        // code falls to the default.
        switch (unit) {
            case 4: unitName = "centimeter";        break;
            case 6: unitName = "meter";             break;
            case 21: unitName = "decimeter";        break;
            case 40: unitName = "milliliter";       break;
            case 41: unitName = "squareCentimeter"; break;
            case 53: unitName = "squareDecimeter";  break;
            case 55: unitName = "squareMeter";      break;
            case 112: unitName = "liter";           break;
            case 113: unitName = "cubicMeter";      break;
            case 163: unitName = "gram";            break;
            case 166: unitName = "kilogram";        break;
            case 168: unitName = "ton";             break;
            case 233: unitName = "gkal";            break;
            case 245: unitName = "kilowattHour";    break;
            case 256: unitName = "kilobyte";        break;
            case 257: unitName = "megabyte";        break;
            case 354: unitName = "second";          break;
            case 355: unitName = "minute";          break;
            case 356: unitName = "hour";            break;
            case 359: unitName = "day";             break;
            case 796: unitName = "piece";           break;
            case 2553: unitName = "gigabyte";       break;
            case 2554: unitName = "terabyte";       break;
            default: unitName = "otherUnits";       break;
        }
        itemUnits = unitName;
        return itemUnits;
    }

    /**Функция проверяет строку на заполненность*/
    public boolean isEmpty() { return this.imc.isEmpty(); }

    /**Функция преобразует строку в Base64*/
    private String toBase64(String data) { return Base64.encodeToString(data.getBytes(), Base64.DEFAULT); }

}
