package ru.alleno.cashregister.Atol.AtolTask.Shift;

import java.util.ArrayList;
import java.util.List;

import ru.alleno.cashregister.Atol.AtolTask.AtolTask;
import ru.alleno.cashregister.Atol.AtolTaskObjects.ItemText;
import ru.alleno.cashregister.Atol.AtolTaskObjects.Operator;

/**<br>
 * Класс для выполнения операций, относящихся к изменению состояния смены<br>
 * Класс является базовым для:
 * <ul>
 * <li>{@link OpenShiftTask открытия смены},
 * <li>{@link CloseShiftTask закрытия смены},
 * <li>{@link XReportShiftTask печати X-отчета}
 * </ul>
 */
public abstract class ShiftTask extends AtolTask {
    boolean electronically;
    List<ItemText> postItems = new ArrayList<ItemText>();
    Operator operator;

    public ShiftTask(Operator operator) {
        this.operator = operator;
    }

    public ShiftTask(String operatorName, String operatorVatin) {
        this.operator = new Operator(operatorName, operatorVatin);
    }

    public void addPostItem(ItemText item) {
        postItems.add(item);
    }

    public void clearPostItem() {
        postItems.clear();
    }


    /**
     * Writes "type" first and adds "operator" only when it is not empty, so operator must be
     * non-null.
     */
    @Override
    public String toString() {
        String task = "";

        task += "\"type\": \"" + type + "\"";

        if (!operator.isEmpty()) {
            if (!task.isEmpty()) task += ",\n";
            task += "\"operator\": " + operator;
        }

        // Because "type" is always appended above, task is never empty here and the result is
        // always wrapped in braces.
        if (!task.isEmpty())
            task = "{ \n" + task + "\n }";
        return task;
    }

    /**
     * Reports empty only by the type string, so type must be non-null when this is called.
     */
    public boolean isEmpty() {
        return type.isEmpty();
    }
}
