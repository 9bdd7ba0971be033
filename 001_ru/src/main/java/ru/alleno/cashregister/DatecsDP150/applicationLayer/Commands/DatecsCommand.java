/*
 * Base for printer commands. Each command holds a command code, string fields and a status, sends
 * itself through a PresentationLayer, and then checks and decodes the reply bytes. Subclasses set
 * TAG, hexCommand and data in their constructors. If they don't, the defaults are the DIAG code,
 * no fields and MISSING.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands;

import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.PresentationLayer;
import ru.alleno.cashregister.DatecsDP150.utils.CashregisterUtils;
import ru.alleno.utils.Logging.FLog;

public abstract class DatecsCommand {
    protected String TAG = "DatecsCommand";
    protected CommandsForDatecsDP150.Commands hexCommand;
    private CommandStatus status;

    protected String[] data;

    public DatecsCommand() {
        this.hexCommand = CommandsForDatecsDP150.Commands.DIAG;
        this.status = CommandStatus.MISSING;
        this.data = new String[0];
    }

    /**
     * The cash commands override this to return false.
     */
    public boolean isEmpty() {
        return true;
    }

    public CommandStatus getStatus() {
        return this.status;
    }

    public void setStatus(CommandStatus newStatus) {
        this.status = newStatus;
    }

    public void execute(PresentationLayer presentationLayer) {
        // The fields go out in array order together with the command code; the reply is handled
        // later by checkAnswer and the getters below.
        presentationLayer.transmit(data, hexCommand);
    }

    public String getTAG() {
        return TAG;
    }

    private void log() {
        String str = "{ ";
        for (String aData : data) {
            str += aData + " , ";
        }
        str += " }";
        FLog.INSTANCE.i(TAG, "execute: " + str);

    }

    public boolean checkAnswer(byte[] responeData) {
        CashregisterUtils.DoLogs(responeData, TAG);
        // The check needs at least two bytes: byte 0 must equal the code and byte 1 must be ASCII
        // '0'.
        return responeData[0] == (byte) hexCommand.getCode() && responeData[1] == 0x30;
    }

    public byte[] getRawAnswerData(byte[] data) {
        return data;
    }

    public String getErrorData(byte[] data) {
        // The same fixed message is returned whatever the reply contains.
        return "Ошибка обмена с ККТ!";
    }

    public double getAnswerData(byte[] data) {
        // This returns the signed value of the byte at index 3, not a parsed digit; for example,
        // 0x31 gives 49.0.
        return (double) data[3];
    }

}
