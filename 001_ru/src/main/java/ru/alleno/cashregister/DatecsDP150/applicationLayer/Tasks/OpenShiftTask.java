/*
 * Queues the open-shift command, followed by shift state, receipt state and cash box sum reads.
 * Status is therefore requested after the shift is opened. The operator and password are kept in
 * private fields of this subclass.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.ArrayList;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsReceptState;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift.DatecsOpenShift;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift.DatecsShiftState;

public class OpenShiftTask extends DatecsTask {


    /*
     ***************************    PASSWORD    *****************************
     */
    private int operator = 0;
    private String password = "";

    private static final String TAG = "OpenShiftTask";

    @Override
    public String getTAG() {
        return TAG;
    }

    public OpenShiftTask(int operator, String password) {
        // These fields are separate from the base class's operator and password, which are set
        // through setPassword. This constructor does not call setPassword.
        this.operator = operator;
        this.password = password;
        ArrayList<DatecsCommand> mandatoryTaskCommands = new ArrayList<>();
        mandatoryTaskCommands.add(new DatecsOpenShift(operator, password));
        mandatoryTaskCommands.add(new DatecsShiftState());
        mandatoryTaskCommands.add(new DatecsReceptState());
        mandatoryTaskCommands.add(new DatecsCashBoxSumm());
        // The operator is passed on unclamped. DatecsOpenShift maps values outside 1 to 30 to 1,
        // so passing 0 opens the shift for operator 1.
        addCommand(new DatecsOpenShift(operator, password));
        addCommand(new DatecsShiftState());
        addCommand(new DatecsReceptState());
        addCommand(new DatecsCashBoxSumm());

    }
}
