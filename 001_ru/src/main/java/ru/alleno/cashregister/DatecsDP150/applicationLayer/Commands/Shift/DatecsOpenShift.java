/*
 * Builds the OPEN_FR command that opens a shift. It packs the operator number, the password and
 * two fixed values into its argument list.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsOpenShift extends DatecsCommand {
    private int operator = 0;
    private String password = "";

    public DatecsOpenShift(int operator, String password) {
        TAG = "DatecsOpenShift";
        hexCommand = CommandsForDatecsDP150.Commands.OPEN_FR;
        // Operator numbers outside 1 to 30 fall back to 1, so both 0 and 31 become 1. The clamped
        // value is the one stored and sent.
        if (operator < 1 || operator > 30) {
            operator = 1;
        }
        this.operator = operator;
        this.password = password;
        // The operator goes in as its decimal string, so 7 becomes "7", and the password is passed
        // exactly as given.
        data = new String[] {"" + operator, password, "1", "4"};
    }
    @Override
    public boolean isEmpty(){
        return false;
    }
    @Override
    public String getTAG(){
        return TAG;
    }
}
