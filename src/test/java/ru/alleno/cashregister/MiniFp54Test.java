package ru.alleno.cashregister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static ru.alleno.cashregister.CashTestSupport.await;
import static ru.alleno.cashregister.CashTestSupport.bytes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.cashstub.LoopbackConnection;
import ru.alleno.cashstub.MiniFp54Device;
import ru.alleno.corestub.CoreLog;

/** Mini-FP54, queued (MiniFp54) and simple (MiniFp54Helper): the core's commands go to the device, answers and errors back. */
@RunWith(RobolectricTestRunner.class)
public class MiniFp54Test {
    private static final int PTR = 9;
    private static final String INFO = "MiniFp54.onCallbackInfo";
    private static final String HELPER = "MiniFp54Helper.on";

    private AgentP2 agent;
    private MiniFp54Device device;
    private LoopbackConnection connection;

    @Before
    public void setUp() throws Exception {
        agent = CashTestSupport.start();
        device = new MiniFp54Device("SN00012345");
        device.setState(true, 3, 12345);
        connection = device.connection();
        connection.connect();
    }

    @After
    public void tearDown() {
        connection.disconnect();
        device.close();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void queuedCommandsGetTheirAnswersAndErrorsInTurn() {
        byte[][] commands = {bytes(1, 0xF4), bytes(0x47, 0xF9), ascii("700"), ascii("310"), ascii("7299999"),
                ascii("ZZ"), bytes(0x05), bytes(0), bytes(1, 0xF3)};
        for (byte[] command : commands)
            MiniFp54.sendDataAsync(agent, connection, command, PTR);
        await(INFO, 11);
        assertEquals(Arrays.asList(
                // state: shift open, receipt open, serial; in an Ack2 part and the Ack0 rest
                "MiniFp54.onCallbackInfo[[242, 249, 1, 1, 83, 78, 48, 48, 48, 49, 50, 51, 52, 53], 9]",
                "MiniFp54.onCallbackInfo[[85, 0, 0], 9]",
                "MiniFp54.onCallbackInfo[[242, 248, 49, 50, 51, 52, 53], 9]",
                "MiniFp54.onCallbackInfo[[85, 0, 0], 9]",
                "MiniFp54.onCallbackInfo[[242, 251, 3], 9]",
                "MiniFp54.onCallbackInfo[[85, 0, 0], 9]",
                // more cash out than the drawer holds: Nac1, code little-endian
                "MiniFp54.onCallbackInfo[[85, 16, 0], 9]",
                // unknown commands, also a one-byte one: Nac0
                "MiniFp54.onCallbackInfo[[85, 7, 0], 9]",
                "MiniFp54.onCallbackInfo[[85, 7, 0], 9]",
                "MiniFp54.onCallbackInfo[[85, 350, 0], 9]",
                "MiniFp54.onCallbackInfo[[85, 499, 0], 9]"), CoreLog.find(INFO));
        // Req [47 53] (the check state asked as the device state), then Next after the Ack2 part
        assertArrayEquals(bytes(0x1B, 0x02, 0x00, 0x47, 0x53, 0xAA, 0xA1, 0x0C, 0x00, 0x00, 0xA3, 0xA5),
                Arrays.copyOf(device.received(), 12));
    }

    @Test
    public void simpleCommandsReportTheAnswerOrTheDeviceCode() {
        MiniFp54Helper.sendDataAsync(agent, connection, ascii("GS"), PTR);
        await(HELPER, 1);
        MiniFp54Helper.sendDataAsync(agent, connection, ascii("7150000"), PTR);
        await(HELPER, 2);
        MiniFp54Helper.sendDataAsync(agent, connection, ascii("70"), PTR);
        await(HELPER, 3);
        MiniFp54Helper.sendDataAsync(agent, connection, ascii("7299999"), PTR);
        await(HELPER, 4);
        MiniFp54Helper.sendDataAsync(agent, connection, ascii("ZZ"), PTR);
        await(HELPER, 5);
        MiniFp54Helper.sendDataAsync(agent, new LoopbackConnection(device.port()), ascii("GS"), PTR);
        await(HELPER, 6);
        assertEquals(Arrays.asList(
                "MiniFp54Helper.onSuccess[[1, 1, 83, 78, 48, 48, 48, 49, 50, 51, 52, 53], 9]",
                "MiniFp54Helper.onSuccess[[0, 0], 9]",
                "MiniFp54Helper.onSuccess[[54, 50, 51, 52, 53], 9]",
                "MiniFp54Helper.onError[16, 9]",
                "MiniFp54Helper.onError[7, 9]",
                "MiniFp54Helper.onError[9, 9]"), CoreLog.entries());
    }

    @Test
    public void aLongAnswerBegunInTheFirstReplyReachesTheCoreWhole() {
        device.setAnswerAtOnce(true);
        MiniFp54Helper.sendDataAsync(agent, connection, ascii("GS"), PTR);
        await(HELPER, 1);
        MiniFp54.sendDataAsync(agent, connection, bytes(0x47, 0xF9), PTR);
        await(INFO, 2);
        assertEquals(Arrays.asList(
                "MiniFp54Helper.onSuccess[[1, 1, 83, 78, 48, 48, 48, 49, 50, 51, 52, 53], 9]",
                "MiniFp54.onCallbackInfo[[242, 249, 1, 1, 83, 78, 48, 48, 48, 49, 50, 51, 52, 53], 9]",
                "MiniFp54.onCallbackInfo[[85, 0, 0], 9]"), CoreLog.entries());
    }

    @Test
    public void silenceAndGarbledFramesAreReportedByBothVariants() throws Exception {
        device.setSilent(true);
        MiniFp54.sendDataAsync(agent, connection, ascii("GS"), PTR);
        await(INFO, 1);
        MiniFp54Helper.sendDataAsync(agent, connection, ascii("GS"), PTR);
        await(HELPER, 1);
        device.setSilent(false);
        device.corruptNextAnswers(1);
        MiniFp54.sendDataAsync(agent, connection, ascii("70"), PTR);
        await(INFO, 2);

        MiniFp54Device other = new MiniFp54Device("SN2");
        LoopbackConnection link = other.connection();
        link.connect();
        other.corruptNextAnswers(1);
        MiniFp54Helper.sendDataAsync(agent, link, ascii("70"), PTR);
        await(HELPER, 2);
        link.disconnect();
        other.close();
        assertEquals(Arrays.asList(
                "MiniFp54.onCallbackInfo[[85, 2002, 0], 9]",
                "MiniFp54Helper.onError[2002, 9]",
                "MiniFp54.onCallbackInfo[[85, 2000, 0], 9]",
                "MiniFp54Helper.onError[2000, 9]"), CoreLog.entries());
    }

    @Test
    public void theCashSumShowsItsCentsExactly() {
        assertEquals("1'234.29", MiniFp54.getCashBoxSumView(1234.29));
    }
}
