/*
 * Holds an ordered queue of device commands. Subclasses fill the queue in their constructors, and
 * a consumer drains it one command at a time with getNext until isEmpty is true. An operator and
 * password are stored alongside the queue through setPassword. The base class returns MISSING from
 * checkTask and a new empty task from chancelTask.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks;

import java.util.LinkedList;
import java.util.Queue;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CommandStatus;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common.DatecsNULL;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.utils.Logging.FLog;

public class DatecsTask {

    private static final String TAG = "KKM DatecsTask";

    /**
     * FIFO queue: addCommand appends at the tail and getNext polls from the head.
     */
    private Queue<DatecsCommand> commandQueue = new LinkedList<>();
    /*
     ***************************    PASSWORD    *****************************
     */
    private int operator;
    private String password;

    public String getTAG() {
        return TAG;
    }

    public void setPassword(int operator, String password) {
        this.operator = operator;
        this.password = password;
    }

    public int getOperator() {
        return operator;
    }

    public String getPassword() {
        return password;
    }


    public int len() {
        return commandQueue.size();
    }

    public CommandStatus checkTask(){
        return CommandStatus.MISSING;
    }

    public DatecsTask chancelTask() {
        return new DatecsTask();
    }

    public void clear() {
        commandQueue.clear();
    }

    /**
     * Logs every added command's tag at error level before appending it. Insertion order is kept
     * and duplicates are allowed.
     */
    public void addCommand(DatecsCommand command) {
        FLog.INSTANCE.e(TAG, "addCommand: " + command.getTAG());
        if (commandQueue == null) {
            FLog.INSTANCE.e(TAG, "addCommand: commandQueue == null");
            return;
        }
        commandQueue.add(command);
    }

    public DatecsCommand getNext() {
        // Returns a DatecsNULL instead of null when the queue is empty, so callers always receive
        // a command object.
        return commandQueue.isEmpty() ? new DatecsNULL() : commandQueue.poll();
    }

    public boolean isEmpty() {
        return commandQueue.isEmpty();
    }

}
