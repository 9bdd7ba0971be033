package ru.alleno.cashregister;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static ru.alleno.cashregister.CashTestSupport.await;
import static ru.alleno.cashregister.CashTestSupport.bytes;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.alleno.agentp2.AgentP2;
import ru.alleno.cashstub.Atol24Device;
import ru.alleno.cashstub.LoopbackConnection;
import ru.alleno.corestub.CoreLog;

/** ATOL protocol 2.4: commands the core builds go framed to the device, its answers de-framed to the core. */
@RunWith(RobolectricTestRunner.class)
public class AtolProtocol24Test {
    private static final int PTR = 5;
    private static final String INFO = "AtolProtocol24.onCallbackInfo";

    private AgentP2 agent;
    private Atol24Device device;
    private LoopbackConnection connection;

    @Before
    public void setUp() throws Exception {
        agent = CashTestSupport.start();
        device = new Atol24Device(0x0000);
        connection = device.connection();
        connection.connect();
    }

    @After
    public void tearDown() {
        connection.disconnect();
        device.close();
    }

    @Test
    public void aCommandIsFramedSentAnsweredAndDeframedForTheCore() {
        device.setMode(1);
        device.setRegister(0x10, (byte) 0x12, (byte) 0x34);
        AtolProtocol24.sendDataAsync(agent, connection, bytes(1, 0xF4), PTR);
        AtolProtocol24.sendDataAsync(agent, connection, bytes(0x00, 0x00, 0x45), PTR);
        AtolProtocol24.sendDataAsync(agent, connection, bytes(0x00, 0x00, 0x91, 0x10, 0x03), PTR);
        AtolProtocol24.sendDataAsync(agent, connection, bytes(1, 0xF3), PTR);
        await(INFO, 3);
        assertEquals(Arrays.asList(
                "AtolProtocol24.onCallbackInfo[[242, 69, 85, 1, 0], 5]",
                "AtolProtocol24.onCallbackInfo[[242, 145, 16, 85, 0, 18, 52], 5]",
                "AtolProtocol24.onCallbackInfo[[85, 499, 0], 5]"), CoreLog.find(INFO));
        // a register read also goes to the variables, straight from the worker
        assertEquals(Arrays.asList("AtolProtocol24.onCallbackVariables[[242, 145, 16, 85, 0, 18, 52], 5]"),
                CoreLog.find("AtolProtocol24.onCallbackVariables"));
        // ENQ, the frame, EOT, ACK to the device's ENQ, ACK to its answer; DLE and ETX in the body masked
        assertArrayEquals(bytes(0x05, 0x02, 0x00, 0x00, 0x45, 0x03, 0x46, 0x04, 0x06, 0x06,
                0x05, 0x02, 0x00, 0x00, 0x91, 0x10, 0x10, 0x10, 0x03, 0x03, 0x81, 0x04, 0x06, 0x06), device.received());
    }

    @Test
    public void masksInTheAnswerAndAMaskLikeChecksumComeOutAsTheDeviceMeantThem() {
        // 55 00 10 03 55 goes out as 55 00 10 10 10 03 55 with checksum 10; 55 00 07 10 ends in a masked DLE
        device.setRegister(19, (byte) 0x10, (byte) 0x03, (byte) 0x55);
        device.setRegister(20, (byte) 0x07, (byte) 0x10);
        AtolProtocol24.sendDataAsync(agent, connection, bytes(0x00, 0x00, 0x91, 0xFF, 0x00), PTR);
        AtolProtocol24.sendDataAsync(agent, connection, bytes(0x00, 0x00, 0x91, 20, 0x00), PTR);
        await(INFO, 2);
        assertEquals(Arrays.asList(
                "AtolProtocol24.onCallbackInfo[[242, 145, 255, 85, 0, 16, 3, 85], 5]",
                "AtolProtocol24.onCallbackInfo[[242, 145, 20, 85, 0, 7, 16], 5]"), CoreLog.find(INFO));
    }

    @Test
    public void aGarbledAnswerIsAskedForAgainAndARefusedFrameIsABadCommand() {
        device.setMode(2);
        device.corruptNextAnswers(1);
        AtolProtocol24.sendDataAsync(agent, connection, bytes(0x00, 0x00, 0x45), PTR);
        await(INFO, 2);
        device.nakNextFrame();
        AtolProtocol24.sendDataAsync(agent, connection, bytes(0x00, 0x00, 0x45), PTR);
        await(INFO, 3);
        // a wrong password is the device's own answer
        AtolProtocol24.sendDataAsync(agent, connection, bytes(0x00, 0x01, 0x45), PTR);
        await(INFO, 4);
        assertEquals(Arrays.asList(
                "AtolProtocol24.onCallbackInfo[[85, 241, 0], 5]",
                "AtolProtocol24.onCallbackInfo[[242, 69, 85, 2, 0], 5]",
                "AtolProtocol24.onCallbackInfo[[85, 246, 0], 5]",
                "AtolProtocol24.onCallbackInfo[[242, 69, 85, 141], 5]"), CoreLog.find(INFO));
        // the host's NAK to the garbled answer, then its ACK to the answer sent again
        byte[] got = device.received();
        assertArrayEquals(bytes(0x04, 0x06, 0x15, 0x06), Arrays.copyOfRange(got, 7, 11));
    }

    @Test
    public void aSilentDeviceGivesCommunicationErrorsUntilTheLinkIsReportedLost() {
        AtolProtocol24.sendDataAsync(agent, new LoopbackConnection(device.port()), bytes(0x00, 0x00, 0x45), PTR);
        await(INFO, 1);
        device.setSilent(true);
        for (int i = 0; i < 4; i++)
            AtolProtocol24.sendDataAsync(agent, connection, bytes(0x00, 0x00, 0x45), PTR);
        await(INFO, 5);
        assertEquals(Arrays.asList(
                "AtolProtocol24.onCallbackInfo[[85, 9, 0], 5]",
                "AtolProtocol24.onCallbackInfo[[85, 240, 0], 5]",
                "AtolProtocol24.onCallbackInfo[[85, 240, 0], 5]",
                "AtolProtocol24.onCallbackInfo[[85, 240, 0], 5]",
                "AtolProtocol24.onCallbackInfo[[85, 247, 0], 5]"), CoreLog.find(INFO));
    }
}
