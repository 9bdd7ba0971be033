/*
 * Builds the command sequence for one receipt on the fiscal register. The constructor starts it
 * with an open-receipt command and a receipt-state query. Callers then append sales, payments,
 * text, paper movement and a close or cancel through the add methods. Each add method logs its
 * arguments and passes one or more new command objects to addCommand in the order it is called.
 * addSale also keeps a running count and sum of sales, which checkRecept compares against caller
 * totals, and whether any sale was added decides which task chancelTask returns.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsCancelFRecept;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsCloseFRecept;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsFText;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsNFText;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsOpenRecept;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsPaperFeed;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsPayment;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsPrintLine;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsReceptState;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsSale;
import ru.alleno.utils.Logging.FLog;

public class ReceptTask extends DatecsTask {

    private static final String TAG = "ReceptTask";

    private int operator = 0;
    private String password = "";
    private int type = 0;

    /**
     * Set only by addSale, so it becomes true once any sale has been added; chancelTask reads it
     * to choose the follow-up task.
     */
    private boolean fiscal = false;
    /**
     * receptSaleCount and receptSumm change only in addSale and are read only by checkRecept;
     * receptSumm is a long, so adding many int sums does not overflow an int.
     */
    private int receptSaleCount = 0;
    private long receptSumm = 0;

    /**
     * The open command receives the operator, password and type given here, and the state query is
     * added right after it, ahead of every command a caller adds later.
     */
    public ReceptTask(int _operator, String _password, int _type) {
        super();

        operator = _operator;
        password = _password;
        type = _type;



        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<DatecsCommand>();
        mandatoryTaskCommands.add(new DatecsOpenRecept(_operator, _password, _type));
        mandatoryTaskCommands.add(new DatecsReceptState());
        mandatoryTaskCommands.add(new DatecsCashBoxSumm());
        mandatoryTaskCommands.add(new DatecsSale());
        mandatoryTaskCommands.add(new DatecsPayment());
        mandatoryTaskCommands.add(new DatecsCloseFRecept());


        this.addCommand(new DatecsOpenRecept(_operator, _password, _type));
        this.addCommand(new DatecsReceptState());
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    /**
     * Returns a follow-up task rather than acting itself: a CloseNFiscalReceptTask when no sale
     * was added, and a CancelFiscalReceptTask once addSale has run at least once.
     */
    @Override
    public DatecsTask chancelTask() {
        FLog.INSTANCE.w(TAG, "chancel ReceptTask: ");

        DatecsTask res;
        res = new CloseNFiscalReceptTask();

        if(fiscal){
            res = new CancelFiscalReceptTask();
        }

        return res;
    }


    public void addPayment(int payMode, int amount) {

        FLog.INSTANCE.i(TAG, "addPayment: payMode = " + payMode + " amount = " + amount);
        this.addCommand(new DatecsPayment(payMode, amount));
    }

    public void addSale(
            String pluName,
            int taxCd,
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
            String ntin
    ) {
        FLog.INSTANCE.i(TAG, "addSale: price = " + price + " quantity = " + quantity + " summ = " + sum + " unit code = " + unit + " markStamp = " + markStamp + " productID = " + productID + " barcode = " + barcode + " markType = " + markType + " ntin = " + ntin);

        fiscal = true;
        receptSaleCount++;
        // Adds the caller's sum, not price times quantity; for example, sales with sum 1500 and
        // 2500 give receptSaleCount 2 and receptSumm 4000.
        receptSumm += sum;

        this.addCommand(new DatecsSale(
                        pluName,
                        taxCd,
                        price,
                        quantity,
                        discountType,
                        discountValue,
                        department,
                        markStamp,
                        sum,
                        unit,
                        productID,
                        barcode,
                        markType,
                        ntin)
        );
    }


    /**
     * Customer name, customer ID and cashier name go through addprintFText with a fixed label in
     * front, so the label counts toward the 82-character limit there.
     */
    public void addCustomerName(String data) {
        FLog.INSTANCE.i(TAG, "addCustomerName: " + data);
        addprintFText("Покупатель: " +data);

    }
    public void addCustomerId(String data) {
        FLog.INSTANCE.i(TAG, "addCustomerId: " + data);
        addprintFText("ИНН : " + data);

    }
    public void addCashierName(String data) {
        FLog.INSTANCE.i(TAG, "addCashierName: " + data);
        addprintFText("Кассир: " +data);
    }


    // Fiscal text is printed in at most two lines of 41 characters each
    public void addprintFText(String data) {
        FLog.INSTANCE.i(TAG, "addprintFText: " + data);

        // Splits at fixed offsets: text of up to 41 characters gives one command and 42 to 82
        // gives two, while for a 100-character string only characters 0-40 and 41-81 are sent.
        // Null data throws NullPointerException at length(), and an empty string gives one command
        // with empty text.
        int len;
        if (data.length() > 41) {
            len = 41;
        } else {
            len = data.length();
        }

        this.addCommand(new DatecsFText(data.substring(0, len)));

        if (data.length() > 41) {
            if (data.length() > 82) {
                len = 82;
            } else {
                len = data.length();
            }
            // The substring end is exclusive, so indices 41 to len-1 form a second line of at most
            // 41 characters.
            this.addCommand(new DatecsFText(data.substring(41, len)));
        }
    }

    /**
     * Non-fiscal text is passed whole, with no length split, unlike addprintFText.
     */
    public void addprintNFText(String data) {
        FLog.INSTANCE.i(TAG, "addprintNFText: " + data);


        this.addCommand(new DatecsNFText(data));
    }

    public void addCloseRecept() {
        FLog.INSTANCE.i(TAG, "addCloseRecept: " );

        this.addCommand(new DatecsCloseFRecept());
        // A state query follows the close so the receipt state after closing is read;
        // addCancelRecept adds no such query.
        this.addCommand(new DatecsReceptState());
    }

    public void addCancelRecept() {
        FLog.INSTANCE.i(TAG, "addChancelRecept: ");

        this.addCommand(new DatecsCancelFRecept());
    }

    public boolean checkRecept(int saleCount, int summ) {

        // The int summ widens to long for the comparison, and payments from addPayment affect
        // neither total. After the two sales above, checkRecept(2, 4000) returns true, while
        // checkRecept(2, 4001) logs an error and returns false.
        boolean res = (receptSaleCount == saleCount) && (receptSumm == summ);
        if (res) {
            FLog.INSTANCE.i(TAG, "Check Recept: SaleCount = " + saleCount + "  receptSumm =" + summ);

        } else {
            FLog.INSTANCE.e(TAG, "Check Recept: SaleCount (" + receptSaleCount + ") != " + saleCount + "  receptSumm (" + receptSumm + ")!=" + summ);
        }

        return res;

    }

    public void addPrintLine(int count) {
        FLog.INSTANCE.i(TAG, "addPrintLine: ");

        this.addCommand(new DatecsPrintLine(count));
    }

    public void addPaperFeed(int count) {
        FLog.INSTANCE.i(TAG, "addPaperFeed: ");

        this.addCommand(new DatecsPaperFeed(count));
    }

    public void addReceptState() {
        FLog.INSTANCE.i(TAG, "addReceptState: ");
        this.addCommand(new DatecsReceptState());
    }
}
