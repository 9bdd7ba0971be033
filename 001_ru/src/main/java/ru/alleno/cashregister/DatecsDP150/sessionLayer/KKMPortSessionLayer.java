/*
 * Frames each command with four length digits and a sequence byte, queues it, and sends it on one
 * background thread through the transport layer, with up to three attempts per command. Usable
 * answers go to the registered presentation callback, and exhausted attempts go to its error
 * callback. The queue and busy flag are static, so one worker drains commands from all instances
 * in arrival order. An answer carrying the error marker empties that queue. registerCallBack must
 * run before the first send, because the worker calls the callback directly.
 */
package ru.alleno.cashregister.DatecsDP150.sessionLayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.LinkedList;
import java.util.Queue;

import ru.alleno.FileSystem.DictHelper;
import ru.alleno.agentp2.R;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.PresentationCallback;
import ru.alleno.cashregister.DatecsDP150.transportLayer.KKMPortTransportLayer;
import ru.alleno.cashregister.DatecsDP150.transportLayer.TransportLayer;
import ru.alleno.cashregister.DatecsDP150.utils.CashregisterUtils;
import ru.alleno.connection.Connection;
import ru.alleno.utils.Logging.FLog;

public class KKMPortSessionLayer implements SessionLayer {
    static private final String TAG = "KKM SessionLayer";

    private PresentationCallback presentationCallback;

    static private ProgressDialog _dialog = null;
    /**
     * Attempts per command; after this many transmit/receive rounds without a usable packet, the
     * command is reported as an error and the worker moves on.
     */
    private int TRY_KKM_SEND = 3;
    /**
     * Shared by every instance and guarded by its own monitor, together with _isBusy, which is
     * true only while a worker thread is draining it.
     */
    static private Queue<byte[]> commandsQueue = new LinkedList<>();
    private static boolean _isBusy = false;
    private byte seq = 31;

    TransportLayer transport;

    public KKMPortSessionLayer(Connection connection){
        transport = new KKMPortTransportLayer(connection);
    }

    @Override
    public void registerCallBack(PresentationCallback Object){
        presentationCallback = Object;
    }

    /**
     * Pre-increments from 31, so values run 0x20 through 0xFF as bytes; after 0xFF the next call
     * resets and returns 0x20 again. The answer must echo this byte at its index 4 to be accepted.
     */
    private byte nextSEQ() {
        if (seq == (byte) 0xFF) {
            seq = 31;
        }
        seq++;
        return this.seq;
    }
    private byte getSEQ() {
        return this.seq;
    }

    @Override
    public int createSession(Connection connection){
        return 0;
    }

    @Override
    public int exchange(int[] Data){
        return 0;
    }

    @Override
    public int closeSession(){
        return 0;
    }

    static private int[] createAnswerArray(int[] Data, int Command, int SubCommand){
        return null;
    }

    @Override
    public void sendDataAsync(final Context context, final Connection connection, byte[] inputData, final long driverObjectPointer) {
        // The length counts the payload plus 6 header bytes, offset by 32. For a 4-byte input, len
        // = 4 + 32 + 6 = 42 = 0x002A, giving digits 0x30 0x30 0x32 0x3A. Once the transport adds a
        // preamble, 42 - 32 = 10 is its postamble index.
        byte[] outputData = new byte[inputData.length + 4 + 1];// data + len + seq
        int len = inputData.length + 32 + 6;
        outputData[0] = (byte) (0x30 | (len >> 12) & 0x0F);
        outputData[1] = (byte) (0x30 | (len >> 8) & 0x0F);
        outputData[2] = (byte) (0x30 | (len >> 4) & 0x0F);
        outputData[3] = (byte) (0x30 | (len >> 0) & 0x0F);
        // SEQ - порядковый номер пакета
        outputData[4] = nextSEQ();

        System.arraycopy(inputData, 0, outputData, 5, inputData.length);

        final Activity activity = (Activity) context;
        if (_dialog == null) {
            _dialog = new ProgressDialog(context);
            _dialog.setTitle(DictHelper.GetStringByResId(context, R.string.screenLockTitle));
            _dialog.setMessage(DictHelper.GetStringByResId(context, R.string.screenLockText));
            _dialog.setCancelable(false);
            _dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
        // Only one sender thread runs at a time. Later calls just enqueue, and the running thread
        // drains them in FIFO order. The busy flag and the queue are guarded by the queue lock.
        synchronized (commandsQueue) {
        // A thread starts only when no worker is running; otherwise the command is just queued and
        // the running worker picks it up before queueDrained lets it exit.
        if (!_isBusy) {
            _isBusy = true;
            commandsQueue.add(outputData);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    do {
                        byte[] command;
                        synchronized (commandsQueue) {
                            command = commandsQueue.poll();
                        }

                        // Each attempt resends the same framed bytes with an unchanged SEQ. An
                        // empty packet covers timeouts, NAKs, framing errors and SEQ mismatches
                        // alike. Callbacks run on this worker thread.
                        for (int i = 1; i <= TRY_KKM_SEND; i++) {
                            transport.transmit(command);
                            byte[] answer = transport.receive();
                            CashregisterUtils.DoLogs(answer,"KKM__in <<");
                            byte[] packet = sessionLayerParse(command, answer);

                            if (packet.length > 0) {
                                presentationCallback.callingBack(packet, driverObjectPointer);
                                break;
                            } else if (i == TRY_KKM_SEND) {
                                presentationCallback.errorCallingBack("KKM connection error (Exceeded the number of attempts to send a command)", driverObjectPointer);
                                break;
                            } else {
                                FLog.INSTANCE.w(TAG, "KKM Session Layer => Retry "+ i);
                            }
                        }
                    } while (!queueDrained());

                    // queueDrained resets the busy flag under the queue lock once the queue is empty.
                }
            });

            thread.start();
        } else {
            commandsQueue.add(outputData);
        }
        }
    }

    /**
     * Checking emptiness and clearing the busy flag under one lock means a sender that enqueues
     * after this returns true sees _isBusy false and starts a new worker.
     */
    private static boolean queueDrained() {
        synchronized (commandsQueue) {
            if (commandsQueue.isEmpty()) {
                _isBusy = false;
                return true;
            }
            return false;
        }
    }

    /**
     * Returns the answer without its first 5 bytes and its last byte. It returns an empty array
     * for answers of 9 bytes or fewer, or when the SEQ does not match.
     */
    private byte[] sessionLayerParse(byte[] command, byte[] answer) {
        byte[] packet = new byte[0];
        // Covers empty answers and the two-byte SYN NAK reply from the transport; both leave the
        // packet empty and cause a retry.
        if(answer.length == 0 || answer.length <=9 ){

        }
        else {
            // The error marker at index 9 drops every waiting command, but the current answer is
            // still delivered if its SEQ matches.
            if (!checkError(answer)) {
                synchronized (commandsQueue) {
                    commandsQueue.clear();
                }

            }
            if (sessionLayerCheck(command, answer)) {
                // For a 12-byte answer this copies indices 5 through 10, six bytes.
                packet = new byte[answer.length - 6];
                System.arraycopy(answer, 5, packet, 0, answer.length - 6);
            }
        }
        return packet;
    }

    private boolean sessionLayerCheck(byte[] request, byte[] answer){
        // Index 4 is the SEQ in both arrays, since the transport strips the answer's preamble.
        if(answer[4] != request[4]){
            return false;
        } else {
            return true;
        }
    }
    /**
     * Needs at least 10 bytes, and callers only pass answers longer than 9 bytes.
     */
    private boolean checkError(byte[] answer){
        if(answer[9] != (byte)0x2d){
            return true;
        } else {
            FLog.INSTANCE.e(TAG, "KKM ERROR <" + Integer.toString(answer[9], 16).toUpperCase()+ " !!!");
            return false;
        }
    }

    private static void onCallbackInfo(final Activity activity, final int[] data,
                                       final long driverPointer) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FLog.INSTANCE.i(TAG, "KKM Session Layer => onCallbackInfo");
            }
        }); // runOnUiThread
    }

    private static native void onCallbackVariables(int[] data, long driverPointer);
    private static native void onCallbackInfo(int[] data, long driverPointer);
}
