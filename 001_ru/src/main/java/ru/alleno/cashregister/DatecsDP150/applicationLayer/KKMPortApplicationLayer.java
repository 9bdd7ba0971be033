/*
 * Runs tasks one command at a time against a PresentationLayer and turns each reply into a call on
 * the registered WrapperCallback. executeTask starts a task only when the layer is idle and queues
 * it otherwise. executeNextCommand takes the next command from the current task, or moves to the
 * next queued task, and sends it. commandCallingBack checks the reply, dispatches it by command
 * type and advances. A DatecsNULL command marks the layer as idle. registerCallBack must run
 * before any reply arrives, because every path calls wrapperCallback.
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer;

import java.util.LinkedList;
import java.util.Queue;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.CashBox.DatecsCashBoxSumm;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Common.DatecsNULL;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.DatecsCommand;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Recept.DatecsReceptState;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Commands.Shift.DatecsShiftState;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.DatecsTask;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.Tasks.ReceptTask;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.PresentationLayer;
import ru.alleno.cashregister.DatecsDP150.utils.CashregisterUtils;
import ru.alleno.cashregister.DatecsDP150.wrapper.WrapperCallback;
import ru.alleno.utils.Logging.FLog;

public class KKMPortApplicationLayer implements ApplicationLayer, ApplicationCallback {
    private static final String TAG = "KKM task";
    private WrapperCallback wrapperCallback;
    /**
     * executeTask tests these defaults to decide whether the layer is idle.
     */
    private DatecsTask task = new DatecsTask();
    private DatecsCommand command = new DatecsNULL();
    private Queue<DatecsTask> taskQueue = new LinkedList<>();
    private PresentationLayer kkm;

    public KKMPortApplicationLayer(PresentationLayer portLevel) {
        this.kkm = portLevel;
    }

    public void registerCallBack(WrapperCallback callback) {
        this.wrapperCallback = callback;
    }

    public void commandCallingBack(byte[] data, long driverPointer) {
        FLog.INSTANCE.w(TAG, command.getTAG() + " commandCallingBack: -> executeTask(); ");
        CashregisterUtils.DoLogs(data, "commandCallingBack: -> executeTask() ");
        if (command.checkAnswer(data)) {

            // DatecsCashIn and DatecsCashOut match here as subclasses; any other reply inside a
            // ReceptTask is not reported.
            if (command instanceof DatecsCashBoxSumm) {
                wrapperCallback.callingBackCash(command.getAnswerData(data), driverPointer);
            } else if (command instanceof DatecsReceptState) {
                wrapperCallback.callingBackCheck(command.getAnswerData(data), driverPointer);
            } else if (command instanceof DatecsShiftState) {
                wrapperCallback.callingBackShift(command.getAnswerData(data), driverPointer);
            } else if (!(task instanceof ReceptTask)) {
                CashregisterUtils.DoLogs(data, "Application callingBack ELSE ");
                wrapperCallback.callingBack(data, driverPointer);
            }
            // After a receipt task's last command, success is reported once, with a fixed code and
            // message.
            if (task instanceof ReceptTask && task.isEmpty())
                wrapperCallback.callingBackNoError(499d, "Ошибок нет", driverPointer);
            // The layer goes idle only when the current task and the queue are both drained;
            // otherwise the next command is sent, which may come from the next queued task.
            if (task.isEmpty() && taskQueue.isEmpty())
                command = new DatecsNULL();
            else
                executeNextCommand();
        } else {
            // checkAnswer runs a second time here only for the log, so the reply is logged again.
            FLog.INSTANCE.e(TAG, "commandCallingBack: -> checkAnswer  = " + command.checkAnswer(data));
            errorCallingBack(command.getErrorData(data), driverPointer);
        }
    }

    public void errorCallingBack(String err, long driverPointer) {
        FLog.INSTANCE.e(TAG, task.getTAG() + "   errorCallingBack: -> " + err + " !");
        // Replacing the queue drops every pending task, not only the current one.
        task.clear();
        taskQueue = new LinkedList<>();
        if (task instanceof ReceptTask) {
            // Resetting command before executeTask lets its idle test pass, so the cancel task can
            // start at once instead of waiting in the queue.
            command = new DatecsNULL();
            executeTask(task.chancelTask());
        } else {
            command = new DatecsNULL();
        }
        // The error is reported after any cancel task has been started.
        wrapperCallback.callingBackError(err, driverPointer);
    }

    public void executeTask(DatecsTask task) {
        FLog.INSTANCE.e(TAG, "execute task (" + task.getTAG() + ") ");
        FLog.INSTANCE.i(TAG, "   taskQueue.isEmpty() = " + taskQueue.isEmpty());
        FLog.INSTANCE.i(TAG, "   this.task.isEmpty(" + this.task.getTAG() + ") = " + this.task.isEmpty());
        FLog.INSTANCE.i(TAG, "   this.command instanceof DatecsNULL = " + (command instanceof DatecsNULL));

        // All three conditions must hold; a task submitted while another is running is appended to
        // the queue and waits.
        if (taskQueue.isEmpty() && this.task.isEmpty() && command instanceof DatecsNULL) {
            this.task = task;
            executeNextCommand();
        } else {
            taskQueue.add(task);
        }
    }

    private void executeNextCommand() {
        // The else belongs to the inner if: the queue is polled only when the current task is
        // empty.
        if (task.isEmpty())
            if (taskQueue.isEmpty())
                return;
            else
                task = taskQueue.poll();
        command = task.getNext();
        // When the task yields a DatecsNULL, nothing is transmitted and command stays DatecsNULL.
        if (command instanceof DatecsNULL) {
            FLog.INSTANCE.e(TAG, "command instanceof DatecsNULL ");
            return;
        }
        FLog.INSTANCE.i(TAG, "execute command (" + command.getTAG() + ") ");
        command.execute(kkm);
    }
}
