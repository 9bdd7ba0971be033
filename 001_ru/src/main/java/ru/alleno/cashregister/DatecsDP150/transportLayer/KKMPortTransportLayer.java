/*
 * Wraps outgoing session frames in a preamble, postamble, four-digit checksum and terminator, and
 * writes them to the connection. Receive reads until a complete answer frame arrives or ten
 * seconds pass, then validates and unwraps it. Both directions rely on the length field: its value
 * minus 32 is the postamble index and also the number of checksummed bytes after the preamble.
 * Timeouts, parse errors and failed checks end in an empty array instead of an exception. A SYN
 * followed by NAK comes back as just those two bytes.
 */
package ru.alleno.cashregister.DatecsDP150.transportLayer;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.alleno.cashregister.DatecsDP150.PackerConstants;
import ru.alleno.cashregister.DatecsDP150.transportLayer.Exceptions.BCCKkmException;
import ru.alleno.cashregister.DatecsDP150.transportLayer.Exceptions.PostambleKkmException;
import ru.alleno.cashregister.DatecsDP150.transportLayer.Exceptions.PreambleKkmException;
import ru.alleno.cashregister.DatecsDP150.transportLayer.Exceptions.TerminatorKkmException;
import ru.alleno.cashregister.DatecsDP150.transportLayer.Exceptions.TransportKkmException;
import ru.alleno.cashregister.DatecsDP150.utils.CashregisterUtils;
import ru.alleno.connection.Connection;
import ru.alleno.utils.InputStreamHelper;
import ru.alleno.utils.Logging.FLog;

public class KKMPortTransportLayer implements TransportLayer {
    private static final String TAG = "KKM Transport";

    private Connection connection;
    /**
     * In milliseconds; bounds both the whole receive loop and each single stream read.
     */
    private final int ANSWER_TIMEOUT = 10 * 1000;
    /**
     * Holds the last result of receive; every path through receive overwrites it before returning.
     */
    byte[] answer = new byte[0];

    public KKMPortTransportLayer(Connection connection) {
        this.connection = connection;
    }

    /***
     * Записывает данные в поток вывода
     * @param inputData данные
     */
    @Override
    public void transmit(byte[] inputData) {
        // For a 9-byte session frame the packet is 16 bytes: preamble at 0, frame at 1 to 9,
        // postamble at 10, checksum at 11 to 14, terminator at 15.
        byte[] transmitPacket = transportLevelPackager(inputData);
        datecsPacketLog(transmitPacket, "Host send -> ");
        writeToOutputStream(transmitPacket);
    }

    /**
     * Читает данные из потока ввода
     * @return данные
     */
    @Override
    public byte[] receive() {
        byte[] InputStreamData;
        byte[] pendingData = new byte[0];
        List<byte[]> answersList = new ArrayList<>();
        long initialTime = SystemClock.elapsedRealtime();
        // Ends once at least one frame is extracted or the deadline passes. A null read, from a
        // connection that was not open, just loops again.
        while ((answersList.size() == 0) && (initialTime + ANSWER_TIMEOUT > SystemClock.elapsedRealtime())) {
            try {
                InputStreamData = readFromInputStream();
                // Rebuilds a frame split across reads by prepending the bytes kept from the
                // previous read, which ended inside an open frame.
                if (InputStreamData != null && hasOpenFrame(pendingData)) {
                    InputStreamData = joinData(pendingData, InputStreamData);
                }
                answersList = getAnswers(InputStreamData);
                // If this buffer ends after a preamble with no terminator, keep it all and discard
                // its frames so the next read can complete them.
                if (InputStreamData != null && hasOpenFrame(InputStreamData)) {
                    pendingData = InputStreamData;
                    answersList.clear();
                }
            } catch (Exception e) {
                FLog.INSTANCE.e(TAG, "getAnswers error: " + e);
                answer = new byte[0];
                break;
            }
        }

        if(answersList.size() > 0) {
            // Frames from one read are concatenated in arrival order, so the unpacker sees them as
            // one packet.
            byte[] transportAnswer = mergeAnswers(answersList);
            datecsPacketLog(transportAnswer, "KKM answer packet <- ");
            byte[] reciveData = transportLevelUnpackager(transportAnswer);
            if (reciveData.length != 0) {
                answer = new byte[reciveData.length];
                System.arraycopy(reciveData, 0, answer, 0, reciveData.length);
            } else {
                answer = new byte[0];
            }
        } else {
            FLog.INSTANCE.i(TAG, "TransportLevel: Answers = NULL");
            answer = new byte[0];
        }

        return answer;
    }

    /**
     * True only when the last PREAMBLE comes after the last TERMINATOR: [PRE, x, TERM, PRE, y] is
     * open, [PRE, x, TERM] is not, and an empty array is closed.
     */
    private boolean hasOpenFrame(byte[] data) {
        boolean open = false;
        for (byte b : data) {
            if (b == PackerConstants.PacketCodes.PREAMBLE.getCode()) {
                open = true;
            } else if (b == PackerConstants.PacketCodes.TERMINATOR.getCode()) {
                open = false;
            }
        }
        return open;
    }

    private byte[] joinData(byte[] first, byte[] second) {
        byte[] joined = new byte[first.length + second.length];
        System.arraycopy(first, 0, joined, 0, first.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    private byte[] mergeAnswers(List<byte[]> answersList) {
        byte[] answer;
        int len = 0;
        for(byte[] answerElement : answersList){
            CashregisterUtils.DoLogs(answerElement,"KKM answerList [] ");
            len += answerElement.length;
        }
        answer = new byte[len];
        len = 0;
        for(byte[] answerElement : answersList){
            System.arraycopy(answerElement, 0, answer, len, answerElement.length);
            len += answerElement.length;
        }
        return answer;
    }

    /**
     * Returns an empty list for null input or a lone SYN, and a single two-byte entry for SYN then
     * NAK at the start. Otherwise it returns one entry per PREAMBLE, holding it and the bytes up
     * to, but not including, the next TERMINATOR or the buffer end. Bytes outside frames are
     * skipped.
     */
    private List<byte[]> getAnswers(byte[] InputStreamData) {
        List<byte[]> answers = new ArrayList<>();
        List<Byte> answer = new ArrayList<>();
        if(InputStreamData != null) {
            for (int i = 0; i < InputStreamData.length; i++) {
                if (InputStreamData[0] == PackerConstants.PacketCodes.SYN.getCode() && InputStreamData.length == 1) {
                    break;
                }
                if (InputStreamData[0] == PackerConstants.PacketCodes.SYN.getCode() && InputStreamData[1] == PackerConstants.PacketCodes.NAK.getCode()) {
                    FLog.INSTANCE.i(TAG, "getAnswers: Recive NAK! BCC is incorrect. Try again");
                    byte[] answerArray = new byte[]{InputStreamData[0], InputStreamData[1]};
                    answers.add(answerArray);
                    break;
                }
                if (InputStreamData[i] == PackerConstants.PacketCodes.PREAMBLE.getCode()) {
                    answer.add(InputStreamData[i]);
                    i++;
                    while (i < InputStreamData.length && InputStreamData[i] != PackerConstants.PacketCodes.TERMINATOR.getCode()) {
                        answer.add(InputStreamData[i]);
                        i++;
                    }
                    byte[] answerArray = new byte[answer.size()];
                    for (int j = 0; j < answer.size(); j++) {
                        answerArray[j] = answer.get(j);
                    }
                    answers.add(answerArray);
                    answer.clear();
                    i--;
                }
            }
            return answers;
        } else return answers;
    }

    /**
     * Записывает данные в поток вывода
     */
    private void writeToOutputStream(byte[] outputData){
        // Connect failures are only printed. The write is then skipped because isConnected is
        // false, and the caller sees it only as an empty receive.
        if(!connection.isConnected()) {
            try {
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if(connection != null && connection.isConnected()) {
                OutputStream output = connection.getOutputStream();
                output.write(outputData);
                output.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Читает данные из потока ввода
     * @return данные
     */
    private byte[] readFromInputStream() throws TransportKkmException {
        // Returns null when the connection was not open (it tries to connect without reading), an
        // empty array when nothing arrived, or up to 256 bytes from one read.
        byte[] inputData = null;
        int size;
        if(!connection.isConnected()) {
            try {
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            byte[] buffer = new byte[256];
            InputStream input = connection.getInputStream();

            try {
                size = InputStreamHelper.readByteFromStream(input, ANSWER_TIMEOUT, buffer);
            } catch (InputStreamHelper.TimeoutOperationException e) {
                e.printStackTrace();
                // Turned into a checked exception so receive stops waiting at once.
                throw new TransportKkmException("KKM connection timeout()");
            }
            inputData = new byte[0];
            if (size > 0) {
                inputData = new byte[size];
                System.arraycopy(buffer, 0, inputData, 0, size);
            }
            // Single bytes and buffers starting with SYN are not logged.
            if (size > 1 && inputData[0] != PackerConstants.PacketCodes.SYN.getCode()) {
                CashregisterUtils.DoLogs(inputData,"<- KKT ");
            }

        }
        return inputData;
    }

    /**
     * The checksum covers the payload plus the postamble but not the preamble, the same span
     * checkBCC recomputes on answers.
     */
    private byte[] transportLevelPackager(byte[] inputData) {
        byte[] tempForBCC;
        byte[] outputData;
        outputData = new byte[inputData.length + 7];
        outputData[0] = PackerConstants.PacketCodes.PREAMBLE.getCode();// Преамбула
        System.arraycopy(inputData, 0, outputData, 1, inputData.length);
        outputData[inputData.length + 1] = PackerConstants.PacketCodes.POSTAMBLE.getCode();
        tempForBCC = new byte[inputData.length + 1];
        System.arraycopy(outputData, 1, tempForBCC, 0, inputData.length);
        tempForBCC[inputData.length] = PackerConstants.PacketCodes.POSTAMBLE.getCode();
        System.arraycopy(calcBCC(tempForBCC), 0, outputData, inputData.length + 2, 4);
        outputData[inputData.length + 6] = PackerConstants.PacketCodes.TERMINATOR.getCode();
        return outputData;
    }

    private byte[] transportLevelUnpackager(byte[] data) {
        byte[] outputData;
        try {
            // A NAK is passed up as two bytes, which the session layer treats as too short and
            // retries. An index error from a short buffer is caught below and gives an empty
            // result.
            if (data[0] == PackerConstants.PacketCodes.SYN.getCode() && data[1] == PackerConstants.PacketCodes.NAK.getCode()) {
                FLog.INSTANCE.i(TAG, "getAnswers: Recive NAK! BCC is incorrect. Try again");
                outputData = new byte[]{PackerConstants.PacketCodes.SYN.getCode(), PackerConstants.PacketCodes.NAK.getCode()};
            } else {
                chekPreamble(data);
                chekPostamble(data);
                checkBCC(data);
                chekTerminator(data);
                // Returns the bytes after the preamble up to and including the postamble, so the
                // session layer drops the last byte.
                outputData = getDatecsPacketData(data);
            }
        } catch (Exception e) {
            FLog.INSTANCE.e(TAG, "KKM Exception TransportLevelUnpackager: " + e);
            outputData = new byte[0];
        }
        return outputData;
    }

    private void chekPreamble(byte[] data) throws PreambleKkmException {
        if (data[0] != PackerConstants.PacketCodes.PREAMBLE.getCode()) {
            throw new PreambleKkmException(data[0]);
        }
    }

    private void chekPostamble(byte[] data) throws PostambleKkmException {
        int len = getDatecsPacketDataLen(data);
        if (data[len] != PackerConstants.PacketCodes.POSTAMBLE.getCode()) {
            throw new PostambleKkmException(data[len]);
        }
    }

    private void chekTerminator(byte[] data) throws TerminatorKkmException {
        int len = getDatecsPacketDataLen(data);
        if (data[len + 4] == PackerConstants.PacketCodes.TERMINATOR.getCode()) {
            throw new TerminatorKkmException(data[len + 5]);
        }
    }

    /**
     * Reads four digits, each 0x30 plus a nibble, from indices 1 to 4 and subtracts 32. Digits
     * 0x30 0x30 0x32 0x3A give 0x2A = 42, so the result is 10, the postamble index.
     */
    private int getDatecsPacketDataLen(byte [] data) {
        int len = 0;
        len |= ((data[1] & 0x0F) << 12);
        len |= ((data[2] & 0x0F) << 8);
        len |= ((data[3] & 0x0F) << 4);
        len |= ((data[4] & 0x0F));
        return len -= 32;
    }

    private byte getDatecsPacketCmd(byte[] data)
    {
        byte cmd = 0;
        cmd |= ((data[6] & 0x0F) << 12);
        cmd |= ((data[7] & 0x0F) << 8);
        cmd |= ((data[8] & 0x0F) << 4);
        cmd |= ((data[9] & 0x0F));
        return cmd;
    }

    /**
     * Copies len bytes after the preamble; with len 10 that is indices 1 to 10.
     */
    private byte[] getDatecsPacketData(byte[] data)
    {
        int len = getDatecsPacketDataLen(data);
        byte[] outputData = new byte[len];
        System.arraycopy(data, 1, outputData, 0, len);
        return outputData;
    }

    /**
     * Decodes a packet for the log: preamble, length, SEQ at 5, command digits at 6 to 9, data
     * from 10, then the postamble or separator after the data. Each field is printed only when the
     * array is long enough to hold it.
     */
    public void datecsPacketLog(byte[] data, String infoText) {
        StringBuilder text = new StringBuilder();
        if (data[0] == PackerConstants.PacketCodes.PREAMBLE.getCode()) {
            text.append("<Preamble 0x01>");
            text.append(" ");
        } else {
            text.append("<Preamble ERROR>");
            text.append(" ");
        }

        int dataLen = 0;
        if (data.length >= 5) {
            text.append("<Len");
            dataLen = getDatecsPacketDataLen(data);
            // The length field also counts the 10 header bytes before the data, so a field value
            // of 42 gives 0 data bytes.
            dataLen -= 10;
            text.append(dataLen);
            text.append("> ");
        }

        if (data.length >= 6) {
            text.append("<SEQ ");
            byte seq = 0;
            //Поле SEQ
            seq = data[5];
            text.append(CashregisterUtils.convertByteToHexString(seq));
            text.append("> ");
        }

        if (data.length >= 10) {
            text.append("<CMD ");
            byte cmd = 0;
            //Поле CMD
            cmd = getDatecsPacketCmd(data);
            text.append(CashregisterUtils.convertByteToHexString(cmd));
            text.append("> ");
        }

        String dataString;
        if ((dataLen >= 0) && (data.length >= (dataLen + 10))) {
            text.append("<Data "); //данные
            byte[] packetData = new byte[dataLen];
            System.arraycopy(data, 10, packetData, 0, dataLen);
            dataString = CashregisterUtils.convertByteArrayToHexString(packetData);
            text.append(dataString);
            text.append("> ");
        } else {
            FLog.INSTANCE.w(TAG, "Некорректный пакет: data.length=" + data.length + ", ожидаемый размер с заголовком=" + (dataLen + 10));
            text.append("<Data [короткий пакет]> ");
        }

        // The status or postamble offset is computed from the length field, so it is read only when
        // the packet reaches it.
        int startStatus = (4 + 6 + dataLen);
        if (data.length > startStatus) {
            if (data[startStatus] == PackerConstants.PacketCodes.POSTAMBLE.getCode()) {
                text.append(logBCC(data, startStatus));
            } else if (data[startStatus] == PackerConstants.PacketCodes.SEPARATOR.getCode()) {
                text.append(logStatus(data, startStatus));
            } else {
                text.append("<Parse error>");
            }
        }
        FLog.INSTANCE.i(TAG, " = " + infoText.concat(text.toString()));
    }

    private String logStatus(byte[] data, int start) {
        StringBuilder text = new StringBuilder();
        if (data[start] == PackerConstants.PacketCodes.POSTAMBLE.getCode()) {
            text.append("<SEPARATOR 0x04> ");
            if (data.length >= start + 4) {
                text.append("<Status> ");
            }
            logBCC(data, start + 5);
        } else {
            text.append("<Parse error>");
        }
        return text.toString();
    }

    /**
     * start is the postamble index; the four checksum bytes follow it, and the terminator is
     * expected at start + 5.
     */
    private String logBCC(byte[] data, int start) {
        StringBuilder text = new StringBuilder();
        if (data[start] == PackerConstants.PacketCodes.POSTAMBLE.getCode()) {
            text.append("<Postamble 0x05> ");
            if (data.length >= start + 1 + 4) {
                text.append("<BCC ");
                text.append(CashregisterUtils.convertByteToHexString(data[start + 1]));
                text.append(" ");
                text.append(CashregisterUtils.convertByteToHexString(data[start + 2]));
                text.append(" ");
                text.append(CashregisterUtils.convertByteToHexString(data[start + 3]));
                text.append(" ");
                text.append(CashregisterUtils.convertByteToHexString(data[start + 4]));
                text.append("> ");
            }
            if (data.length >= start + 1 + 5) {
                if (data[start + 1 + 4] == PackerConstants.PacketCodes.TERMINATOR.getCode()) {
                    text.append("<TERMINATOR 0x03> ");
                }
            }
        } else {
            text.append("<Parse error>");
        }
        return text.toString();
    }

    /**
     * Sums the bytes as unsigned values and writes the low 16 bits as four digits, high nibble
     * first, each 0x30 plus the nibble. Bytes 0x31 and 0x05 sum to 0x36, giving 0x30 0x30 0x33
     * 0x36; nibbles 10 to 15 give 0x3A to 0x3F.
     */
    private byte[] calcBCC(byte[] data) {
        byte[] bcc = new byte[] { 0x30, 0x30, 0x30, 0x30 };
        int crc = 0;
        for (int i = 0; i < data.length; ++i)
        {
            crc += data[i];
            if (data[i] < 0)
            {
                crc += 256;
            }
        }
        bcc[0] = (byte)(0x30 | ((crc >> 12) & 0x0F));
        bcc[1] = (byte)(0x30 | ((crc >> 8) & 0x0F));
        bcc[2] = (byte)(0x30 | ((crc >> 4) & 0x0F));
        bcc[3] = (byte)(0x30 | ((crc >> 0) & 0x0F));
        return bcc;
    }

    /**
     * Recomputes the checksum over indices 1 to len, ending with the postamble, and compares it
     * digit by digit with the four bytes right after; any mismatch throws.
     */
    private void checkBCC(byte[] data) throws BCCKkmException {
        int len = getDatecsPacketDataLen(data);
        byte[] tempData = new byte[len];
        System.arraycopy(data, 1, tempData, 0, len);
        byte[] tempBCC = calcBCC(tempData);
        byte[] packetBCC = new byte[4];
        System.arraycopy(data, len + 1, packetBCC, 0, 4);
        for(int i = 0; i < 4; i++){
            if(tempBCC[i] != packetBCC[i]) {
                throw new BCCKkmException();
            }
        }
    }
}
