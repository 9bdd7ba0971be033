/*
 * Static bridge between native cash-register code and Java tasks. Native code calls the public
 * static methods with a Context and a native pointer, and each call stores both in static fields.
 * It then either builds an AtolTask and hands it to AtolDriverSessionLayer.sendTask, or edits the
 * single pending check held in checkTask. A receipt is built in order: openCheck creates
 * checkTask; the sellProduct overloads, payment and the customer and cashier setters add to it;
 * and closeCheck records a payment, closes the check and sends it. Results return through the
 * callingBack methods, which post to the stored Activity's UI thread and call the matching native
 * onCallback method with the stored pointer. All state is static, so the class holds one Activity,
 * one pointer and one pending check.
 */
package ru.alleno.cashregister.Atol;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.Atol.AtolTask.AtolTask;
import ru.alleno.cashregister.Atol.AtolTask.Cash.CashInTask;
import ru.alleno.cashregister.Atol.AtolTask.Cash.CashOutTask;
import ru.alleno.cashregister.Atol.AtolTask.Check.CheckTaskImplement;
import ru.alleno.cashregister.Atol.AtolTask.ImcServer.ValidateMarks;
import ru.alleno.cashregister.Atol.AtolTask.Shift.CloseShiftTask;
import ru.alleno.cashregister.Atol.AtolTask.Shift.OpenShiftTask;
import ru.alleno.cashregister.Atol.AtolTask.Shift.XReportShiftTask;
import ru.alleno.cashregister.Atol.AtolTask.State.CashStatusTask;
import ru.alleno.cashregister.Atol.AtolTask.State.FnInfo;
import ru.alleno.cashregister.Atol.AtolTask.State.ShiftStatusTask;
import ru.alleno.cashregister.Atol.AtolTaskObjects.ItemPosition;
import ru.alleno.utils.Logging.FLog;

public class AtolDriver {
    private static final String TAG = "AtolDriver10";

    /**
     * Native pointer from the latest entry call. Posted callbacks read this field when their
     * Runnable runs, not when it was posted, so a later entry call can redirect a callback that is
     * still queued.
     */
    private static long driverPointer;
    /**
     * The one pending receipt, replaced by each openCheck and never cleared in this class. Calls
     * made after a close or cancel still act on the last instance, and calls made before any
     * openCheck are ignored because the field is null.
     */
    private static CheckTaskImplement checkTask;

    /**
     * Set from the Context of the latest entry call. While it is null, every callingBack method
     * only logs and drops its result.
     */
    private static Activity activity;

    /**
     * Starts empty and is assigned only inside the UI-thread Runnable of callingBackFfdVersion.
     * Until a version is reported, every equals("1.2") test fails and items take the non-1.2
     * paths.
     */
    private static String ffdVersion = "";

    /**
     * Native receivers for results, each taking the driverPointer last. The ones called in this
     * class run only inside Runnables posted to the UI thread.
     */
    private static native void onCallbackCash(
            double cash,
            long driverPointer
    );

    private static native void onCallbackCheck(
            int checkState,
            long driverPointer
    );

    private static native void onCallbackShift(
            int shiftState,
            long driverPointer
    );

    private static native void onCallbackFfdVersion(
            String ffdVersion,
            long driverPointer
    );

    private static native void onCallbackError(
            String error,
            long driverPointer
    );

    private static native void onCallbackNoError(
            int nResultCode,
            String error,
            long driverPointer
    );

    private static native void onCallbackInfo(
            final int[] infoType,
            long driverPointer
    );

    private static native void onCallbackVariables(
            final int[] Vars,
            long driverPointer
    );

    /**
     * Most entry points call this before doing their work, so later callbacks reach this caller's
     * Activity and pointer. getCheckState, and the error paths of the five-argument closeCheck,
     * rely on whatever an earlier call stored. The cast throws ClassCastException if the Context
     * is not an Activity.
     */
    private static void setCallbackParametrs(Context context, long driverPointer) {
        AtolDriver.activity = (Activity) context;
        AtolDriver.driverPointer = driverPointer;
    }

    //Опрос состояния смены
    public static void getShiftState(Context context, long driverPointer) {
        FLog.INSTANCE.i(TAG, "getShiftState: ");
        setCallbackParametrs(context, driverPointer);
        // onCallbackShift is reached only through callingBackShift, so the shift state gets to
        // native code only when that method is called.
        AtolTask task = new ShiftStatusTask();
        AtolDriverSessionLayer.getInstance(context).sendTask(task);
    }

    public static void getCheckState(Context context, long driverPointer) {
        FLog.INSTANCE.i(TAG, "getCheckState: -> 0 (close) ");
        // Answers at once with state 0 and sends no task. It does not store this call's Context or
        // pointer, so the callback goes to the Activity and pointer of an earlier call, or is
        // dropped if there was none.
        callingBackCheck(0);
    }

    public static void getCashStatus(Context context, long driverPointer) {
        FLog.INSTANCE.i(TAG, "getCashStatus: ");
        setCallbackParametrs(context, driverPointer);
        AtolTask task = new CashStatusTask();
        AtolDriverSessionLayer.getInstance(context).sendTask(task);
    }

    public static void beep(Context context, long driverPointer) {
        FLog.INSTANCE.i(TAG, "beep: ");
        setCallbackParametrs(context, driverPointer);
    }

    //Информация о ФН для ФФД
    public static void ffdInfo(Context context, long driverPointer) {
        FLog.INSTANCE.i(TAG, "ffdInfo: ");
        setCallbackParametrs(context, driverPointer);
        AtolTask task = new FnInfo();
        AtolDriverSessionLayer.getInstance(context).sendTask(task);
    }

    public static void closeShift(Context context, long driverPointer) {
        FLog.INSTANCE.i(TAG, "closeShift: ");
        setCallbackParametrs(context, driverPointer);
        AtolTask task = new CloseShiftTask();
        AtolDriverSessionLayer.getInstance(context).sendTask(task);

    }

    public static void openShift(Context context, String comment, long driverPointer) {
        FLog.INSTANCE.i(TAG, "openShift: comment = " + comment);
        setCallbackParametrs(context, driverPointer);
        AtolTask task = new OpenShiftTask();
        AtolDriverSessionLayer.getInstance(context).sendTask(task);
    }

    public static void printXreport(Context context, long driverPointer) {
        FLog.INSTANCE.i(TAG, "printXreport: ");
        setCallbackParametrs(context, driverPointer);
        AtolTask task = new XReportShiftTask();
        AtolDriverSessionLayer.getInstance(context).sendTask(task);
    }

    public static void cashIn(Context context, int paperWidth, int amount, long driverPointer) {
        FLog.INSTANCE.i(TAG, "cashIn: amount = " + amount);
        setCallbackParametrs(context, driverPointer);
        // Negative amounts are clamped, so -500 is sent as a CashInTask of 0.
        if (amount < 0) amount = 0;
        AtolTask task = new CashInTask(amount);
        AtolDriverSessionLayer.getInstance(context).sendTask(task);
    }

    public static void cashOut(Context context, int paperWidth, int amount, long driverPointer) {
        FLog.INSTANCE.i(TAG, "cashOut: amount = " + amount);
        setCallbackParametrs(context, driverPointer);
        // Same clamp as cashIn: any negative amount becomes 0 before CashOutTask is built.
        if (amount < 0) amount = 0;
        AtolTask task = new CashOutTask(amount);
        AtolDriverSessionLayer.getInstance(context).sendTask(task);
    }

    public static void openCheck(Context context, int type, long driverPointer) {
        FLog.INSTANCE.i(TAG, "openCheck: type " + type);
        setCallbackParametrs(context, driverPointer);
        // Replaces any earlier pending check without cancelling it. Items added before this call
        // are not seen by later closeCheck calls, which only use the new instance.
        checkTask = CheckTaskImplement.getNewInstanse(type);
        // Reports result code 0 straight away; creating the instance sends nothing to the device.
        callingBackNoError(0,"Сброс ошибок");
    }

    public static void closeCheck(Context context, int paymentType, int amount, long driverPointer) {
        FLog.INSTANCE.i(TAG, "closeCheck: paymentType = " + paymentType + " amount = " + amount);
        // The payment is added to checkTask before close() and sendTask run. If checkTask is null,
        // payment does nothing and neither does the rest of this method.
        payment(context, paymentType, amount, driverPointer);
        setCallbackParametrs(context, driverPointer);
        if (checkTask != null) {
            checkTask.close();
            AtolDriverSessionLayer.getInstance(context).sendTask(checkTask);
        }
    }

    public static void closeCheck(Context context, int paymentType, int minus, int saleCount, long driverPointer) {
        FLog.INSTANCE.i(TAG, "JNI closeCheck: paymentType = " + paymentType + " amount = " + minus + " count = " + saleCount);
        // With no pending check, the call returns without any callback.
        if (checkTask != null) {
            //Проврка нулевой сумы
            if ((checkTask.getPaymentSum() + minus) == 0) {
                // Reached when getPaymentSum() plus minus is exactly 0, for example with no
                // payments yet and minus 0, or with 300 already paid and minus -300. Nothing is
                // sent.
                callingBackError("Сумма платежа = 0");
            } else {
                //Проверка формирования позиций
                if (checkTask.checkRecept(saleCount))
                {
                    // minus becomes the amount argument, so it is added as a payment of
                    // paymentType before the check is closed and sent.
                    closeCheck(context, paymentType, minus, driverPointer);
                } else {
                    // checkRecept(saleCount) returned false, so no payment is added and nothing is
                    // sent.
                    callingBackError("Ошибка при формировании позиций чека.");
                }
            }
        }
    }

    public static void chancelCheck(Context context, long driverPointer) {
        FLog.INSTANCE.i(TAG, "chancelCheck: ");
        setCallbackParametrs(context, driverPointer);
        if (checkTask != null) {
            // Only cancel() is called. No task is sent, and checkTask keeps pointing at the
            // cancelled instance until the next openCheck.
            checkTask.cancel();
        }
    }

    /**
     * Simplest item form: the three-argument ItemPosition takes title, cost and amount as the
     * quantity, plus the VAT section. No payment attributes, unit or codes are set.
     */
    public static void sellProduct(Context context, String title, int cost, int amount, int vatRate, long driverPointer) {
        FLog.INSTANCE.i(TAG, "sellProduct: name=" + title +
                " cost=" + cost + " count=" + amount + " section=" + vatRate);
        setCallbackParametrs(context, driverPointer);

        // A zero or negative quantity is logged and the item is skipped without any callback to
        // native code.
        if (amount <= 0) {
            FLog.INSTANCE.e(TAG, "sellProduct: count=" + amount);
        } else {
            ItemPosition itemPosition = new ItemPosition(title, cost, amount);
            itemPosition.setVat(vatRate);
            // The item is built even with no pending check, and is then discarded silently.
            if (checkTask != null) {
                checkTask.addSell(itemPosition);
            }
        }
    }

    /**
     * Uses the four-argument ItemPosition constructor, which takes both count and amount, and also
     * sets payment method and payment object. Only count is checked for being positive.
     */
    public static void sellProduct(Context context, String title, int cost, int count, int amount, int vatRate, int attrItem, int attrMethod, long driverPointer) {
        FLog.INSTANCE.i(TAG, "sellProduct can be deprecated : name=" + title +
                " cost=" + cost + " count=" + count + " amount=" + amount + " section=" + vatRate + " attrItem=" + attrItem + " attrMethod=" + attrMethod);
        setCallbackParametrs(context, driverPointer);

        if (count <= 0) {
            FLog.INSTANCE.e(TAG, "sellProduct: count=" + count);
        } else {

            ItemPosition itemPosition = new ItemPosition(title, cost, count, amount);
            itemPosition.setVat(vatRate);
            itemPosition.setPaymentMethod(attrMethod);
            itemPosition.setPaymentObject(attrItem);
            if (checkTask != null) {
                checkTask.addSell(itemPosition);
            }
        }
    }

    /**
     * Adds a unit to the previous form by passing the current ffdVersion along with the unit to
     * setUnit. An item built before the version is reported therefore gets the empty version
     * string.
     */
    public static void sellProduct(Context context, String title, int price, int count, int amount, int vatRate, int attrItem, int attrMethod, int unit, long driverPointer) {
        FLog.INSTANCE.i(TAG, "sellProduct: name="
                + title + " cost=" + price + " count=" + count + " amount=" + amount + " section=" + vatRate + " attrItem=" + attrItem + " attrMethod=" + attrMethod + " unit=" + unit);
        setCallbackParametrs(context, driverPointer);

        if (count <= 0) {
            FLog.INSTANCE.e(TAG, "sellProduct: count=" + count);
        } else {

            ItemPosition itemPosition = new ItemPosition(title, price, count, amount);
            itemPosition.setVat(vatRate);
            itemPosition.setPaymentMethod(attrMethod);
            itemPosition.setPaymentObject(attrItem);
            FLog.INSTANCE.i(TAG, "sellProduct: ffdVersion = " + ffdVersion);
            itemPosition.setUnit(ffdVersion, unit);
            FLog.INSTANCE.i(TAG, "sellProduct: itemPosition = " + itemPosition);
            if (checkTask != null) {
                checkTask.addSell(itemPosition);
            }
        }
    }

    /**
     * Extends the unit variant with a nomenclature code that gtinSerialToBase64 builds from gtin
     * and serial.
     */
    public static void sellProduct(Context context, String title, int price, int count, int amount, int vatRate, int attrItem, int attrMethod, int unit, int imcType, String gtin, String serial, String minPrice, long driverPointer) {
        FLog.INSTANCE.i(TAG, "sellProduct: name=" + title +
                " cost=" + price + " count=" + count + " amount=" + amount + " section=" + vatRate + " attrItem=" + attrItem + " attrMethod=" + attrMethod + " unit =" + unit);
        FLog.INSTANCE.i(TAG, "sellProduct: code =" + imcType + " gtin = " + gtin +
                " serial = " + serial + "  minPrice = " + minPrice);
        setCallbackParametrs(context, driverPointer);

        if (count <= 0) {
            FLog.INSTANCE.e(TAG, "sellProduct: count=" + count);
        } else {
            ItemPosition itemPosition = new ItemPosition(title, price, count, amount);
            itemPosition.setVat(vatRate);
            itemPosition.setPaymentMethod(attrMethod);
            itemPosition.setPaymentObject(attrItem);
            FLog.INSTANCE.i(TAG, "sellProduct: ffdVersion = " + ffdVersion);
            itemPosition.setUnit(ffdVersion, unit);
            FLog.INSTANCE.i(TAG, "sellProduct: itemPosition = " + itemPosition);
            String str = gtinSerialToBase64(gtin, serial);
            itemPosition.setNomenclatureCode(str);
            if (checkTask != null) {
                checkTask.addSell(itemPosition);
            }
        }
    }

    /**
     * Marked-goods path for version 1.2. It builds the item like the unit variant, attaches mark
     * parameters and sends a ValidateMarks task, then adds the item to the check.
     */
    public static void sellProduct_FFD_1_2(Context context, String title, int price, int count, int amount, int vatRate, int attrItem, int attrMethod, int unit, String imcType, String imc, long driverPointer) {
        FLog.INSTANCE.i(TAG, "sellProduct FFD 1.2: name=" + title +
                " cost=" + price + " count=" + count + " amount=" + amount + " section=" + vatRate + " attrItem=" + attrItem + " attrMethod=" + attrMethod + " unit =" + unit);
        FLog.INSTANCE.i(TAG, "sellProduct FFD 1.2: tag =" + imcType + " composition = " + imc);
        setCallbackParametrs(context, driverPointer);

        if (count <= 0) {
            FLog.INSTANCE.e(TAG, "sellProduct: count=" + count);
        } else {
            // the marking code must contain the GS separator (0x1D)
            if (!imc.contains(String.valueOf('\u001D'))) {
                FLog.INSTANCE.e(TAG, "Not found U001D");
                // The whole item fails here: the error callback is posted and the method returns
                // before the item is built, validated or added.
                callingBackError(title + " Код марки " + imc + " не содержит символ HEX [1D]");
                return;
            }
            ItemPosition itemPosition = new ItemPosition(title, price, count, amount);
            itemPosition.setVat(vatRate);
            itemPosition.setPaymentMethod(attrMethod);
            itemPosition.setPaymentObject(attrItem);
            FLog.INSTANCE.i(TAG, "sellProduct: ffdVersion = " + ffdVersion);
            itemPosition.setUnit(ffdVersion, unit);
            FLog.INSTANCE.i(TAG, "sellProduct: itemPosition = " + itemPosition);
            // Mark parameters are fixed: processing mode "auto", mode 0, and a status that
            // getItemEstimatedStatus chooses from ffdVersion and unit.
            String modeProcessing = "auto";
            String estimatedStatus = getItemEstimatedStatus(ffdVersion, unit);
            int mode = 0;
            itemPosition.setImcParams(modeProcessing, imc, estimatedStatus, mode);

            FLog.INSTANCE.w(TAG, "sellProduct_FFD_1_2: ValidateMarks ->" + itemPosition.getImcParams());

            // Validation is sent as a separate task with 60000 as its first argument. addSell
            // below runs in the same call, and nothing here waits for or reads a validation result
            // before the item joins the check.
            AtolTask task = new ValidateMarks(60000, itemPosition.getImcParams());

            FLog.INSTANCE.w(TAG, "sellProduct_FFD_1_2: \n" + task);
            AtolDriverSessionLayer.getInstance(context).sendTask(task);


            if (checkTask != null) {
                checkTask.addSell(itemPosition);
            }
        }
    }

    /**
     * With ffdVersion "1.2", unit 796 gives itemPieceSold and any other unit gives itemDrySold.
     * With any other version, including the initial empty one, unit 0 gives itemPieceSold and any
     * other unit gives itemDrySold. So unit 796 counts as a piece under 1.2 but as dry otherwise.
     */
    private static String getItemEstimatedStatus(String ffdVersion, int unit) {
        String estimatedStatus;
        if (ffdVersion.equals("1.2")) {
            if (unit == 796) {
                estimatedStatus = "itemPieceSold";
            } else {
                estimatedStatus = "itemDrySold";
            }
        } else {
            if (unit == 0) {
                estimatedStatus = "itemPieceSold";
            } else {
                estimatedStatus = "itemDrySold";
            }
        }
        return estimatedStatus;
    }

    /**
     * Same as the marked variant with a unit, but no setUnit call is made, so the item keeps
     * whatever unit ItemPosition sets by default.
     */
    public static void sellProduct(Context context, String title, int price, int count, int amount, int vatRate, int attrItem, int attrMethod, int imcType, String gtin, String serial, String minPrice, long driverPointer) {
        FLog.INSTANCE.i(TAG, "sellProduct: name=" + title +
                " cost=" + price + " count=" + count + " amount=" + amount + " section=" + vatRate + " attrItem=" + attrItem + " attrMethod=" + attrMethod);
        FLog.INSTANCE.i(TAG, "sellProduct: code =" + imcType + " gtin = " + gtin +
                " serial = " + serial + "  minPrice = " + minPrice);
        setCallbackParametrs(context, driverPointer);

        if (count <= 0) {
            FLog.INSTANCE.e(TAG, "sellProduct: count=" + count);
        } else {
            ItemPosition itemPosition = new ItemPosition(title, price, count, amount);
            itemPosition.setVat(vatRate);
            itemPosition.setPaymentMethod(attrMethod);
            itemPosition.setPaymentObject(attrItem);

            String str = gtinSerialToBase64(gtin, serial);
            itemPosition.setNomenclatureCode(str);
            if (checkTask != null) {
                checkTask.addSell(itemPosition);
            }
        }
    }

    /**
     * Reads the item from a JSON string. The keys name, cost, count and section are required; if
     * one is missing its getter throws JSONException, which is caught and printed, so the item is
     * dropped with no callback.
     */
    public static void sellProduct(Context context, String jsonParams, long driverPointer) {

        try {
            JSONObject jObject = new JSONObject(jsonParams);

            String name = jObject.getString("name");
            int price = jObject.getInt("cost");
            int quantity = jObject.getInt("count");
            int vatNumber = jObject.getInt("section");

            // A zero cost, count or section ends the call silently; for example a cost of 0 adds
            // nothing and reports nothing.
            if ((name == null) || price == 0 || quantity == 0 || vatNumber == 0)
                return;

            // Only negative counts reach this point, since zero was rejected above; they are
            // logged before returning.
            if (quantity == 0 || quantity <= 0) {
                FLog.INSTANCE.e(TAG, "sellProduct: count=" + quantity);
                return;
            }
            // наименование, цена, количество
            ItemPosition itemPosition = new ItemPosition(name, price, quantity);
            itemPosition.setVat(vatNumber);
            // Optional attributes are applied only when present and positive, so 0 or a negative
            // value leaves them unset here.
            if (jObject.has("attrMethod")) {
                int paymentMethod = jObject.getInt("attrMethod");
                if (paymentMethod > 0) {
                    itemPosition.setPaymentMethod(paymentMethod);
                }
            }
            if (jObject.has("attrItem")) {
                int paymenteObject = jObject.getInt("attrItem");
                if (paymenteObject > 0) {
                    itemPosition.setPaymentObject(paymenteObject);
                }
            }
            FLog.INSTANCE.i(TAG, "sellProduct: ffdVersion = " + ffdVersion);
            // 796 is the fallback used for the mark status when no unit key is given; setUnit
            // itself is called only when the key exists.
            int unit = 796;
            if (jObject.has("unit")) {
                unit = jObject.getInt("unit");
                itemPosition.setUnit(ffdVersion, unit);
                FLog.INSTANCE.i(TAG, "sellProduct: itemPosition = " + itemPosition);
            }
            // Under 1.2, a composition string gets mark parameters and a ValidateMarks task as in
            // sellProduct_FFD_1_2. The item is added whether or not composition is present.
            if (ffdVersion.equals("1.2")) {
                String modeProcessing = "auto";
                String estimatedStatus = getItemEstimatedStatus(ffdVersion, unit);
                int mode = 0;

                if (jObject.has("composition")) {
                    String imc = jObject.getString("composition");

                    if (imc != null) {
                        itemPosition.setImcParams(modeProcessing, imc, estimatedStatus, mode);

                        FLog.INSTANCE.w(TAG, "sellProduct_FFD_1_2: ValidateMarks ->" + itemPosition.getImcParams());

                        AtolTask task = new ValidateMarks(60000, itemPosition.getImcParams());

                        FLog.INSTANCE.w(TAG, "sellProduct_FFD_1_2: \n" + task);
                        AtolDriverSessionLayer.getInstance(context).sendTask(task);
                    }
                }


            } else {
                // Other versions set a nomenclature code only when gtin, serial and composition
                // are all non-empty. In that case composition is also passed to the String
                // overload of setPaymentMethod.
                String gtin = "";
                String serial = "";
                String composition = "";
                if (jObject.has("gtin")) gtin = jObject.getString("gtin");
                if (jObject.has("serial")) serial = jObject.getString("serial");
                if (jObject.has("composition")) composition = jObject.getString("composition");
                if (!composition.isEmpty() && !gtin.isEmpty() && !serial.isEmpty()) {
                    itemPosition.setPaymentMethod(composition);
                    String str = gtinSerialToBase64(gtin, serial);
                    itemPosition.setNomenclatureCode(str);
                }
            }


            if (checkTask != null) {
                checkTask.addSell(itemPosition);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // Nomenclature code: "DM" prefix, GTIN as a big-endian number, then the serial bytes, Base64-encoded
    private static String gtinSerialToBase64(String gtin, String serial) {
        byte[] bytes = new byte[2];
        bytes[0] = 68;//'D'
        bytes[1] = 77;//'M'

        // A GTIN that does not parse as a long, such as one with letters or more than 19 digits,
        // leaves 0. That becomes a single zero byte, and six zero bytes after padding.
        long gtinNumber = 0;
        try {
            gtinNumber = Long.parseLong(gtin);
        } catch (NumberFormatException e) {
        }


        BigInteger number = BigInteger.valueOf(gtinNumber);
        // toByteArray gives the minimal two's-complement big-endian form, with a leading zero byte
        // added when the top bit is set; for example 4600000000000 gives the six bytes 04 2F 0F 22
        // 28 00. Shorter results are padded with leading zero bytes to six bytes.
        byte[] hexGS = number.toByteArray();
        if (hexGS.length < 6) {
            byte[] padded = new byte[6];
            // Right-aligns into six bytes: 123456 gives the three bytes 01 E2 40, which land as 00
            // 00 00 01 E2 40.
            System.arraycopy(hexGS, 0, padded, 6 - hexGS.length, hexGS.length);
            hexGS = padded;
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android. The serial bytes
        // are appended with no length or separator.
        byte[] hexSN = serial.getBytes();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // OutputStream.write(byte[]) declares the checked IOException, which this catch satisfies;
        // a ByteArrayOutputStream has no device to fail.
        try {
            outputStream.write(bytes);
            outputStream.write(hexGS);
            outputStream.write(hexSN);
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] fullStringHex = outputStream.toByteArray();
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT inserts a line break every 76 output characters and one at the end, so
        // the returned string ends with a newline.
        return Base64.encodeToString(fullStringHex, Base64.DEFAULT);
    }

    public static void payment(Context context, int paymentType, int amount, long driverPointer) {
        FLog.INSTANCE.i(TAG, "payment: paymentType= " + paymentType + " amount=" + amount);
        setCallbackParametrs(context, driverPointer);

        // Without a pending check, the payment is dropped silently.
        if (checkTask != null) {
            String pType = "";
            // Maps 1 to cash, 2 to electronically, 3 to prepaid, 4 to credit and 5 to other. Any
            // other number, such as 0 or 7, leaves an empty string, which is still passed to
            // addPayment with the amount.
            switch (paymentType) {
                case 2:
                    pType = "electronically";
                    break;
                case 3:
                    pType = "prepaid";
                    break;
                case 4:
                    pType = "credit";
                    break;
                case 5:
                    pType = "other";
                    break;
                case 1:
                    pType = "cash";
                    break;
                default:
                    pType = "" + pType;
            }
            checkTask.addPayment(pType, amount);
        }
    }

    public static void setCustomerName(Context context, String name, long driverPointer) {
        FLog.INSTANCE.i(TAG, "setCustomerName: " + name);
        setCallbackParametrs(context, driverPointer);
        // Each of these setters edits only the pending check and is ignored when there is none;
        // the values are not checked here.
        if (checkTask != null) {
            checkTask.setCustomerName(name);
        }
    }

    public static void setCustomerId(Context context, String customerInn, long driverPointer) {
        FLog.INSTANCE.i(TAG, "setCustomerVatin: " + customerInn);
        setCallbackParametrs(context, driverPointer);
        if (checkTask != null) {
            checkTask.setCustomerVatin(customerInn);
        }
    }

    public static void setCashierName(Context context, String cashierName, long driverPointer) {
        FLog.INSTANCE.i(TAG, "setCashierName: " + cashierName);
        setCallbackParametrs(context, driverPointer);
        if (checkTask != null) {
            checkTask.setCashierName(cashierName);
        }
    }

    public static void callingBack(byte[] arr) {
        // Schedules endOperation on the UI thread. The pointer passed is the field's value when
        // the Runnable runs.
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FLog.INSTANCE.w(TAG, "run: callingBack info [endOperation]");
                    AtolDriver.endOperation(driverPointer);

                }
            });

        else FLog.INSTANCE.i(TAG, "activity is null ");
    }

    private static void endOperation(long driverPointer) {
        FLog.INSTANCE.i("Wrapper KKM", "endOperation: ");

        // Sends two fixed int arrays to onCallbackInfo in this order: first 'L', '0', 9, 0, then
        // '8', 499. The driverPointer parameter is used, not the field.
        int array[] = {'L', '0', 9, 0};
        onCallbackInfo(array, driverPointer);
        int array1[] = {(int) '8', 499};
        onCallbackInfo(array1, driverPointer);
    }


    public static void callingBackCash(final double cash) {
        // Every callingBack method follows this shape. It captures its value in a final local and
        // posts the native call with runOnUiThread, so the call runs on the UI thread whichever
        // thread invoked it.
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackCash(cash, driverPointer);
                }
            });

        else FLog.INSTANCE.i(TAG, "activity is null ");
    }

    /**
     * getCheckState calls this directly with 0.
     */
    public static void callingBackCheck(final int checkState) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackCheck(checkState, driverPointer);
                }
            });
        else FLog.INSTANCE.i(TAG, "activity is null ");
    }

    public static void callingBackShift(final int shift) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackShift(shift, driverPointer);
                }
            });
        else FLog.INSTANCE.i(TAG, "activity is null ");
    }


    public static void callingBackFfdVersion(final String ffd) {
        // Native code receives the version with a "ФФД_" prefix, so "1.2" arrives as "ФФД_1.2".
        // ffdVersion stores the bare "1.2" that the sellProduct paths compare against.
        final String configurationMessage = "ФФД_" + ffd;
        FLog.INSTANCE.e(TAG, "callingBackFfdVersion: " + configurationMessage);
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Assigned on the UI thread, so items built before this Runnable runs still
                    // use the previous version. If activity was null at the call, the version is
                    // never stored.
                    ffdVersion = ffd;
                    onCallbackFfdVersion(configurationMessage, driverPointer);

                }
            });
        else FLog.INSTANCE.i(TAG, "activity is null ");
    }

    public static void callingBackError(final String message) {
        FLog.INSTANCE.e(TAG, "callingBackError: " + message);
        FLog.INSTANCE.e(TAG, "callingBackError: " + message);
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackError(message, driverPointer);
                }
            });
        else FLog.INSTANCE.i(TAG, "activity is null ");
    }

    /**
     * openCheck calls this with code 0 right after creating the check; the message is passed to
     * native code unchanged.
     */
    public static void callingBackNoError(final int nResultCode, final String message) {
        FLog.INSTANCE.e(TAG, "callingBackNoError: " + message);
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackNoError(nResultCode, message, driverPointer);
                }
            });
        else FLog.INSTANCE.i(TAG, "activity is null ");
    }
}
