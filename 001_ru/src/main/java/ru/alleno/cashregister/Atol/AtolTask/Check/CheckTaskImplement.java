/*
 * Collects a receipt in a mutable object and writes it out by hand as JSON-like text in toString.
 * One static instance is shared: getInstanse creates a bare one on first use, and getNewInstanse
 * replaces it with one set up for a CheckType code, including a centered heading line. Callers
 * then add sale positions and payments and set customer and cashier data. Before reading toString,
 * they can use checkRecept to compare how many sales were added with the number they expect.
 */
package ru.alleno.cashregister.Atol.AtolTask.Check;

import java.util.ArrayList;
import java.util.List;

import ru.alleno.cashregister.Atol.AtolTask.AtolTask;
import ru.alleno.cashregister.Atol.AtolTaskID;
import ru.alleno.cashregister.Atol.AtolTaskObjects.AgentInfo;
import ru.alleno.cashregister.Atol.AtolTaskObjects.ClientInfo;
import ru.alleno.cashregister.Atol.AtolTaskObjects.CompanyInfo;
import ru.alleno.cashregister.Atol.AtolTaskObjects.Item;
import ru.alleno.cashregister.Atol.AtolTaskObjects.ItemPosition;
import ru.alleno.cashregister.Atol.AtolTaskObjects.ItemText;
import ru.alleno.cashregister.Atol.AtolTaskObjects.Operator;
import ru.alleno.cashregister.Atol.AtolTaskObjects.Payment;
import ru.alleno.cashregister.Atol.AtolTaskObjects.SupplierInfo;
import ru.alleno.cashregister.Atol.AtolTaskObjects.Tax;
import ru.alleno.utils.Logging.FLog;

public class CheckTaskImplement extends AtolTask implements ChekTask {
    private final String TAG="AtolDriver10";
    /**
     * Counts only the non-null positions accepted by addSell; checkRecept compares its value with
     * the expected number.
     */
    private int receptSaleCount = 0;
    /**
     * Running total of every amount passed to addPayment, kept in the caller's integer units.
     */
    private int paymentSum = 0;

    /**
     * Only items and payments are created here, and taxes, preItems and postItems stay null, so
     * the null checks in toString matter for these instances, including the subclasses that rely
     * on this constructor.
     */
    protected CheckTaskImplement() {
        items = new ArrayList<Item>();
        payments = new ArrayList<Payment>();
    }

    public int getPaymentSum() {
        return paymentSum;
    }

    /**
     * Both static factories return this shared object; once getNewInstanse overwrites it,
     * references taken earlier still point to the previous object.
     */
    private static CheckTaskImplement task = null;

    /**
     * Returns the same object on every call until getNewInstanse replaces it.
     */
    public static CheckTaskImplement getInstanse() {
        if (task == null) {
            task = new CheckTaskImplement();
        }
        return task;
    }

    private boolean electronically;       //	Признак того, что документ формируется только в электронном виде.
    private boolean ignoreNonFiscalPrintErrors; //	Признак игнорирования ошибок печати нефискальной части документа
    private String machineNumber; // 	[0-20]	Заводской номер ККТ, на который пробивается документ
    private String paymentsPlace;    //	Адрес проведения расчетов
    private String taxationType;    //[0-1]	Тип системы налогообложения для данного документа.
    private List<Item> items;
    private List<Payment> payments;
    private List<Tax> taxes;
    private ClientInfo clientInfo;       //	Информация о покупателе
    private Operator operator;       //	Информация о кассире
    private SupplierInfo supplierInfo;    //	Информация о поставщике
    private AgentInfo agentInfo;        //	Информация об агенте
    private List<Item> preItems;
    private List<Item> postItems;
    private boolean validateMarkingCodes; // признак проверки кодов маркировки
    private boolean useVAT18; // [0-1]	Используется ставка НДС 18 процентов (вместо ставки 20%)	
    private CompanyInfo companyInfo;


    public void close() {
    }
    public void cancel() {
    }
    public void enableValidateMarkingCodes() {
        validateMarkingCodes = true;
    }
    public void disableValidateMarkingCodes() {
        validateMarkingCodes = false;
    }

    @Override
    public void addSell(ItemPosition itemPosition) {
        // A null position is neither stored nor counted, so the counter grows in step with the
        // additions made here.
        if (itemPosition != null) {
            receptSaleCount++;
            this.items.add(itemPosition);
        }

    }

    @Override
    public void addPayment(String paymentType, int amount) {
        // The amount is added to the total before the Payment is stored; adding 500 and then 250
        // makes getPaymentSum return 750, with two entries in the list.
        this.paymentSum += amount;
        this.payments.add(new Payment(paymentType, amount));
    }

    public void setCustomerName(String name) {
        // ClientInfo is created on first use, and the check below rewrites the name only when a
        // later call passes a different one.
        if (clientInfo == null)
            clientInfo = new ClientInfo(name);
        if (!clientInfo.getName().equals(name))
            clientInfo.setName(name);
    }

    public void setCustomerVatin(String ein) {
        // A ClientInfo with an empty name is created, so the vatin can be set before
        // setCustomerName or without it; a later setCustomerName then replaces that empty name.
        if (clientInfo == null)
            clientInfo = new ClientInfo("");
        clientInfo.setVatin(ein);
    }

    public void setCashierName(String name) {
        // Works the same way as setCustomerName, but for the cashier's Operator.
        if (operator == null)
            operator = new Operator(name);
        if (!operator.getName().equals(name))
            operator.setName(name);
    }

    public void setCashierVatin(String ein) {
        // Works the same way as setCustomerVatin: an Operator with an empty name lets the vatin be
        // set before the name.
        if (operator == null)
            operator = new Operator("");
        operator.setVatin(ein);
    }

    /**
     * Returns true only when exactly saleCount positions went through addSell, and logs the match
     * or an error with both counts; after three additions, checkRecept(2) returns false.
     */
    public boolean checkRecept(int saleCount) {
        boolean result;
        if (this.receptSaleCount == saleCount) {
            FLog.INSTANCE.i(TAG, "Check Recept: SaleCount = " + saleCount);
            result = true;
        } else {
            FLog.INSTANCE.e(TAG, "Check Recept: SaleCount (" + this.receptSaleCount + ") != " + saleCount);
            result = false;
        }
        return result;
    }


    /**
     * Creates all five lists and resets both counters, so a typed check starts from a fully
     * initialized state.
     */
    private CheckTaskImplement(int type) {
        this.taskID = AtolTaskID.СLOSE_CHECK_CODE;
        items = new ArrayList<Item>();
        payments = new ArrayList<Payment>();
        taxes = new ArrayList<Tax>();
        preItems = new ArrayList<Item>();
        postItems = new ArrayList<Item>();
        receptSaleCount = 0;
        paymentSum = 0;

        // This type remains when the code matches no CheckType, for example 0 or 9, and preItems
        // then stays empty, with no heading.
        this.setType("sell");
        // Each branch sets the type string and puts a centered heading text first in preItems.
        if (type == CheckType.SELL.getType()) {
            this.setType("sell");
            this.preItems.add(new ItemText("Чек прихода", "center"));
        }
        else if (type == CheckType.RETURN_SELL.getType()) {
            this.setType("sellReturn");
            this.preItems.add(new ItemText("Чек возврата прихода", "center"));
        }
        else if (type == CheckType.CORRECTION_SELL.getType()) {
            this.setType("sellCorrection");
            this.preItems.add(new ItemText("Чек коррекции прихода", "center"));
        }
        else if (type == CheckType.BUY.getType()) {
            this.setType("buy");
            this.preItems.add(new ItemText("Чек расхода", "center"));
        }
        else if (type == CheckType.RETURN_BUY.getType()) {
            this.setType("buyReturn");
            this.preItems.add(new ItemText("Чек возврата расхода", "center"));
        }
        else if (type == CheckType.CORRECTION_BUY.getType()) {
            this.setType("buyCorrection");
            this.preItems.add(new ItemText("Чек коррекции расхода", "center"));
        }
        else if (type == CheckType.RETURN_SELL_CORRECTION.getType()) {
            this.setType("sellReturnCorrection");
            this.preItems.add(new ItemText("Чек коррекции возврата прихода", "center"));
        }
        else if (type == CheckType.RETURN_BUY_CORRECTION.getType()) {
            this.setType("buyReturnCorrection");
            this.preItems.add(new ItemText("Чек коррекции возврата расхода", "center"));
        }
    }

    public static CheckTaskImplement getNewInstanse(int type) {
        // Replaces the shared instance, so a later getInstanse returns this typed check and does
        // not create a bare one.
        task = new CheckTaskImplement(type);
        return task;
    }

    public String toString() {
        String result = "";
        // An empty type produces an empty string and no JSON object.
        if (!type.isEmpty()) {
            result += "{\n";
            result += "\"type\": \"" + type + "\",\n";
            // The type and validateMarkingCodes are always written; each later section starts with
            // its own comma and newline, so no section ends with a comma.
            result += "\"validateMarkingCodes\": " + validateMarkingCodes;

            if (items != null && !items.isEmpty()) {
                result += ",\n";
                result += "\"items\": [";
                String it = "";
                // An entry gets a leading comma only when the text already built is non-empty, so
                // the first item gets none.
                for (Item item : items) {
                    if (it.length() > 0)
                        it += ",";
                    it += item.toString();
                }
                result += it + "]";
            }

            if (payments != null && !payments.isEmpty()) {
                result += ",\n";
                result += "\"payments\": [";
                String it = "";
                // Payments are joined the same way as items.
                for (Payment item : payments) {
                    if (it.length() > 0)
                        it += ",";
                    it += item.toString();
                }
                result += it + "]";
            }

            // The client and operator sections appear only after a setter has created the object
            // and its own isEmpty does not report it as empty.
            if (clientInfo != null && !clientInfo.isEmpty()) {
                result += ",\n";
                result += "\"clientInfo\":";
                result += clientInfo;
            }

            if (operator != null && !operator.isEmpty()) {
                result += ",\n";
                result += "\"operator\":";
                result += operator;
            }

            // The preItems, which hold the heading from the typed constructor, are written after
            // the operator section.
            if (preItems != null && !preItems.isEmpty()) {
                result += ",\n";
                result += "\"preItems\": [";
                String it = "";
                for (Item item : preItems) {
                    if (it.length() > 0)
                        it += ",";
                    it += item.toString();
                }
                result += it + "]";
            }

            if (postItems != null && !postItems.isEmpty()) {
                result += ",\n";
                result += "\"postItems\": [";
                String it = "";
                for (Item item : postItems) {
                    if (it.length() > 0)
                        it += ",";
                    it += item.toString();
                }
                result += it + "]";
            }

            result += "\n}";
        }
        return result;
    }
}
