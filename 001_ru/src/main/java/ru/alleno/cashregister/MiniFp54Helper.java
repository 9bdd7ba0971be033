/*
 * Sends a command to a cash register over a Connection on a new background thread and hands the
 * outcome to native code through onSuccess or onError, both posted to the UI thread. sendDataAsync
 * wraps the command in a Req frame, writes it with its checksum and reads replies through
 * getResponse and Pack.readFromInputStream. It gathers Ack2 parts, asking for each following part
 * with a Next frame, until an Ack0, Nac0 or Nac1 frame ends the exchange. Pack fixes the frame
 * layout: id byte, size byte, a zero byte, the data, then a 16-bit checksum with its low byte
 * first.
 */
package ru.alleno.cashregister;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Formatter;

import ru.alleno.connection.Connection;
import ru.alleno.utils.ByteArrayHelper;
import ru.alleno.utils.InputStreamHelper;

public class MiniFp54Helper
{
    //region Private native methods
    private static native void onSuccess(byte[] result, int driverObjectPointer);

    /**
     * Receives either a MiniFp54ErrorCode value for failures on this side or the raw code taken
     * from a Nac reply.
     */
    private static native void onError(int errorCode, int driverObjectPointer);
    //endregion

    //region Private methods
    /**
     * Send pack to cash register
     *
     * @param connection The connection whose output stream is written
     * @param pack The pack to send
     */
    private static void writeToOutputStream(Connection connection, Pack pack) {
        // An IOException is only printed, so sendDataAsync goes on to read a reply. A failed write
        // therefore shows up only through the read that follows.
        try{
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(pack.toBytes());
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Sends command in UI-thread as successful execution result
     *
     * @param activity Reference to Activity for control execution in UI-thread
     * @param result The byte[] result data
     * @param driverObjectPointer A pointer to DriverObject which executed command
     */
    private static void onSuccess(Activity activity, final byte[] result, final int driverObjectPointer) {
        // Runs the native callback on the UI thread, never on the worker thread that did the
        // exchange.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSuccess(result, driverObjectPointer);
            }
        });
    }

    /**
     * Sends command in UI-thread as error with errorNumber
     *
     * @param activity Reference to Activity for control execution in UI-thread
     * @param errorNumber The error number
     * @param driverObjectPointer A pointer to DriverObject which executed command
     */
    private static void onError(Activity activity, final int errorNumber, final int driverObjectPointer) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onError(errorNumber, driverObjectPointer);
            }
        });
    }

    /**
     * Method for sending data to cash register and return answer by driverObject
     * 1. Wrap data as pack, calc crc and send to device
     * 2. Waits response from CashRegister if its impossible call onError-function
     * 3. Try to send NEXT-pack (next data in response) the until response will not NAC or ACK0
     * 4. Return response to driverObject by onSuccess-function
     */
    public static void sendDataAsync(final Context context, final Connection connection, final byte[] data, final int driverObjectPointer){
        // The cast throws on the caller's thread, before any thread starts, if context is not an
        // Activity.
        final Activity activity = (Activity)context;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This check runs inside the worker, so even a missing connection is reported
                // later on the UI thread.
                if(connection == null || !connection.isConnected()){
                    onError(activity, MiniFp54ErrorCode.ConnectionError.getCode(), driverObjectPointer);
                    return;
                }
                Pack request = Pack.createRequest(data);
                writeToOutputStream(connection, request);
                Pack response = null;
                try{
                    response = getResponse(connection.getInputStream());
                }catch (Pack.CheckSumException e){
                    onError(activity, MiniFp54ErrorCode.CheckSumError.getCode(), driverObjectPointer);
                    e.printStackTrace();
                    return;
                }
                catch (Pack.ReadingDataException e){
                    onError(activity, MiniFp54ErrorCode.ReadResponseError.getCode(), driverObjectPointer);
                    e.printStackTrace();
                    return;
                }
                catch (InputStreamHelper.TimeoutOperationException e){
                    onError(activity, MiniFp54ErrorCode.TimeoutReading.getCode(), driverObjectPointer);
                    e.printStackTrace();
                    return;
                }
                // Starts empty, so an Ack0 with no Ack2 before it yields exactly the Ack0 data.
                byte[] result = new byte[0];
                // Any frame other than Ack0, Nac0 or Nac1 keeps the loop going. An Ack1 appends
                // nothing and sends nothing; the loop waits and reads again.
                while (response.Id != Pack.PackId.Ack0 && response.Id != Pack.PackId.Nac0 && response.Id != Pack.PackId.Nac1){
                    // Ack2 carries one part of a longer answer, the first reply included. Each part
                    // is appended and then a Next frame asks for the following part.
                    if(response.Id == Pack.PackId.Ack2){
                        result = ByteArrayHelper.concat(result, response.Data);
                        Pack next = Pack.createNext();
                        writeToOutputStream(connection, next);
                        // With the 500 ms wait below, each Ack2 part costs at least 1.5 s before
                        // the next read.
                        SystemClock.sleep(1000);
                    }
                    SystemClock.sleep(500);
                    try{
                        response = getResponse(connection.getInputStream());
                    }catch (Pack.CheckSumException e){
                        onError(activity, MiniFp54ErrorCode.CheckSumError.getCode(), driverObjectPointer);
                        e.printStackTrace();
                        return;
                    }
                    catch (Pack.ReadingDataException e){
                        onError(activity, MiniFp54ErrorCode.ReadResponseError.getCode(), driverObjectPointer);
                        e.printStackTrace();
                        return;
                    }
                    catch (InputStreamHelper.TimeoutOperationException e){
                        onError(activity, MiniFp54ErrorCode.TimeoutReading.getCode(), driverObjectPointer);
                        e.printStackTrace();
                        return;
                    }
                }
                // The Ack0 data is appended last. For example, Ack2 parts of 10 and 5 bytes plus
                // an Ack0 of 2 bytes deliver 17 bytes.
                if(response.Id == Pack.PackId.Ack0){
                    result = ByteArrayHelper.concat(result, response.Data);
                    onSuccess(activity, result, driverObjectPointer);
                }else{
                    result = response.Data;
                    int errCode = 0x0;
                    // A Nac1 carries a two-byte code at data[2..3] and a Nac0 a one-byte code at
                    // data[2]. Shorter data is reported as ReadResponseError instead.
                    int minLength = response.Id == Pack.PackId.Nac1 ? 4 : 3;
                    if(result == null || result.length < minLength){
                        onError(activity, MiniFp54ErrorCode.ReadResponseError.getCode(), driverObjectPointer);
                        return;
                    }
                    // Nac1 is little-endian: data[2]=0x01, data[3]=0x01 give 0x0101 = 257
                    // (IllegalFunctionCall). For a Nac0, data[2]=0x0F gives 15 (PaymasterError).
                    // Data bytes 0 and 1 are not used.
                    errCode = response.Id == Pack.PackId.Nac1
                            ? (result[3] & 0xff) << 8 | result[2] & 0xff
                            : result[2] & 0xff;
                    onError(activity, errCode, driverObjectPointer);
                }
            }
        });
        thread.start();
    }

    /**
     * The 3000 ms timeout is applied to each single byte read, not to the whole frame.
     */
    private static Pack getResponse(InputStream inputStream) throws Pack.CheckSumException, Pack.ReadingDataException, InputStreamHelper.TimeoutOperationException {
        Pack response = Pack.readFromInputStream(inputStream, 3000);
        if(response == null){
            throw new Pack.ReadingDataException();
        }
        return response;
    }

    private static byte[] getAnswer(Connection connection){
        InputStream is = connection.getInputStream();
        byte tmp;
        try{
            tmp = (byte)is.read();
        }catch (IOException e){
            e.printStackTrace();
        }
        return new byte[0];
    }
    //endregion

    private static class Pack
    {
        //region Public Data

        public final int Size;
        public final PackId Id;
        /**
         * A copy of exactly Size payload bytes, or null for a frame built without data, such as
         * Next.
         */
        public final byte[] Data;

        /**
         * Each value is the first byte of a frame. This code sends Req and Next, and
         * readFromInputStream tells apart only Ack0, Ack1, Ack2 and Nac0.
         */
        public enum PackId {
            Req(0x1b), Can(0x18), Next(0x0c), Rep(0x05), Ack0(0x06), Ack1(0x16), Ack2(0x1d), Nac0(0x15), Nac1(0x04);
            private int _id;
            PackId(int id){
                this._id = id;
            }
            /**
             * Every id is below 0x80, so the narrowed byte stays positive and compares equal to
             * the signed byte read from the stream.
             */
            byte getCode(){
                return (byte)this._id;
            }
        }
        //endregion

        //region Private Data
        private byte[] _bytes;
        //endregion

        //region Public methods
        public byte[] toBytes() {
            // Appends the checksum after the frame, low byte first. For example, a Next frame's 3
            // bytes become 5 on the wire.
            byte[] result = new byte[_bytes.length + 2];
            int crc = crc();
            System.arraycopy(_bytes, 0, result, 0, _bytes.length);
            result[result.length - 2] = (byte)(crc & 0xff);
            result[result.length - 1] = (byte)((crc & 0xff00) >> 8);
            return result;
        }
        //endregion

        //region Helper methods
        public int crc() {
            // Covers the three header bytes and the data, but not the checksum bytes.
            return calcCrc(_bytes);
        }

        /**
         * Reads a pack from the stream and verifies its checksum
         */
        public static Pack readFromInputStream(InputStream inputStream, int timeout) throws CheckSumException, InputStreamHelper.TimeoutOperationException {
            PackId id;
            // Any byte that matches none of the four ids, including a real Nac1, is taken as Nac1,
            // so an unknown id ends the exchange as an error.
            byte b = (byte)InputStreamHelper.readByteFromStream(inputStream, timeout);
            if (b == PackId.Ack0.getCode()) { id = PackId.Ack0; }
            else if (b == PackId.Ack1.getCode()) { id = PackId.Ack1; }
            else if (b == PackId.Ack2.getCode()) { id = PackId.Ack2; }
            else if (b == PackId.Nac0.getCode()) { id = PackId.Nac0; }
            else { id = PackId.Nac1; }

            // The size is one byte, so 0 to 255 data bytes. The third header byte is read and
            // dropped; the constructor rebuilds it as 0, so a nonzero value from the device makes
            // the checksum check fail.
            int size = InputStreamHelper.readByteFromStream(inputStream, timeout);
            InputStreamHelper.readByteFromStream(inputStream, timeout);
            byte[] data = new byte[size];
            for(int i = 0; i<size; i++){
                data[i] = (byte)InputStreamHelper.readByteFromStream(inputStream, timeout);
            }

            // The Pack is built before the checksum is read because crc() needs the rebuilt
            // _bytes.
            Pack pack = new Pack(id, size, data);

            int crc1 = InputStreamHelper.readByteFromStream(inputStream, timeout) & 0xff;
            int crc2 = InputStreamHelper.readByteFromStream(inputStream, timeout) & 0xff;
            // Low byte first, the same order toBytes writes.
            int crc = (crc2 << 8) | crc1;
            if(crc != pack.crc()){
                throw new CheckSumException();
            }
            return pack;
        }

        /**
         * Starts at 0, so null or empty data gives 0, and the result stays within 16 bits. Example
         * for the single byte 0x01: x=0x01, t=(0x01^0x10)&0xff=0x11, crc=0x1100^0x88^0x01=0x1189.
         */
        private static int calcCrc(byte[] data) {
            int crc = 0;

            if (data != null)
                for (int i = 0; i < data.length; i++) {
                    int x = crc ^ ((int)data[i] & 0x00ff);
                    int t = (x ^ (x << 4)) & 0x00ff;
                    crc = (x >>> 8) ^ (t << 8) ^ (t << 3) ^ (t >>> 4);
                }

            return crc;
        }

        /**
         * Lays out _bytes as [id, size & 0xff, 0, data...], which is what both toBytes and the
         * checksum check of a received frame rely on.
         */
        private Pack(PackId id, int size, byte[] data) {
            this.Id = id;
            this.Size = size;
            // The copy uses size, not data.length, so data must hold at least size bytes.
            this.Data = data == null ? null : new byte[size];
            if(data != null)
                System.arraycopy(data, 0, this.Data, 0, this.Size);

            this._bytes = new byte[this.Size + 3];

            this._bytes[0] = this.Id.getCode();
            // Fixed at zero both in sent frames and in received frames rebuilt for the checksum.
            this._bytes[2] = 0;
            this._bytes[1] = (byte)(this.Size & 0xff);
            if(data != null)
                System.arraycopy(Data, 0, this._bytes, 3, Data.length);
        }
        //endregion

        //region Public Static methods
        public static Pack createRequest(byte[] command){
            // command must not be null, since its length becomes the frame size.
            return new Pack(PackId.Req, command.length, command);
        }

        public static Pack createNext(){
            // A Next frame has no data: the header is 0x0c, 0, 0, followed by the checksum.
            return new Pack(PackId.Next, 0, null);
        }
        //endregion

        public static class CheckSumException extends Exception {
            /**
             * sendDataAsync turns this into CheckSumError (2000).
             */
            CheckSumException(){
                super("Check sum error");
            }
        }

        /**
         * Thrown by getResponse when no frame is returned; sendDataAsync turns it into
         * ReadResponseError (2001).
         */
        public static class ReadingDataException extends Exception {}
    }

    /**
     * Logs each byte as two hex digits in brackets at verbose level with the tag "debug". For
     * example, {0x1b, (byte)0xff} logs "bytes[1b][ff]", because Formatter prints a negative Byte
     * as unsigned. Null logs nothing.
     */
    public static void LogBytes(byte[] bytes){
        if(bytes != null){
            Formatter formatter = new Formatter();
            for (byte b:bytes) {
                formatter.format("[%02x]",b);
            }
            String sDebug = "bytes";
            sDebug += formatter;
            Log.v("debug", sDebug);
        }
    }
}
