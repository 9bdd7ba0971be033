/*
 * Connects native driver calls to a fiscal cash register. Each static entry point first fetches a
 * shared instance, then either queues a task on the application layer or adds an item to the
 * receipt that openCheck starts. getInstanse builds the chain from presentation layer to
 * application layer to this object, so device replies come back up through callingBack and the
 * other WrapperCallback methods. Those replies are posted to the Activity's UI thread and passed
 * to native onCallback methods together with the driver pointer. Receipt calls must run in order:
 * openCheck, then sales, payments and print items, then closeCheck, which sends the whole receipt
 * at once and follows it with a cash-total query.
 */
package ru.alleno.cashregister.DatecsDP150.wrapper;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.KKMPortApplicationLayer;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.Block24hTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.CashBoxSumTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.CashInTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.CashOutTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.DeviceInfoTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.GetVatTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.OnConnectTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.OpenShiftTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.PaperFeedTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.PrintLineTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.PrintNFTextTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.ReceptStateTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.ReceptTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.ShiftStateTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.SoundTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.StatusTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.XreportTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.ZreportTask;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.KKMPortPresentationLayer;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.PresentationLayer;
import ru.alleno.cashregister.DatecsDP150.utils.CashregisterUtils;
import ru.alleno.connection.Connection;
import ru.alleno.utils.Logging.FLog;

public class KKMPortWrapper implements WrapperCallback{

    private static final String TAG = "KKM PortWrapper";
    private Activity activity;
    private KKMPortApplicationLayer taskExec;
    private PresentationLayer kkm;
    /**
     * Receipt being built between openCheck and closeCheck, or null when none is open. Several
     * entry points use this to decide between buffering into the receipt and sending a standalone
     * task.
     */
    private ReceptTask receptTask;
    /**
     * Single shared instance that every static entry point works through. getInstanse replaces it
     * whenever the connection changes.
     */
    private static KKMPortWrapper wrapper = null;
    private static int PASSWORD_BYTE = 0;

    private static int COMMAND_BYTE = 2;


    /**
     * Returns the shared instance. It rebuilds the whole layer chain when none exists, or when the
     * given connection is a different object, compared by reference, from the one the presentation
     * layer holds. A later call with the same connection keeps the layers built with the first
     * call's context and pointer. The context must be an Activity, because it is cast for
     * UI-thread posting. Rebuilding starts with no receipt, so a receipt open in the old instance
     * is dropped.
     */
    public static KKMPortWrapper getInstanse(Context context, Connection connection, long driverObjectPointer){

        if (wrapper == null || connection != wrapper.kkm.getConnection()){
            wrapper = new KKMPortWrapper((Activity) context);

            wrapper.kkm = new KKMPortPresentationLayer(context, connection, driverObjectPointer);

            // Callbacks run upward: the presentation layer reports to the task executor, which
            // reports to this wrapper. Both registrations happen before the instance is returned,
            // so they are in place before any task runs.
            wrapper.taskExec = new KKMPortApplicationLayer(wrapper.kkm);
            wrapper.taskExec.registerCallBack(wrapper);

            wrapper.kkm.registerCallBack(wrapper.taskExec);
        }

        return wrapper;
    }

    private KKMPortWrapper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only logs an error; nothing is sent to the device.
     */
    public static void sendDataAsync(Context context, Connection connection, byte[] inputData, long driverObjectPointer){
        FLog.INSTANCE.e(TAG, "sendDataAsync: is legasy command");
    }

    /**
     * The numeric password is passed on as decimal text, so pass 30 becomes "30".
     */
    public static void openShift(Context context, Connection connection, int operator, int pass, String comment, long driverObjectPointer ){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        String password = Integer.toString(pass);

        wrapper.taskExec.executeTask(new OpenShiftTask(operator, password));
    }



    /**
     * Queued at once, whether or not a receipt is open; the Z report, shift state, cash and info
     * queries below behave the same way.
     */
    public static void xReport(Context context, Connection connection, long driverObjectPointer ){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new XreportTask());
    }

    public static void zReport(Context context, Connection connection, long driverObjectPointer ){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new ZreportTask());
    }

    /**
     * Like the customer name, customer ID and cashier calls, this only adds text to an open
     * receipt. With no receipt open, the text is dropped without any callback.
     */
    public static void printComment(Context context, Connection connection, String comment, long driverObjectPointer ){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        if (wrapper.receptTask != null){
            wrapper.receptTask.addprintFText(comment);

        }
    }


    public static void getShiftState(Context context, Connection connection, long driverObjectPointer ){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new ShiftStateTask());
    }


    public static void printCustomerName(Context context, Connection connection, String data, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        if (wrapper.receptTask != null){

            wrapper.receptTask.addCustomerName(data);
        }
    }

    public static void printCustomerID(Context context, Connection connection, String id, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        if (wrapper.receptTask != null){
            wrapper.receptTask.addCustomerId(id);
        }
    }

    public static void printCashierName(Context context, Connection connection, String name, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);
        if (wrapper.receptTask != null){
            wrapper.receptTask.addCashierName(name);
        }
    }

    /**
     * Inside an open receipt the text is buffered until closeCheck; otherwise it is printed at
     * once as its own task.
     */
    public static void printNFText(Context context, Connection connection, String name, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        if (wrapper.receptTask != null){
            wrapper.receptTask.addprintNFText(name);
        } else{
            wrapper.taskExec.executeTask(new PrintNFTextTask(name));
        }
    }

    public static void getCashSum(Context context, Connection connection, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new CashBoxSumTask());
    }

    // the first letter of this name is Cyrillic; native code looks the method up by this exact name
    public static void сashIn(Context context, Connection connection, int summ, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new CashInTask(summ));
    }

    public static void cashOut(Context context, Connection connection, int summ, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new CashOutTask(summ));
    }

    public static void getDeviceInfo(Context context, Connection connection, int id, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new DeviceInfoTask(id));
    }

    public static void getBlock24hTime(Context context, Connection connection, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new Block24hTask());
    }

    public static void getVat(Context context, Connection connection, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new GetVatTask());
    }

    public static void beep(Context context, Connection connection, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        // Fixed tone: 255 and 300 go to SoundTask in the same order as horn's frequency and
        // duration arguments.
        wrapper.taskExec.executeTask(new SoundTask(255, 300));
    }

    public static void horn(Context context, Connection connection, int frequency, int duration, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new SoundTask(frequency, duration));
    }

    /**
     * Buffers the line type inside an open receipt, otherwise prints it immediately.
     */
    public static void printLine(Context context, Connection connection, int lineType, long driverObjectPointer ){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        if (wrapper.receptTask != null){
            wrapper.receptTask.addPrintLine(lineType);
        } else{
            wrapper.taskExec.executeTask(new PrintLineTask(lineType));
        }
    }

    /**
     * Buffers the feed inside an open receipt, otherwise feeds right away.
     */
    public static void paperFeed(Context context, Connection connection, int lines, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        if (wrapper.receptTask != null){
            wrapper.receptTask.addPaperFeed(lines);
        } else{
            wrapper.taskExec.executeTask(new PaperFeedTask(lines));
        }
    }

    /**
     * No separate cut command is sent. It feeds one line through paperFeed, so within an open
     * receipt the feed is buffered as well.
     */
    public static void paperCut(Context context, Connection connection, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        paperFeed(context, connection, 1, driverObjectPointer);
    }

    public static void onConnect(Context context, Connection connection, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new OnConnectTask());
    }

    public static void getState(Context context, Connection connection, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        wrapper.taskExec.executeTask(new StatusTask());
    }


    /**
     * While a receipt is open, the state request joins it and is answered after closeCheck sends
     * the batch; otherwise it is queried at once.
     */
    public static void getReceptState(Context context, Connection connection, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        if (wrapper.receptTask != null){
            wrapper.receptTask.addReceptState();
        } else {
            wrapper.taskExec.executeTask(new ReceptStateTask());
        }
    }

    /**
     * Maps receipt type 1, 2 and 3 to 0, 1 and 2, and any other value to 1: type 3 gives 2, type 7
     * gives 1. Nothing reaches the device here. A new ReceptTask replaces any receipt already
     * open, and success status 0 is reported right away through the UI thread.
     */
    public static void openCheck(final Context context, final Connection connection, int operator, int pass, int type, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        int rectType = 0;
        switch (type){
            case 1: rectType = 0; break;
            case 2: rectType = 1; break;
            case 3: rectType = 2; break;
            default: rectType = 1; break;
        }
        FLog.INSTANCE.w(TAG, "openCheck: type " + rectType);
        String password = Integer.toString(pass);
        wrapper.receptTask = new ReceptTask(operator, password, rectType);
        wrapper.callingBackNoError(0, "Сброс ошибок", driverObjectPointer);
    }

    /**
     * Does nothing when no receipt is open.
     */
    public static void closeCheck(Context context, Connection connection, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);
        if (wrapper.receptTask != null){
            wrapper.receptTask.addCloseRecept();
            // The receipt is queued before the field is cleared, so print calls made after this go
            // out as standalone tasks. The cash-total query is queued after the receipt.
            wrapper.taskExec.executeTask(wrapper.receptTask);
            wrapper.receptTask = null;
            wrapper.taskExec.executeTask(new CashBoxSumTask());
        }
    }


    /**
     * Checks the buffered receipt against the caller's figures before closing; checkRecept
     * receives count first, then summ. On a mismatch, the native error callback runs directly on
     * the current thread instead of the UI thread, and the receipt stays open so it can be
     * corrected and closed again.
     */
    public static void closeCheck(Context context, Connection connection, int summ, int count, long driverObjectPointer){
        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        if (wrapper.receptTask != null){
            if (wrapper.receptTask.checkRecept(count, summ)){
                closeCheck(context, connection, driverObjectPointer);
            } else onCallbackError("Ошибка формирования задания ККТ", driverObjectPointer);
        }
    }


    /**
     * Only logs a warning; an open receipt is kept as it is.
     */
    public static void cancelCheck(Context context, Connection connection, long driverObjectPointer){
        FLog.INSTANCE.w(TAG, "cancelCheck: from JNI");
    }

    /**
     * Pay modes 1 to 4 become 0 to 3 and any other value becomes 0, so paymode 4 with summ 500
     * calls addPayment(3, 500). Amounts of zero or less, and calls with no receipt open, are
     * ignored.
     */
    public static void payment(Context context, Connection connection, int paymode, int summ, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        FLog.INSTANCE.i(TAG, "payment: payMode" + paymode + " amount = " + summ);
        if (wrapper.receptTask != null && summ > 0){
                switch (paymode){
                    case 1: wrapper.receptTask.addPayment(0, summ); break;
                    case 2: wrapper.receptTask.addPayment(1, summ); break;
                    case 3: wrapper.receptTask.addPayment(2, summ); break;
                    case 4: wrapper.receptTask.addPayment(3, summ); break;
                    default: wrapper.receptTask.addPayment(0, summ); break;
                }
        }
    }


    /**
     * Delegates with an empty mark stamp.
     */
    public static void sale(Context context, Connection connection, String pluName, int price, int quantity, int sum, int section, int attrItem, int attrMethod, int unit, long driverObjectPointer){
        sale(context, connection, pluName, price, quantity, sum, section, attrItem, attrMethod, unit, "", driverObjectPointer);
    }


    /**
     * Needs a receipt opened by openCheck, because receptTask is dereferenced directly. Tax code
     * 1, no discount, department 0, product ID 0, mark type 0, and an empty barcode, mark and NTIN
     * are fixed here.
     */
    public static void sale(Context context, Connection connection, String pluName, int price, int quantity, int sum, int section, int attrItem, int attrMethod, int unit, String markStamp, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        int taxCode = 1, discountType = 0, discountValue = 0, department = 0, productID = 0, markType = 0;
        String barcode = "", ntin = "";
        wrapper.receptTask.addSale(pluName, taxCode, price, quantity, discountType, discountValue, department, "", sum, unit, productID, barcode, markType, ntin);
    }


    /**
     * Reads one sale from JSON. pluName, price and quantity are required; markStamp, sum, unit and
     * ntin default to empty or 0 when absent. Malformed text or a missing required key raises
     * JSONException, which is only printed, so the item is not added. For example,
     * {"pluName":"A","price":100,"quantity":2} adds A with price 100, quantity 2 and sum 0. An
     * open receipt is required, as in the other sale.
     */
    public static void sale(Context context, Connection connection, String recept, long driverObjectPointer){

        KKMPortWrapper.getInstanse(context, connection, driverObjectPointer);

        try {
            JSONObject obj = new JSONObject(recept);
            int taxCode = 1, discountType = 0, discountValue = 0, department = 0, productID = 0, markType = 0;
            String barcode = "";
            String plu = obj.getString("pluName");
            int price = obj.getInt("price");
            int qty = obj.getInt("quantity");
            String markStamp = "";
            if (obj.has("markStamp"))   markStamp   = obj.getString("markStamp");
            int sum = 0;
            if (obj.has("sum"))         sum         = obj.getInt("sum");
            int unit = 0;
            if (obj.has("unit"))        unit        = obj.getInt("unit");
            String ntin = "";
            if (obj.has("ntin"))        ntin        = obj.getString("ntin");

            wrapper.receptTask.addSale(plu, taxCode, price, qty, discountType, discountValue, department, markStamp, sum, unit, productID, barcode, markType, ntin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the info callback to the UI thread. Inside the Runnable, the two-argument call
     * resolves to the native overload, not back to this method.
     */
    private static void onCallbackInfo(Activity activity, int[] data, long driverObjectPointer){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallbackInfo(data, driverObjectPointer);
            }
        });
    }




    //watting for send data
    @Override
    public void callingBack(byte[] data, long driverObjectPointer) {

        // Dispatches on the first byte of the reply, so data must hold at least one byte; the
        // receipt branches also read data[1] and data[3]. Replies with the CASH code or a first
        // byte of -1 are forwarded whole as ints, and any other code is only logged.
        int[] out = new int[1];
        out[0] = (int) data[0];
        CashregisterUtils.DoLogs(data, "Wrapper callingBack ");


        if (data[0] == CommandsForDatecsDP150.Commands.CASH.getCode()){
            out = CashregisterUtils.convertArrayFromByteToInt(data, -1);
            onCallbackInfo(activity, out, driverObjectPointer);
        } else if (data[0] == CommandsForDatecsDP150.Commands.CLOSE_FR.getCode()){
            int[] result = CashregisterUtils.convertArrayFromByteToInt(data, -1);
            FLog.INSTANCE.i("Wrapper KKM", "callingBack: CLOSE_FR");
            // A receipt close produces two notifications in this order: first the receipt state
            // taken from bytes 1 and 3, then the end-of-task marker.
            sendCheckState(driverObjectPointer, data[1], data[3]);
            endKkmTask(driverObjectPointer);
        } else if (data[0] == CommandsForDatecsDP150.Commands.STATUS_RECEIPT.getCode()){
            int[] result = CashregisterUtils.convertArrayFromByteToInt(data, -1);
            FLog.INSTANCE.i("Wrapper KKM", "callingBack: STATUS_RECEIPT");
            // A status query reports the state without the end marker.
            sendCheckState(driverObjectPointer, data[1], data[3]);
        } else if (data[0] == -1) {
            out = CashregisterUtils.convertArrayFromByteToInt(data, -1);
            onCallbackInfo(activity, out, driverObjectPointer);
        } else {
            FLog.INSTANCE.i("Wrapper KKM", "callingBack: return");
            return;
        }

    }


    /**
     * Builds a four-int message: the STATUS_RECEIPT code, the command byte, a fixed 9 and the
     * state. The byte casts sign-extend, so 0x80 to 0xFF arrive as -128 to -1.
     */
    private void sendCheckState(long driverObjectPointer, byte command, byte state){

        FLog.INSTANCE.i("Wrapper KKM", "sendCheckState : " + state);
        int[] out = new int[4];
        out[0] = (int) CommandsForDatecsDP150.Commands.STATUS_RECEIPT.getCode();
        out[1] = (int) command;
        out[2] = 9;
        out[3] = (int) state;
        onCallbackInfo(activity, out, driverObjectPointer);
    }

    /**
     * Sends a two-int message: the CLOSE_FR code and the fixed value 0x1F3, which is 499.
     */
    private void endKkmTask(long driverObjectPointer){

        FLog.INSTANCE.i("Wrapper KKM", "endKkmTask: ");
        int[] out = new int[2];
        out[0] = (int) CommandsForDatecsDP150.Commands.CLOSE_FR.getCode();
        out[1] = 0x1F3;
        onCallbackInfo(activity, out, driverObjectPointer);
    }

    /**
     * This and the callbacks below post their result to the Activity's UI thread. If the Activity
     * is null, the result is only logged and never reaches native code.
     */
    @Override
    public void callingBackCash(final double cash, final long driverObjectPointer) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackCash(cash, driverObjectPointer);
                }
            });
        else FLog.INSTANCE.i(TAG, "activity is null ");
    }

    /**
     * The check number arrives as a double and the int cast truncates it toward zero, so 12.9
     * becomes 12; the shift and status code are cast the same way, while cash stays a double.
     */
    @Override
    public void callingBackCheck(final double check, final long driverObjectPointer) {

        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackCheck((int)check, driverObjectPointer);
                }
            });
        else FLog.INSTANCE.i(TAG, "activity is null ");
    }

    @Override
    public void callingBackShift(final double shift, final long driverObjectPointer) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackShift((int)shift, driverObjectPointer);
                }
            });
        else FLog.INSTANCE.i(TAG, "activity is null ");
    }

    /**
     * The message is logged before posting, so it is recorded even when the Activity is null.
     */
    @Override
    public void callingBackError(final String message, final long driverObjectPointer) {
        FLog.INSTANCE.e(TAG, "callingBackError: " + message);
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackError(message, driverObjectPointer);
                }
            });
        else FLog.INSTANCE.i(TAG, "activity is null ");
    }

    @Override
    public void callingBackNoError(final double statusCode, final String message, final long driverObjectPointer) {
        FLog.INSTANCE.e(TAG, "callingBackNoError: " + message);
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCallbackNoError((int)statusCode, message, driverObjectPointer);
                }
            });
        else FLog.INSTANCE.i(TAG, "activity is null ");
    }

    /**
     * Native callbacks into the driver. Each receives the driver pointer that travels with the
     * result.
     */
    private static native void onCallbackVariables(int[] data, long driverObjectPointer);
    private static native void onCallbackInfo(int[] data, long driverObjectPointer);
    private static native void onCallbackCheck(int check, long drvPointer);
    private static native void onCallbackShift(int shift, long drvPointer);
    private static native void onCallbackCash(double cash, long drvPointer);
    private static native void onCallbackError(String message, long drvPointer);
    private static native void onCallbackNoError(int statusCode, String message, long drvPointer);
}
