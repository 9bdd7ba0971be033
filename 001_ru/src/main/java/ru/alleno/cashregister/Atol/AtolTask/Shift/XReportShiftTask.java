/*
 * Builds the X-report print task. Every constructor reaches the Operator constructor, which sets
 * type reportX and the X-report task code.
 */
package ru.alleno.cashregister.Atol.AtolTask.Shift;

import ru.alleno.cashregister.Atol.AtolTaskID;
import ru.alleno.cashregister.Atol.AtolTaskObjects.Operator;

/**
 * Класс для подготовки асинхронной задачи на печать X-отчета
 */
public class XReportShiftTask extends ShiftTask {
    public XReportShiftTask(Operator operator) {
        super(operator);
        setType("reportX");
        taskID = AtolTaskID.X_REPORT_CODE;
    }

    public XReportShiftTask(String operatorName, String operatorVatin) {
        this(new Operator(operatorName, operatorVatin));
    }

    public XReportShiftTask() {
        // Empty strings give an operator that toString leaves out when Operator.isEmpty is true
        // for it.
        this(new Operator("", ""));
    }
}
