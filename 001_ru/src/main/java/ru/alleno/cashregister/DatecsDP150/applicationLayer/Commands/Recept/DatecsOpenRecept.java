/*
 * Builds an OPEN_FR request from operator number, password and type, sent in that order with a
 * fixed "1" between password and type. The values are stored but not checked.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsOpenRecept extends DatecsCommand {

    private int operator = 0;
    private String password = "";
    private int type = 0;

    public DatecsOpenRecept(int operator, String password, int type) {
        TAG = "DatecsOpenRecept";
        hexCommand = CommandsForDatecsDP150.Commands.OPEN_FR;
        this.operator = operator;
        this.password = password;
        this.type = type;
        // Example: (3, "pass", 0) gives {"3","pass","1","0"}.
        data = new String[] {"" + operator,
                password,
                "1",
                "" + type
        };
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
