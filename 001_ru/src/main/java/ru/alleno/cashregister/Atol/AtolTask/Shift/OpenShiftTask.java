/*
 * Builds the task that opens a shift. The string and no-argument constructors wrap their data in
 * an Operator and pass it to the first constructor.
 */
package ru.alleno.cashregister.Atol.AtolTask.Shift;

import ru.alleno.cashregister.Atol.AtolTaskID;
import ru.alleno.cashregister.Atol.AtolTaskObjects.Operator;

/** Класс для подготовки асинхронной задачи на открытие смены */
public class OpenShiftTask extends ShiftTask {
    public OpenShiftTask(Operator operator) {
        super(operator);
        setType("openShift");
        // The type goes into the JSON that toString writes, and taskID goes into the inherited
        // field from AtolTask.
        taskID = AtolTaskID.OPEN_SHIFT_CODE;
    }

    public OpenShiftTask(String operatorName, String operatorVatin ) {
       this(new Operator(operatorName, operatorVatin));
    }

    public OpenShiftTask() {
        this(new Operator("", ""));
    }

}
