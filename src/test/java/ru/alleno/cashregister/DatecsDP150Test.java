package ru.alleno.cashregister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static ru.alleno.cashregister.CashTestSupport.await;
import static ru.alleno.cashregister.CashTestSupport.bytes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.cashregister.DatecsDP150.applicationLayer.ApplicationCallback;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.CommandsForDatecsDP150;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.KKMPortPresentationLayer;
import ru.alleno.cashregister.DatecsDP150.presentationLayer.KKMState;
import ru.alleno.cashregister.DatecsDP150.transportLayer.KKMPortTransportLayer;
import ru.alleno.cashregister.DatecsDP150.utils.CashregisterUtils;
import ru.alleno.cashregister.DatecsDP150.wrapper.KKMPortWrapper;
import ru.alleno.cashstub.DatecsDP150Device;
import ru.alleno.cashstub.LoopbackConnection;
import ru.alleno.connection.Connection;
import ru.alleno.corestub.CoreLog;

/** Datecs DP-150: the core's calls become framed commands to the device, its replies the core's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class DatecsDP150Test {
    private static final long PTR = 7;
    private static final String CORE = "KKMPortWrapper.";

    private AgentP2 agent;
    private DatecsDP150Device device;
    private LoopbackConnection connection;

    @Before
    public void setUp() throws Exception {
        agent = CashTestSupport.start();
        device = new DatecsDP150Device("1");
        connection = device.connection();
        connection.connect();
    }

    @After
    public void tearDown() {
        connection.disconnect();
        device.close();
    }

    private static List<String> since(int from) {
        List<String> all = CoreLog.find(CORE);
        return all.subList(from, all.size());
    }

    @Test
    public void shiftReceiptReportsCashAndDeviceQueriesReachTheDeviceAndTheCore() {
        KKMPortWrapper.getState(agent, connection, PTR);
        KKMPortWrapper.onConnect(agent, connection, PTR);
        KKMPortWrapper.openShift(agent, connection, 1, 1, "", PTR);
        KKMPortWrapper.сashIn(agent, connection, 100000, PTR);
        await(CORE, 8);
        assertEquals(Arrays.asList(
                "KKMPortWrapper.onCallbackShift[0, 7]", "KKMPortWrapper.onCallbackCheck[0, 7]",
                "KKMPortWrapper.onCallbackCash[0.0, 7]",
                "KKMPortWrapper.onCallbackShift[1, 7]", "KKMPortWrapper.onCallbackCheck[0, 7]",
                "KKMPortWrapper.onCallbackCash[0.0, 7]",
                "KKMPortWrapper.onCallbackCash[1000.0, 7]", "KKMPortWrapper.onCallbackCash[1000.0, 7]"), since(0));
        // STATUS with SEQ 20: 01 LEN SEQ CMD 05 BCC 03
        assertArrayEquals(bytes(0x01, 0x30, 0x30, 0x32, 0x3A, 0x20, 0x30, 0x30, 0x34, 0x3A, 0x05, 0x30, 0x31, 0x3B, 0x3F, 0x03),
                Arrays.copyOf(device.received(), 16));

        KKMPortWrapper.openCheck(agent, connection, 1, 1, 1, PTR);
        KKMPortWrapper.sale(agent, connection, "Хлеб", 4550, 2000, 9100, 1, 1, 4, 796, PTR);
        KKMPortWrapper.sale(agent, connection, "{\"pluName\":\"Сыр\",\"price\":89990,\"quantity\":500,\"sum\":44995}", PTR);
        KKMPortWrapper.printCashierName(agent, connection, "Иванова", PTR);
        KKMPortWrapper.payment(agent, connection, 1, 60000, PTR);
        KKMPortWrapper.closeCheck(agent, connection, 54095, 2, PTR);
        await(CORE, 13);
        assertEquals(Arrays.asList("KKMPortWrapper.onCallbackNoError[0, Сброс ошибок, 7]",
                "KKMPortWrapper.onCallbackCheck[1, 7]", "KKMPortWrapper.onCallbackCheck[0, 7]",
                "KKMPortWrapper.onCallbackNoError[499, Ошибок нет, 7]",
                "KKMPortWrapper.onCallbackCash[1540.95, 7]"), since(8));
        assertEquals(Arrays.asList("30 1\t1\t1\t0", "4C", "31 Хлеб\t1\t45.50\t2.000\t0\t0\t16\t\t\t796\t0\t\t0\t",
                "31 Сыр\t1\t899.90\t0.500\t0\t0\t16\t\t\t796\t0\t\t0\t", "36 Кассир: Иванова\t0\t0\t0\t0\t0", "35 0\t600.00",
                "38", "4C", "46 0\t0"), device.commands().subList(10, 19));

        KKMPortWrapper.xReport(agent, connection, PTR);
        KKMPortWrapper.cashOut(agent, connection, 40095, PTR);
        KKMPortWrapper.getVat(agent, connection, PTR);
        KKMPortWrapper.getDeviceInfo(agent, connection, 0, PTR);
        KKMPortWrapper.beep(agent, connection, PTR);
        KKMPortWrapper.printNFText(agent, connection, "Спасибо", PTR);
        KKMPortWrapper.paperFeed(agent, connection, 3, PTR);
        KKMPortWrapper.printLine(agent, connection, 1, PTR);
        KKMPortWrapper.zReport(agent, connection, PTR);
        await(CORE, 22);
        assertEquals(Arrays.asList(
                "KKMPortWrapper.onCallbackShift[1, 7]", "KKMPortWrapper.onCallbackCheck[0, 7]",
                "KKMPortWrapper.onCallbackCash[1540.95, 7]",
                "KKMPortWrapper.onCallbackCash[1140.0, 7]", "KKMPortWrapper.onCallbackCash[1140.0, 7]",
                "KKMPortWrapper.onCallbackInfo[[255, 48, 9, 50, 48, 46, 48, 48, 9], 7]",
                "KKMPortWrapper.onCallbackShift[0, 7]", "KKMPortWrapper.onCallbackCheck[0, 7]",
                "KKMPortWrapper.onCallbackCash[1140.0, 7]"), since(13));
        assertEquals(Arrays.asList("7B 0", "50 255\t300", "2A Спасибо\t0\t0\t0\t0\t0", "2C 3", "5C 1", "45 Z"),
                device.commands().subList(26, 32));
    }

    @Test
    public void aDeviceErrorIsReadOutReportedAndTheReceiptCancelled() {
        KKMPortWrapper.openCheck(agent, connection, 1, 1, 1, PTR);
        KKMPortWrapper.sale(agent, connection, "Хлеб", 10000, 1000, 10000, 1, 1, 4, 796, PTR);
        KKMPortWrapper.payment(agent, connection, 2, 5000, PTR);
        KKMPortWrapper.closeCheck(agent, connection, 10000, 2, PTR);
        KKMPortWrapper.closeCheck(agent, connection, PTR);
        await(CORE, 6);
        assertEquals(Arrays.asList("KKMPortWrapper.onCallbackNoError[0, Сброс ошибок, 7]",
                "KKMPortWrapper.onCallbackError[Ошибка формирования задания ККТ, 7]",
                "KKMPortWrapper.onCallbackCheck[1, 7]",
                "KKMPortWrapper.onCallbackError[Сумма оплаты меньше суммы чека, 7]",
                "KKMPortWrapper.onCallbackCheck[0, 7]", "KKMPortWrapper.onCallbackCash[0.0, 7]"), since(0));
        assertEquals(Arrays.asList("38", "64 -111017", "3C", "4C", "46 0\t0"), device.commands().subList(4, 9));
    }

    @Test
    public void aRefusedFrameIsSentAgainAndThirdRefusalIsALostLink() {
        device.nakNextFrames(2);
        KKMPortWrapper.getShiftState(agent, connection, PTR);
        await(CORE, 1);
        device.nakNextFrames(3);
        KKMPortWrapper.getReceptState(agent, connection, PTR);
        await(CORE, 2);
        assertEquals(Arrays.asList("KKMPortWrapper.onCallbackShift[0, 7]",
                "KKMPortWrapper.onCallbackError[KKM connection error (Exceeded the number of attempts to send a command), 7]"),
                since(0));
        assertEquals(Arrays.asList("FF DFR_needed\t0\t"), device.commands());
    }

    @Test
    public void receiptNotOpenErrorMarksTheOpenedReceiptClosed() throws Exception {
        KKMPortPresentationLayer layer = new KKMPortPresentationLayer(agent, connection, PTR);
        final List<String> errors = new ArrayList<String>();
        layer.registerCallBack(new ApplicationCallback() {
            @Override
            public void commandCallingBack(byte[] data, long driverPointer) {
            }

            @Override
            public void errorCallingBack(String err, long driverPointer) {
                synchronized (errors) {
                    errors.add(err);
                }
            }
        });
        Field field = KKMPortPresentationLayer.class.getDeclaredField("kkmState");
        field.setAccessible(true);
        KKMState state = (KKMState) field.get(layer);
        state.openReceipt(3, 15, 42);
        layer.transmit(new String[0], CommandsForDatecsDP150.Commands.CLOSE_FR);
        for (int i = 0; i < 500 && errors.isEmpty(); i++)
            Thread.sleep(10);
        assertEquals(Arrays.asList("Чек не открыт"), errors);
        assertEquals(0x111016, state.getError());
        assertEquals(0, state.receiptIsOpen());
    }

    @Test
    public void aFrameFailingItsBccIsNoAnswerNotThePreviousOne() {
        byte[] good = DatecsDP150Device.reply((byte) 0x20, 0x4A, bytes(0x30, 0x09));
        byte[] bad = DatecsDP150Device.reply((byte) 0x21, 0x4A, bytes(0x30, 0x09));
        bad[bad.length - 2]++;
        final LinkedList<byte[]> reads = new LinkedList<byte[]>(Arrays.asList(good, bad));
        KKMPortTransportLayer transport = new KKMPortTransportLayer(new Connection() {
            @Override
            public boolean connect() {
                return true;
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(reads.poll());
            }

            @Override
            public OutputStream getOutputStream() {
                return new ByteArrayOutputStream();
            }
        });
        assertEquals(good.length - 6, transport.receive().length);
        assertEquals(0, transport.receive().length);
    }

    @Test
    public void utf8DecodingKeepsLatinLetters() {
        // "A", then "П" (D0 9F), after the first byte that is copied as it is
        assertArrayEquals(new int[] { 0x30, 0x41, 0x41F, 0 },
                CashregisterUtils.convertUtf8toUnicode(bytes(0x30, 0x41, 0xD0, 0x9F), -1));
    }

    @Test
    public void utf8DecodingKeepsTheLastSingleByteCharacter() {
        assertArrayEquals(new int[] { 0x30, 0x41F, 0x41, 0 },
                CashregisterUtils.convertUtf8toUnicode(bytes(0x30, 0xD0, 0x9F, 0x41), -1));
    }
}
