/*
 * Generic parameter read/write request. The constructor keeps name, index and value in fields,
 * packs them into three data slots under READ_WRITE_PARAMETERS, and marks the command ADDED.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CommandStatus;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;

public class DatecsRWParameters extends DatecsCommand {

    String name;
    int index;
    String value;

    public DatecsRWParameters(String name, int index, String value) {
        TAG = "DatecsRWPar";
        hexCommand = CommandsForDatecsDP150.Commands.READ_WRITE_PARAMETERS;
        this.name = name;
        this.index = index;
        this.value = value;
        // The index goes in as decimal text, so ("valVat", 2, "") gives {"valVat","2",""}. Nothing
        // is checked, and a null name or value is placed in the array as is.
        data = new String[] {name,""+index,value};
        setStatus(CommandStatus.ADDED);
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
