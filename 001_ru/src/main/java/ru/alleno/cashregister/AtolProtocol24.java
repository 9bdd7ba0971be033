/*
 * Drives a cash register over a Connection with a byte-level handshake protocol and hands each
 * result to native code through JNI callbacks. sendDataAsync runs one request at a time on a
 * background worker thread and queues later ones; the worker turns pseudo-commands into local
 * actions (lock dialog, pause) and passes real commands to sendCommandHandler. That handler does
 * the ENQ/ACK handshake and sends the frame built by the nested ATOL class (STX, DLE-masked body,
 * ETX, XOR checksum). receiveAnswerHandler and receiveAnswerHandlerSecondStage then wait for the
 * device's own ENQ, acknowledge its answer frame and wait for EOT. getResponse and
 * readFromInputStream rebuild frames split across reads using the shared static _answerArray and
 * _resuming state. Answers and errors reach native code through onCallbackInfo on the UI thread.
 */
package ru.alleno.cashregister;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.R;
import ru.alleno.connection.Connection;
import ru.alleno.utils.InputStreamHelper;

public class AtolProtocol24 {

    /**
     * Command code (Data[2]) of the request in progress, set by the worker before sending;
     * createAnswerArray and getResponse use it to shape the answer.
     */
    private static int _command;
    /**
     * Subcommand of a ReadRegister request as the caller gave it, so 255 stays 255 here even
     * though 19 is sent; it goes into the answer header.
     */
    private static int _subCommand;

    /**
     * Lock dialog shared by all calls; shown and dismissed by the busy and free pseudo-commands,
     * and dismissed after repeated connection failures.
     */
    private static ProgressDialog _dialog = null;
    /**
     * Requests that arrived while a worker thread was running; every access is inside a static
     * synchronized method, so the class lock guards it.
     */
    private static Queue<byte[]> _queue = new LinkedList<>();
    /**
     * While _resuming, holds the bytes of an incomplete frame received so far; after a frame
     * passes its checksum, holds its decoded payload, which getResponse hands to the callbacks.
     */
    private static int[] _answerArray = null;
    /**
     * True while a frame is incomplete, so the next read is appended to _answerArray instead of
     * being parsed as a new message.
     */
    private static boolean _resuming = false;
    /**
     * True while the worker handles one request; volatile since onCallbackInfo also clears it from
     * the UI thread.
     */
    private static volatile boolean _isBusy = false;
    /**
     * True from the start of a worker thread until nextQueued finds the queue empty; read and
     * written only under the class lock, where it decides between starting a thread and queueing.
     */
    private static boolean _workerRunning = false;
    /**
     * Counts consecutive CommunicationError or NoAnswer results starting from -1, so the fourth in
     * a row (counter 3) triggers the connection-failure handling; only touched on the UI thread.
     */
    private static int noAnswerCounter = -1;

    /**
     * Logs the values as two-digit upper-case hex separated by spaces, e.g. 2, 255 gives "02 FF ".
     */
    private static void DoLogs(String infoText, int[] data) {

        StringBuilder text = new StringBuilder();

        for (int item : data) {

            if (item < 16) {
                text.append("0");
            }

            text.append(Integer.toString(item, 16).toUpperCase());
            text.append(" ");
        }

        Log.i("agentp2_kkm", infoText + text.toString());
    }

    /**
     * Turns signed bytes into 0..255 ints, e.g. -16 becomes 240. Size -1 converts the whole array;
     * any other Size converts only the first Size bytes, as used for the filled part of a read
     * buffer.
     */
    private static int[] convertArrayFromByteToInt(byte[] InputArray, int Size) {

        int size;
        int[] OutputArray;

        if (Size == -1) {

            size = InputArray.length;
            OutputArray = new int[InputArray.length];

        } else {

            size = Size;
            OutputArray = new int[Size];
        }

        for (int i = 0; i < size; i++) {

            OutputArray[i] = InputArray[i] < 0 ? (int) (InputArray[i] + 256) : InputArray[i];
        }

        return OutputArray;
    }

    /**
     * Keeps the low eight bits of each int, so 240 becomes the byte -16; the reverse of
     * convertArrayFromByteToInt for values 0..255.
     */
    private static byte[] convertArrayFromIntToByte(int[] InputArray) {

        byte[] OutputArray = new byte[InputArray.length];

        for (int i = 0; i < InputArray.length; i++) {

            OutputArray[i] = (byte) InputArray[i];
        }

        return OutputArray;
    }

    /**
     * Builds a three-int result whose index 1 holds the error code, the slot onCallbackInfo
     * inspects to count failures; index 0 is the AnswerCode value and index 2 is zero.
     */
    private static int[] createErrorArrayFromCode(int ErrorCode) {

        int[] err = {ATOL.SpecialCommand.AnswerCode.getCode(), ErrorCode, 0
        };

        return err;
    }

    /**
     * Shapes a decoded payload for native code. For KKTState it puts LongAnswer and the command in
     * front, so payload 0, 1 gives 242, 69, 0, 1; for ReadRegister it also adds _subCommand;
     * anything else passes through unchanged.
     */
    private static int[] createAnswerArray(int[] Data) {

        int[] answer;

        if (_command == ATOL.SpecialCommand.KKTState.getCode()) {

            answer = new int[Data.length + 2];

            answer[0] = ATOL.SpecialCommand.LongAnswer.getCode();
            answer[1] = _command;
            System.arraycopy(Data, 0, answer, 2, Data.length);

        } else {

            // A ReadRegister payload whose second value equals the NoAnswer code gets no header.
            if (_command == ATOL.SpecialCommand.ReadRegister.getCode() && Data[1] != ErrorCodes.NoAnswer.getCode()) {

                answer = new int[Data.length + 3];

                answer[0] = ATOL.SpecialCommand.LongAnswer.getCode();
                answer[1] = _command;
                answer[2] = _subCommand;
                System.arraycopy(Data, 0, answer, 3, Data.length);

            } else {

                answer = Data;
            }
        }

        return answer;
    }

    /**
     * Reads one message and reports data frames and read failures itself. Returns 0 for a valid
     * frame (already delivered through the callbacks), 1 for a checksum failure, -1 for no usable
     * response, or the code of a control byte such as ACK, ENQ, EOT or NAK. An incomplete frame
     * (2) makes it read again with the same timeout until the frame completes or fails.
     */
    private static int getResponse(Activity activity, Connection connection, int DriverObjectPointer, int Timeout) {

        int result;
        boolean show = true;
        ATOL pack = new ATOL();

        try {

            result = pack.readFromInputStream(connection, Timeout);

            while (show) {

                // -1 from readFromInputStream means no connection or an unrecognized single byte
                // and is reported as ReadResponseError; a timeout instead lands in the catch below
                // and yields -1 with no callback.
                if (result == -1) {

                    onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.ReadResponseError.getCode()), DriverObjectPointer);
                    return -1;
                }

                if (result == 0) {

                    // ReadRegister answers go to onCallbackVariables as well as to onCallbackInfo.
                    if (_command == ATOL.SpecialCommand.ReadRegister.getCode()) {

                        onCallbackVariables(createAnswerArray(_answerArray), DriverObjectPointer);
                    }

                    onCallbackInfo(activity, createAnswerArray(_answerArray), DriverObjectPointer);
                    return 0;
                }

                if (result == 1) {

                    onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.CheckSumError.getCode()), DriverObjectPointer);
                    return 1;
                }

                if (result == 2) {

                    show = true;

                    // Fetches the rest of a split frame; readFromInputStream appends it to
                    // _answerArray because _resuming is set.
                    result = pack.readFromInputStream(connection, Timeout);

                } else {

                    // A control byte ends the loop and its code is returned below.
                    show = false;
                }
            }

            return result;

        } catch (InputStreamHelper.TimeoutOperationException e) {

            e.printStackTrace();
            // A frame cut off by the timeout is dropped, so the next frame starts afresh.
            _resuming = false;
        }

        return -1;
    }

    /**
     * Sends one command and, unless it is Beep, collects the answer. Each round sends ENQ up to
     * six times, waiting T1 for a reply; on ACK it sends the framed command up to eleven times,
     * waiting T3 each time. An ENQ from the device in reply to ours makes it wait T7 and start a
     * new round, up to 101 rounds. Each failure path sends EOT and reports CommunicationError or
     * BadCommand.
     */
    private static void sendCommandHandler(Activity activity, Connection connection, int[] Data, int DriverObjectPointer) {

        ATOL pack;

        int FRC = 0;
        int RC;

        SystemClock.sleep(100);

        while (FRC <= 100) {

            RC = 0;
            FRC++;

            while (RC <= 5) {

                RC++;
                pack = ATOL.createRequest(ATOL.SystemCommand.ENQ);
                pack.writeToOutputStream(connection, pack);
                pack._response = getResponse(activity, connection, DriverObjectPointer, ATOL.SystemTimings.T1.getTime());

                // A -1 reply (timeout or unreadable byte) just uses up one of the six ENQ
                // attempts.
                if (pack._response == -1) {

                    continue;
                }

                if (pack._response == ATOL.SystemCommand.ACK.getCode()) {

                    // RC is reused to count command transmissions, starting again from 0.
                    RC = 0;

                    while (RC <= 10) {

                        RC++;
                        pack = ATOL.createRequest(Data);
                        pack.writeToOutputStream(connection, pack);
                        pack._response = getResponse(activity, connection, DriverObjectPointer, ATOL.SystemTimings.T3.getTime());

                        if (pack._response != -1) {

                            // Accepts ACK, NAK, or an ENQ on any attempt but the first; any other
                            // reply, including a checksum failure or a first-attempt ENQ, makes
                            // the command go out again.
                            if (pack._response == ATOL.SystemCommand.ACK.getCode()
                                    || pack._response == ATOL.SystemCommand.ENQ.getCode() && RC != 1
                                    || pack._response == ATOL.SystemCommand.NAK.getCode()) {

                                if (pack._response == ATOL.SystemCommand.ACK.getCode()) {

                                    pack = ATOL.createRequest(ATOL.SystemCommand.EOT);
                                    pack.writeToOutputStream(connection, pack);

                                    // Data[2] is the command code; for Beep the handler returns
                                    // after EOT without reading an answer.
                                    if (Data[2] != ATOL.SpecialCommand.Beep.getCode()) {

                                        receiveAnswerHandler(activity, connection, DriverObjectPointer);
                                    }

                                    return;
                                }

                                // An ENQ after a resend is taken as the device starting its
                                // answer, so the code skips EOT and the wait for ENQ and goes
                                // straight to the stage that ACKs it.
                                if (pack._response == ATOL.SystemCommand.ENQ.getCode() && RC > 1) {

                                    if (Data[2] != ATOL.SpecialCommand.Beep.getCode()) {

                                        receiveAnswerHandlerSecondStage(activity, connection, DriverObjectPointer);
                                    }

                                    return;
                                }

                                // NAK to the command frame is final: the command is not resent.
                                if (pack._response == ATOL.SystemCommand.NAK.getCode()) {

                                    pack = ATOL.createRequest(ATOL.SystemCommand.EOT);
                                    pack.writeToOutputStream(connection, pack);

                                    onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.BadCommand.getCode()), DriverObjectPointer);
                                    return;
                                }
                            }
                        }
                    }

                    // Reached only when all eleven transmissions got no accepted reply, since each
                    // accepted reply returns above.
                    if (RC > 10) {

                        pack = ATOL.createRequest(ATOL.SystemCommand.EOT);
                        pack.writeToOutputStream(connection, pack);

                        onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.CommunicationError.getCode()), DriverObjectPointer);
                        return;
                    }

                } else {

                    // Both sides sent ENQ at once; waiting T7 and breaking out starts a new round,
                    // unless this was the sixth attempt, where RC is 6 and the check below gives
                    // up.
                    if (pack._response == ATOL.SystemCommand.ENQ.getCode()) {

                        SystemClock.sleep(ATOL.SystemTimings.T7.getTime());
                        break;

                    } else {

                        if (pack._response == ATOL.SystemCommand.NAK.getCode()) {

                            // NAK to ENQ waits T1 before the next ENQ; other replies retry at
                            // once.
                            SystemClock.sleep(ATOL.SystemTimings.T1.getTime());
                        }
                    }
                }
            }

            // RC is 6 here after six ENQ attempts without a break, or after a break on the sixth;
            // either way the exchange ends with CommunicationError.
            if (RC > 5) {

                pack = ATOL.createRequest(ATOL.SystemCommand.EOT);
                pack.writeToOutputStream(connection, pack);

                onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.CommunicationError.getCode()), DriverObjectPointer);
                return;
            }

        }

        // All 101 rounds ended with the device's ENQ.
        pack = ATOL.createRequest(ATOL.SystemCommand.EOT);
        pack.writeToOutputStream(connection, pack);

        onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.CommunicationError.getCode()), DriverObjectPointer);
    }

    /**
     * Takes over after the device sent ENQ: sends ACK and reads its answer frame with timeout T2.
     * A valid frame, already delivered by getResponse, is ACKed and EOT awaited with T4; a bad
     * checksum is NAKed and reading goes on. FRC counts these frame events, up to 10. Returns true
     * when the exchange is over, whether it succeeded or NoAnswer was reported, and false only
     * when another ENQ arrives instead, so receiveAnswerHandler keeps waiting.
     */
    private static boolean receiveAnswerHandlerSecondStage(Activity activity, Connection connection, int DriverObjectPointer) {

        ATOL pack;

        int FRC = 0;
        int RC;

        receiveLoop:
        while (FRC <= 10) {

            pack = ATOL.createRequest(ATOL.SystemCommand.ACK);
            pack.writeToOutputStream(connection, pack);

            while (FRC <= 10) {

                RC = 0;

                while (RC <= 100) {

                    RC++;
                    pack._response = getResponse(activity, connection, DriverObjectPointer, ATOL.SystemTimings.T2.getTime());

                    // getResponse may already have reported ReadResponseError for this -1;
                    // NoAnswer is reported as well.
                    if (pack._response == -1) {

                        onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.NoAnswer.getCode()), DriverObjectPointer);
                        return true;
                    }

                    if (pack._response == ATOL.SystemCommand.ENQ.getCode()) {

                        FRC++;
                        break receiveLoop;

                    } else {

                        if (pack._response == 0) {

                            pack = ATOL.createRequest(ATOL.SystemCommand.ACK);
                            pack.writeToOutputStream(connection, pack);

                            pack._response = getResponse(activity, connection, DriverObjectPointer, ATOL.SystemTimings.T4.getTime());

                            // EOT after our ACK ends the exchange normally; a timeout ends it too,
                            // with no further report, since the answer was already delivered.
                            if (pack._response == -1 || pack._response == ATOL.SystemCommand.EOT.getCode()) {

                                return true;
                            }

                            // When EOT did not come, one more read with T6 is made; unless it
                            // fails, the event is counted and reception continues with a new T2
                            // read, without another ACK.
                            pack._response = getResponse(activity, connection, DriverObjectPointer, ATOL.SystemTimings.T6.getTime());

                            if (pack._response == -1) {

                                return true;
                            }

                            FRC++;

                            if (FRC > 10) {

                                onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.NoAnswer.getCode()), DriverObjectPointer);
                                return true;

                            } else {

                                break;
                            }

                        } else {

                            if (pack._response == 1) {

                                // A frame with a bad checksum (CheckSumError already reported) is
                                // answered with NAK and counted in FRC, then reading starts over.
                                pack = ATOL.createRequest(ATOL.SystemCommand.NAK);
                                pack.writeToOutputStream(connection, pack);
                                FRC++;
                                break;
                            }
                        }
                    }
                }

                // True after 101 reads with no frame, ENQ or timeout, and also when a frame or
                // checksum failure broke out after more than ten reads in this round.
                if (RC > 10) {

                    onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.NoAnswer.getCode()), DriverObjectPointer);
                    return true;
                }
            }

            if (FRC > 10) {

                onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.NoAnswer.getCode()), DriverObjectPointer);
                return true;
            }
        }

        // Reached through the ENQ break; reports NoAnswer only if that ENQ was the eleventh
        // counted event, yet still returns false.
        if (FRC > 10) {

            onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.NoAnswer.getCode()), DriverObjectPointer);
        }

        return false;
    }

    /**
     * Waits for the device to start its answer: up to 101 reads of T5 each, skipping everything
     * but ENQ. On ENQ the second stage runs; if it returns false the wait continues here.
     */
    private static void receiveAnswerHandler(Activity activity, Connection connection, int DriverObjectPointer) {

        ATOL pack = new ATOL();
        int RC = 0;

        while (RC <= 100) {

            RC++;

            pack._response = getResponse(activity, connection, DriverObjectPointer, ATOL.SystemTimings.T5.getTime());

            // A -1 ends the wait with NoAnswer; with T5 each timed-out read can take ten seconds.
            if (pack._response == -1) {

                onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.NoAnswer.getCode()), DriverObjectPointer);
                return;
            }

            if (pack._response == ATOL.SystemCommand.ENQ.getCode() &&
                    receiveAnswerHandlerSecondStage(activity, connection, DriverObjectPointer)) {

                return;
            }
        }

        onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.NoAnswer.getCode()), DriverObjectPointer);
    }


    /**
     * Formats a positive amount with two decimals and an apostrophe between groups of three
     * digits; zero and negative amounts give "0.00". For 1234567.891, cents is 123456789, the
     * whole part 1234567 is written lowest digit first as 765'432'1 and reversed to 1'234'567,
     * giving "1'234'567.89".
     */
    public static String getCashBoxSumView(double cashBoxSum) {

        String result;

        if (cashBoxSum > 0) {

            StringBuilder beforeDotSymbols = new StringBuilder();
            int afterDotSymbols;
            int digitsInGroup = 0;
            // round to whole cents first so that e.g. 1.29 is not shown as 1.28
            long cents = Math.round(cashBoxSum * 100);
            int val = (int) (cents / 100);

            // For positive input cents % 100 is 0..99, and %02d below pads 5 to "05".
            afterDotSymbols = (int) (cents % 100);

            while (val > 0) {

                // A separator goes in before the fourth, seventh and later digits counting from
                // the right, since digits are appended lowest first and the builder is reversed
                // afterwards.
                if (digitsInGroup == 3) {
                    digitsInGroup = 0;
                    beforeDotSymbols.append("'");
                }

                digitsInGroup++;

                beforeDotSymbols.append(Integer.toString(val % 10));
                val /= 10;
            }

            beforeDotSymbols.reverse();

            result = String.format(Locale.US, "%s.%02d", beforeDotSymbols.toString(), afterDotSymbols);

        } else {

            result = "0.00";
        }

        return result;
    }

    /**
     * The context must be an Activity, since it is cast and used for UI-thread callbacks. Under
     * the class lock, either starts a worker thread for inputData or, when one is running, queues
     * inputData for it, so requests are handled one after another in arrival order.
     */
    public static synchronized void sendDataAsync(Context context, final Connection connection, final byte[] inputData,
                                     final int driverObjectPointer) {

        final Activity activity = (Activity) context;

        // Rebuilt when the owner activity differs, so the dialog belongs to the activity of the
        // latest call.
        if (_dialog == null || _dialog.getOwnerActivity() != activity) {

            _dialog = new ProgressDialog(context);
            _dialog.setOwnerActivity(activity);
            _dialog.setTitle(DictHelper.GetValueByCode(context, R.string.screenLockTitle));
            _dialog.setMessage(DictHelper.GetValueByCode(context, R.string.screenLockText));
            // Not cancelable; it goes away only through dismiss in the free pseudo-command or in
            // onCallbackInfo after repeated failures.
            _dialog.setCancelable(false);
            _dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        }

        if (!_workerRunning) {

            _workerRunning = true;
            // Set before the thread starts so the first loop pass takes inputData rather than a
            // queued item.
            _isBusy = true;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    int[] temp = null;
                    byte[] next = null;

                    // The loop repeats while nextQueued returns a request; nextQueued clears
                    // _workerRunning in the same locked step once the queue is empty.
                    do {
                        // After each pass _isBusy is false, so later passes convert the request
                        // fetched by nextQueued; the first pass skips this and uses inputData.
                        if (!_isBusy) {

                            _isBusy = true;
                            temp = convertArrayFromByteToInt(next, -1);
                        }

                        int[] Data;

                        if (temp == null) {

                            Data = convertArrayFromByteToInt(inputData, -1);

                        } else {
                            Data = temp;
                        }

                        // Without a connection the request fails with ConnectionError, and
                        // stopWorker drops all queued requests too.
                        if (connection == null || !connection.isConnected()) {

                            onCallbackInfo(activity, createErrorArrayFromCode(ErrorCodes.ConnectionError.getCode()), driverObjectPointer);
                            _isBusy = false;
                            stopWorker();
                            return;
                        }

                        // Pseudo-command [1, 244]: shows the lock dialog on the UI thread and
                        // sends nothing to the device.
                        if (Data.length == 2 && Data[0] == 1 && Data[1] == ATOL.SpecialCommand.C_IS_KKT_BUSY.getCode()) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    _dialog.show();
                                }
                            });
                            _isBusy = false;
                        }

                        // Pseudo-command [1, 243]: dismisses the dialog and reports FreeKKT (499)
                        // in the error-array shape, also without contacting the device.
                        if (Data.length == 2 && Data[0] == 1 && Data[1] == ATOL.SpecialCommand.C_IS_KKT_FREE.getCode()) {

                            _dialog.dismiss();

                            onCallbackInfo(activity, createErrorArrayFromCode(ATOL.SpecialCommand.FreeKKT.getCode()),
                                    driverObjectPointer);

                            _isBusy = false;
                        }

                        // Pause pseudo-command: Data[1] counts tens of milliseconds, so 50 sleeps
                        // 500 ms.
                        if (Data.length > 1 && Data[0] == ATOL.SpecialCommand.PAUSE.getCode()) {

                            SystemClock.sleep(Data[1] * 10);
                            _isBusy = false;
                        }

                        // Only a request not taken by the pseudo-commands above reaches the
                        // device.
                        if (_isBusy) {

                            try {

                                // Data[2] holds the command code and, for ReadRegister, Data[3]
                                // the subcommand.
                                _command = Data[2];

                                if (_command == ATOL.SpecialCommand.ReadRegister.getCode()) {

                                    if (Data[3] == ATOL.SpecialCommand.GetCheckState.getCode()) {

                                        // GetCheckState (255) is a local alias: the device is sent
                                        // 19 in its place, while _subCommand keeps 255 for the
                                        // answer header.
                                        Data[3] = 19;
                                        _subCommand = ATOL.SpecialCommand.GetCheckState.getCode();

                                    } else {

                                        _subCommand = Data[3];
                                    }
                                }

                                sendCommandHandler(activity, connection, Data, driverObjectPointer);

                            } catch (Exception e) {

                                e.printStackTrace();
                                _isBusy = false;

                            } finally {

                                // Clearing _isBusy on every path tells the next pass to fetch a
                                // queued request.
                                _isBusy = false;
                            }
                        }

                    } while ((next = nextQueued()) != null);
                }
            });

            thread.start();

        } else {

            // Runs under the class lock, as does nextQueued, so a request is not added after the
            // worker has already found the queue empty and stopped.
            _queue.add(inputData);
        }
    }

    /**
     * Takes the next request and, in the same locked step, marks the worker stopped when there is
     * none, so a concurrent sendDataAsync starts a new thread instead of queueing.
     */
    private static synchronized byte[] nextQueued() {

        byte[] next = _queue.poll();
        _workerRunning = next != null;
        return next;
    }

    /**
     * Drops pending requests and marks the worker stopped, for the exit on a missing connection.
     */
    private static synchronized void stopWorker() {

        _queue.clear();
        _workerRunning = false;
    }

    /**
     * Drops pending requests but leaves _workerRunning alone; the worker then stops when
     * nextQueued finds the queue empty.
     */
    private static synchronized void clearQueue() {

        _queue.clear();
    }

    /**
     * Runs on the UI thread: tracks consecutive communication failures, then passes the array to
     * the native callback. The fourth CommunicationError or NoAnswer in a row is rewritten in
     * place to KKTConnectionError, pending requests are dropped, the dialog is dismissed and the
     * counter restarts; any other result resets the counter to -1.
     */
    private static void onCallbackInfo(final Activity activity, final int[] data, final int driverPointer) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // LongAnswer arrays carry a command code at index 1, so they are left out here and
                // a command code equal to 240 or 245 is not counted as a failure.
                if (data.length > 1 && data[0] != ATOL.SpecialCommand.LongAnswer.getCode() &&
                        (data[1] == ErrorCodes.CommunicationError.getCode() || data[1] == ErrorCodes.NoAnswer.getCode())) {

                    noAnswerCounter++;

                    if (noAnswerCounter > 2) {

                        data[1] = ErrorCodes.KKTConnectionError.getCode();
                        clearQueue();
                        _dialog.dismiss();
                        noAnswerCounter = -1;
                        _isBusy = false;
                    }

                } else {

                    noAnswerCounter = -1;
                }

                onCallbackInfo(data, driverPointer);
            }
        });
    }

    /**
     * Native JNI method that receives ReadRegister answers as shaped by createAnswerArray, with
     * the driver pointer given to sendDataAsync.
     */
    private native static void onCallbackVariables(int[] data, int driverPointer);

    /**
     * Native JNI receiver of the answer and error arrays, called only from the UI-thread wrapper
     * above.
     */
    private native static void onCallbackInfo(int[] data, int driverPointer);

    /**
     * One outgoing message plus the frame-parsing helpers. A message is either a single control
     * byte or a command body that is DLE-masked and ETX-terminated in _outputArray; toBytes adds
     * STX and the XOR checksum. The reading methods update the outer class's _answerArray and
     * _resuming.
     */
    private static class ATOL {

        /**
         * Result of the last getResponse call for this message, in getResponse's codes; -1 until
         * set.
         */
        private int _response = -1;
        /**
         * Bytes to send before STX and checksum are added: masked body plus ETX, or one control
         * byte; the no-argument constructor leaves it null and is used only for reading.
         */
        private int[] _outputArray;

        private ATOL(int[] data) {

            _outputArray = null;

            if (data != null) {

                _outputArray = getCommand(data);
            }
        }

        private ATOL(SystemCommand systemCommand) {

            _outputArray = new int[1];
            _outputArray[0] = systemCommand.getCode();
        }

        private ATOL() {
        }

        private static ATOL createRequest(int[] data) {

            return new ATOL(data);
        }

        private static ATOL createRequest(SystemCommand systemCommand) {

            return new ATOL(systemCommand);
        }

        /**
         * Puts a DLE before each DLE or ETX value so neither can be read as the frame end, e.g. 10
         * 03 05 becomes 10 10 10 03 05.
         */
        private int[] masking(int[] data) {

            List<Integer> maskedData = new ArrayList<>();
            int[] outputData;

            for (int item : data) {

                if (item == SystemCommand.DLE.getCode() || item == SystemCommand.ETX.getCode()) {

                    maskedData.add(SystemCommand.DLE.getCode());
                }

                maskedData.add(item);
            }

            outputData = new int[maskedData.size()];

            for (int i = 0; i < maskedData.size(); i++) {

                outputData[i] = maskedData.get(i);
            }

            return outputData;
        }

        private int[] deMasking(int[] data) {

            List<Integer> demaskedData = new ArrayList<>();
            int[] outputData;

            // A DLE marks the byte after it as data: the DLE is dropped and that byte kept, so
            // 10 10 10 03 gives 10 03.
            for (int i = 0; i < data.length; i++) {

                if (data[i] == SystemCommand.DLE.getCode() && i + 1 < data.length) {

                    i++;
                }

                demaskedData.add(data[i]);
            }

            outputData = new int[demaskedData.size()];

            for (int i = 0; i < demaskedData.size(); i++) {
                outputData[i] = demaskedData.get(i);
            }

            return outputData;
        }

        /**
         * Masks the body and appends an unmasked ETX terminator, e.g. 00 10 becomes 00 10 10 03.
         */
        private int[] getCommand(int[] data) {

            int[] maskedData = masking(data);
            int[] result = new int[maskedData.length + 1];

            System.arraycopy(maskedData, 0, result, 0, maskedData.length);

            result[result.length - 1] = SystemCommand.ETX.getCode();

            return result;
        }

        // checksum is the XOR of all bytes
        private static byte calcCrc(byte[] Data) {

            byte crc = 0;

            if (Data != null) {

                // Starting from the first byte gives the same value as XOR from zero; over 00 10
                // 10 03 the result is 03.
                crc = Data[0];

                for (int i = 1; i < Data.length; i++) {

                    crc ^= Data[i];
                }
            }

            return crc;
        }

        /**
         * Produces the wire bytes: a multi-byte message becomes STX, the masked body and ETX, then
         * the checksum of everything after STX, so 00 10 10 03 gives 02 00 10 10 03 03; a single
         * control byte is sent bare and an empty array gives null.
         */
        private byte[] toBytes() {

            byte[] result;

            byte[] temp = AtolProtocol24.convertArrayFromIntToByte(_outputArray);

            if (_outputArray.length > 1) {

                int crc;

                crc = calcCrc(temp);

                result = new byte[_outputArray.length + 2];
                result[0] = (byte) SystemCommand.STX.getCode();
                System.arraycopy(temp, 0, result, 1, temp.length);
                result[result.length - 1] = (byte) crc;


            } else {

                if (_outputArray.length == 1) {

                    result = new byte[1];
                    result[0] = temp[0];

                } else {

                    result = null;
                }
            }

            return result;
        }

        private static int[] makeAnswer(int[] Data) {

            // Drops the leading STX and the trailing ETX and checksum from the frame. A
            // 7-byte frame yields 4 payload bytes.
            int[] temp = new int[Data.length - 3];

            System.arraycopy(Data, 1, temp, 0, Data.length - 3);

            return temp;
        }

        /**
         * Recomputes the XOR over everything between STX and the checksum (body plus ETX) and
         * compares it with the last byte; for 02 00 10 10 03 03 that is 03, a match.
         */
        private static boolean isCRCCorrect(int[] Data) {

            boolean isCorrect = true;

            int dataSize = Data.length - 2;

            int[] temp = new int[dataSize];
            int CRC;
            int CRC_c;

            CRC = Data[Data.length - 1];

            System.arraycopy(Data, 1, temp, 0, dataSize);

            byte tempCRC_c = calcCrc(convertArrayFromIntToByte(temp));

            // calcCrc returns a signed byte, so values above 127 come back negative and are moved
            // into 0..255 before comparing with the int checksum.
            if (tempCRC_c < 0) {

                CRC_c = tempCRC_c + 256;

            } else {

                CRC_c = tempCRC_c;
            }

            if (CRC != CRC_c) {

                isCorrect = false;
            }

            return isCorrect;
        }

        /**
         * A byte is masked when an odd run of DLEs stands before it (the STX at 0 not counted):
         * in 10 03 the ETX is data, in 10 10 03 it ends the frame.
         */
        private static boolean isMasked(int[] Data, int index) {

            int count = 0;

            for (int i = index - 1; i > 0 && Data[i] == SystemCommand.DLE.getCode(); i--) {

                count++;
            }

            return count % 2 == 1;
        }

        /**
         * Classifies a candidate frame of at least two bytes: 0 when complete with a correct
         * checksum, 1 when complete but the checksum fails, 2 when incomplete.
         */
        private int checkOutputArray(int[] Data) {

            int i = 0;

            // A frame counts as complete only if it starts with STX, has ETX before the checksum,
            // and that ETX is not masked by a DLE. Anything else is kept in _answerArray and
            // reported as 2 so the next read continues it.
            if (Data[0] != SystemCommand.STX.getCode() ||
                    Data[Data.length - 2] != SystemCommand.ETX.getCode() ||
                    isMasked(Data, Data.length - 2)) {

                _answerArray = Data;
                _resuming = true;

                i = 2;

            } else {

                // The checksum is checked on the masked bytes as received, before DLE escapes are
                // removed. Only the body between STX and ETX is de-masked, after it passes.
                if (isCRCCorrect(Data)) {

                    _answerArray = deMasking(makeAnswer(Data));
                    DoLogs("KKM: ", _answerArray);
                    _resuming = false;

                } else {

                    // A failed frame is not kept, so the next read is parsed as a new message;
                    // _answerArray keeps its earlier contents.
                    _resuming = false;
                    i = 1;
                }
            }

            return i;
        }

        /**
         * Outside a frame, a read that does not start with STX keeps only its first byte, so 06 05
         * is treated as ACK alone; inside a frame or at STX the whole read is kept.
         */
        private int[] checkInputStreamData(int[] Data) {

            int[] outputArray;

            if (_resuming || Data[0] == SystemCommand.STX.getCode()) {

                outputArray = Data;

            } else {

                outputArray = new int[1];
                outputArray[0] = Data[0];
            }

            return outputArray;
        }

        /**
         * Does nothing without a connection, and write errors are only logged, so a failed send
         * shows up to callers only as a missing or unexpected reply.
         */
        private void writeToOutputStream(Connection connection, ATOL pack) {

            try {

                if (connection == null || !connection.isConnected()) {
                    return;
                }

                OutputStream outputStream = connection.getOutputStream();

                DoLogs("Device: ", AtolProtocol24.convertArrayFromByteToInt(pack.toBytes(), -1));
                outputStream.write(pack.toBytes());
                outputStream.flush();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        /**
         * Reads up to 256 bytes within the timeout and classifies them with getResponse's codes:
         * multi-byte reads go through checkOutputArray, a lone STX starts a frame (2), a lone ACK,
         * ENQ, EOT or NAK returns its code, and any other lone byte or a missing connection gives
         * -1. The helper's TimeoutOperationException is passed up to getResponse.
         */
        private int readFromInputStream(Connection connection, int timeout) throws InputStreamHelper.TimeoutOperationException {

            int i = -1;
            int bytesRead;
            byte[] buffer;
            InputStream inputStream;
            int[] tempArray;
            int[] Data;

            if (connection == null || !connection.isConnected()) {
                return i;
            }

            buffer = new byte[256];
            inputStream = connection.getInputStream();

            bytesRead = InputStreamHelper.readByteFromStream(inputStream, timeout, buffer);
            Data = convertArrayFromByteToInt(buffer, bytesRead);
            Data = checkInputStreamData(Data);

            if (!_resuming) {

                if (Data.length > 1) {

                    i = checkOutputArray(Data);

                } else {

                    if (Data[0] == SystemCommand.STX.getCode()) {

                        _answerArray = Data;
                        _resuming = true;
                        i = 2;

                    } else {

                        SystemCommand command = null;

                        if (Data[0] == SystemCommand.ACK.getCode()) {
                            command = SystemCommand.ACK;
                        } else {
                            if (Data[0] == SystemCommand.ENQ.getCode()) {
                                command = SystemCommand.ENQ;
                            } else {
                                if (Data[0] == SystemCommand.EOT.getCode()) {
                                    command = SystemCommand.EOT;
                                } else {
                                    if (Data[0] == SystemCommand.NAK.getCode()) {
                                        command = SystemCommand.NAK;
                                    }
                                }
                            }
                        }

                        if (command != null) {
                            i = command.getCode();
                        }
                    }
                }

            } else {

                // Continuation of a split frame: the new bytes are appended to the partial one and
                // the whole is checked again, so reads 02 00 and then 10 10 03 03 form a complete
                // frame.
                tempArray = new int[Data.length + _answerArray.length];

                System.arraycopy(_answerArray, 0, tempArray, 0, _answerArray.length);
                System.arraycopy(Data, 0, tempArray, _answerArray.length, Data.length);

                i = checkOutputArray(tempArray);
            }

            return i;
        }

        /**
         * Times in milliseconds, as SystemClock.sleep takes them: T1 for the ENQ reply and NAK
         * back-off, T2 for frames in the second stage, T3 for the command's ACK, T4 for EOT, T5
         * for the device's ENQ, T6 for the extra read after a missing EOT, T7 for the back-off
         * after an ENQ clash.
         */
        private enum SystemTimings {

            T1(500),
            T2(2000),
            T3(500),
            T4(500),
            T5(10000),
            T6(500),
            T7(500),
            T8(1000);

            private int _time;

            SystemTimings(int time) {

                _time = time;
            }

            int getTime() {

                return _time;
            }
        }

        /**
         * Single-byte control codes with their ASCII values; STX, ETX and DLE frame a message,
         * while ENQ, ACK, EOT and NAK are sent and received alone.
         */
        private enum SystemCommand {

            ENQ(5),
            ACK(6),
            STX(2),
            ETX(3),
            EOT(4),
            NAK(21),
            DLE(16);

            private int _id;

            SystemCommand(int id) {

                _id = id;
            }

            int getCode() {

                return _id;
            }
        }

        /**
         * Codes with local meaning: Beep, ReadRegister and KKTState are command codes whose
         * answers get special handling; LongAnswer and AnswerCode head arrays passed to native
         * code; C_IS_KKT_FREE, C_IS_KKT_BUSY and PAUSE are pseudo-commands the worker handles
         * without the device; FreeKKT, at 499 too big for a byte, only travels in int arrays;
         * GetCheckState is replaced by 19 before sending.
         */
        private enum SpecialCommand {

            Beep(71),
            ReadRegister(145),
            KKTState(69),
            LongAnswer(242),
            FreeKKT(499),
            AnswerCode(85),
            C_IS_KKT_FREE(243),
            C_IS_KKT_BUSY(244),
            PAUSE(245),
            GetCheckState(255);

            private int _id;

            SpecialCommand(int id) {

                _id = id;
            }

            int getCode() {

                return _id;
            }
        }
    }

    /**
     * Result codes placed at index 1 of the arrays built by createErrorArrayFromCode and passed to
     * native code; KKTConnectionError replaces repeated communication failures in onCallbackInfo.
     */
    private enum ErrorCodes {

        ConnectionError(9),
        ReadResponseError(238),
        CommunicationError(240),
        CheckSumError(241),
        IndexOutOfRange(242),
        AnswerCodeError(243),
        IncorrectData(244),
        NoAnswer(245),
        BadCommand(246),
        KKTConnectionError(247);

        private int _code;

        ErrorCodes(int ErrorCode) {

            _code = ErrorCode;
        }

        public int getCode() {

            return _code;
        }
    }
}
