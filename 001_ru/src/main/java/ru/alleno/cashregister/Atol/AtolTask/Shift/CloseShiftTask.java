/*
 * Builds the task that closes a shift. Every constructor ends in the Operator one, which sets the
 * request type and the close-shift task code.
 */
package ru.alleno.cashregister.Atol.AtolTask.Shift;

import ru.alleno.cashregister.Atol.AtolTaskID;
import ru.alleno.cashregister.Atol.AtolTaskObjects.Operator;

/** Класс для подготовки асинхронной задачи на закрытие смены */
public class CloseShiftTask extends ShiftTask {

    public CloseShiftTask(Operator operator) {
        super(operator);
        setType("closeShift");
        taskID = AtolTaskID.CLOSE_SHIFT_CODE;
    }

    public CloseShiftTask(String operatorName, String operatorVatin) {
        this(new Operator(operatorName, operatorVatin));
    }

    public CloseShiftTask() {
        // An operator with empty name and tax number; ShiftTask.toString writes the operator only
        // when Operator.isEmpty returns false.
        this(new Operator("", ""));
    }


}
