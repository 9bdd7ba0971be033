package ru.alleno.cashstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for an ATOL cash register speaking the byte protocol v2.4 (the device can't be had
 * here). Link layer: ENQ/ACK to take the line, STX body ETX XOR with DLE masking, EOT; then it
 * answers with ENQ, its own frame after the host's ACK, and EOT. Body: 2-byte password, command,
 * parameters. Commands: 0x45 state code (answer 55, mode, flags), 0x91 register read (answer 55,
 * 00, register bytes, or 55, 0x8A for an unknown register), 0x47 beep (no answer); anything else
 * is refused with 55, 0x8C; a wrong password with 55, 0x8D.
 */
public class Atol24Device extends SimulatedDevice {
	public static final int STX = 0x02, ETX = 0x03, EOT = 0x04, ENQ = 0x05, ACK = 0x06, DLE = 0x10, NAK = 0x15;
	public static final int ERR_REGISTER = 0x8A, ERR_COMMAND = 0x8C, ERR_PASSWORD = 0x8D;

	private final int password;
	private final Map<Integer, byte[]> registers = new HashMap<Integer, byte[]>();
	private volatile int mode;
	private volatile int corruptAnswers;
	private volatile boolean nakNextFrame;
	private volatile boolean silent;

	public Atol24Device(int password) {
		this.password = password;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public synchronized void setRegister(int register, byte... value) {
		registers.put(register, value);
	}

	/** The next n answer frames go out with a wrong checksum. */
	public void corruptNextAnswers(int n) {
		corruptAnswers = n;
	}

	/** The next command frame is refused with NAK. */
	public void nakNextFrame() {
		nakNextFrame = true;
	}

	/** A silent device takes nothing: ENQ gets no ACK. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	@Override
	protected void serve(InputStream in, OutputStream out) throws IOException {
		int b;
		while ((b = read(in)) >= 0) {
			if (b != ENQ || silent)
				continue;
			write(out, (byte) ACK);
			int[] body = readFrame(in, out);
			if (body == null)
				continue;
			if (nakNextFrame) {
				nakNextFrame = false;
				write(out, (byte) NAK);
				continue;
			}
			write(out, (byte) ACK);
			if (read(in, 2000) != EOT || body.length < 3 || body[2] == 0x47)
				continue;
			sendAnswer(in, out, execute(body));
		}
	}

	/** Reads STX … ETX CRC; null when no frame comes or its checksum is wrong (then NAK). */
	private int[] readFrame(InputStream in, OutputStream out) throws IOException {
		if (read(in, 2000) != STX)
			return null;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int crc = 0;
		while (true) {
			int b = read(in, 2000);
			if (b < 0)
				return null;
			crc ^= b;
			if (b == ETX)
				break;
			if (b == DLE) {
				b = read(in, 2000);
				if (b < 0)
					return null;
				crc ^= b;
			}
			data.write(b);
		}
		if (read(in, 2000) != crc) {
			write(out, (byte) NAK);
			return null;
		}
		byte[] bytes = data.toByteArray();
		int[] body = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			body[i] = bytes[i] & 0xFF;
		return body;
	}

	private synchronized byte[] execute(int[] body) {
		if ((body[0] << 8 | body[1]) != password)
			return new byte[] { 0x55, (byte) ERR_PASSWORD };
		switch (body[2]) {
		case 0x45:
			return new byte[] { 0x55, (byte) mode, 0 };
		case 0x91:
			byte[] value = body.length > 3 ? registers.get(body[3]) : null;
			if (value == null)
				return new byte[] { 0x55, (byte) ERR_REGISTER };
			byte[] answer = new byte[value.length + 2];
			answer[0] = 0x55;
			System.arraycopy(value, 0, answer, 2, value.length);
			return answer;
		default:
			return new byte[] { 0x55, (byte) ERR_COMMAND };
		}
	}

	/** ENQ, the host's ACK, the frame (again after a NAK), the host's ACK, EOT. */
	private void sendAnswer(InputStream in, OutputStream out, byte[] answer) throws IOException {
		int reply = -1;
		for (int i = 0; i < 5 && reply != ACK; i++) {
			write(out, (byte) ENQ);
			reply = read(in, 500);
		}
		if (reply != ACK)
			return;
		for (int i = 0; i < 10; i++) {
			write(out, frame(answer, corruptAnswers-- > 0));
			reply = read(in, 2000);
			if (reply == ACK) {
				write(out, (byte) EOT);
				return;
			}
			if (reply != NAK)
				return;
		}
	}

	/** STX, the DLE-masked body, ETX and the XOR of the masked body and ETX. */
	public static byte[] frame(byte[] body, boolean badCrc) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(STX);
		int crc = 0;
		for (byte v : body) {
			int b = v & 0xFF;
			if (b == DLE || b == ETX) {
				frame.write(DLE);
				crc ^= DLE;
			}
			frame.write(b);
			crc ^= b;
		}
		frame.write(ETX);
		crc ^= ETX;
		frame.write(badCrc ? crc ^ 0xFF : crc);
		return frame.toByteArray();
	}
}
