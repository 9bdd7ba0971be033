package ru.alleno.cashstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stands in for a Mini-FP54 cash register (the device can't be had here). Frames: id, length low,
 * 0, data, CRC-16/KERMIT low and high. A request (1B) is taken with Ack1 16 [cmd], then answered:
 * a long answer in Ack2 1D parts, each sent after the host's Next 0C, the last part in Ack0 06;
 * errors as Nac0 15 [cmd, code] or Nac1 04 [cmd, code low, code high] ([cmd] = its first two bytes).
 * Commands (two ASCII bytes, then parameters): "GS" state (shift open, receipt open, then the
 * serial number), "70" cash sum in kopecks as ASCII digits, "71"/"72" cash in/out of the ASCII
 * kopecks that follow (out beyond the sum: Nac1 0x0010), "31" drop the unconfirmed receipt lines
 * (answer: how many). Unknown commands: Nac0 0x07. Set to answer at once, it sends no Ack1.
 */
public class MiniFp54Device extends SimulatedDevice {
	public static final int REQ = 0x1B, NEXT = 0x0C, ACK0 = 0x06, ACK1 = 0x16, ACK2 = 0x1D, NAC0 = 0x15, NAC1 = 0x04;
	public static final int PART = 8;

	private final String serial;
	private long cashSum;
	private boolean shiftOpen;
	private int receiptLines;
	private volatile boolean silent;
	private volatile int corruptAnswers;
	private volatile boolean answerAtOnce;

	public MiniFp54Device(String serial) {
		this.serial = serial;
	}

	public synchronized void setState(boolean shiftOpen, int receiptLines, long cashSum) {
		this.shiftOpen = shiftOpen;
		this.receiptLines = receiptLines;
		this.cashSum = cashSum;
	}

	public synchronized long cashSum() {
		return cashSum;
	}

	/** A silent device takes requests and never answers. */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** A device answering at once sends no Ack1: its first reply is already the answer. */
	public void setAnswerAtOnce(boolean answerAtOnce) {
		this.answerAtOnce = answerAtOnce;
	}

	/** The next n frames the device sends carry a wrong CRC. */
	public void corruptNextAnswers(int n) {
		corruptAnswers = n;
	}

	@Override
	protected void serve(InputStream in, OutputStream out) throws IOException {
		byte[] request;
		while ((request = readFrame(in)) != null) {
			if ((request[0] & 0xFF) != REQ || silent)
				continue;
			byte[] cmd = Arrays.copyOfRange(request, 3, request.length);
			byte[] head = Arrays.copyOf(cmd, 2);
			if (!answerAtOnce)
				send(out, ACK1, head);
			Answer answer = execute(cmd);
			if (answer.nac == NAC1) {
				send(out, NAC1, concat(head, new byte[] { (byte) answer.error, (byte) (answer.error >> 8) }));
				continue;
			}
			if (answer.nac == NAC0) {
				send(out, NAC0, concat(head, new byte[] { (byte) answer.error }));
				continue;
			}
			byte[] data = answer.data;
			int at = 0;
			while (data.length - at > PART) {
				send(out, ACK2, Arrays.copyOfRange(data, at, at + PART));
				at += PART;
				byte[] next = readFrame(in);
				if (next == null || (next[0] & 0xFF) != NEXT)
					break;
			}
			send(out, ACK0, Arrays.copyOfRange(data, at, data.length));
		}
	}

	private static final class Answer {
		final byte[] data;
		final int nac;
		final int error;

		Answer(byte[] data) {
			this(data, 0, 0);
		}

		Answer(byte[] data, int nac, int error) {
			this.data = data;
			this.nac = nac;
			this.error = error;
		}
	}

	private synchronized Answer execute(byte[] cmd) {
		String name = cmd.length >= 2 ? new String(cmd, 0, 2, StandardCharsets.US_ASCII) : "";
		String arg = cmd.length > 2 ? new String(cmd, 2, cmd.length - 2, StandardCharsets.US_ASCII) : "";
		switch (name) {
		case "GS":
			return new Answer(concat(new byte[] { (byte) (shiftOpen ? 1 : 0), (byte) (receiptLines > 0 ? 1 : 0) },
					serial.getBytes(StandardCharsets.US_ASCII)));
		case "70":
			return new Answer(Long.toString(cashSum).getBytes(StandardCharsets.US_ASCII));
		case "71":
			cashSum += Long.parseLong(arg);
			return new Answer(new byte[] { 0, 0 });
		case "72":
			if (Long.parseLong(arg) > cashSum)
				return new Answer(null, NAC1, 0x0010);
			cashSum -= Long.parseLong(arg);
			return new Answer(new byte[] { 0, 0 });
		case "31":
			byte removed = (byte) receiptLines;
			receiptLines = 0;
			return new Answer(new byte[] { removed });
		default:
			return new Answer(null, NAC0, 0x07);
		}
	}

	/** Reads one frame (header, data and CRC); null at the end of the link. */
	private byte[] readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		for (int i = 0; i < 3; i++) {
			int b = read(in);
			if (b < 0)
				return null;
			frame.write(b);
		}
		int len = frame.toByteArray()[1] & 0xFF;
		for (int i = 0; i < len + 2; i++) {
			int b = read(in);
			if (b < 0)
				return null;
			frame.write(b);
		}
		byte[] bytes = frame.toByteArray();
		return Arrays.copyOf(bytes, bytes.length - 2);
	}

	private void send(OutputStream out, int id, byte[] data) throws IOException {
		write(out, frame(id, data, corruptAnswers-- > 0));
	}

	public static byte[] frame(int id, byte[] data, boolean badCrc) {
		byte[] frame = new byte[data.length + 5];
		frame[0] = (byte) id;
		frame[1] = (byte) data.length;
		System.arraycopy(data, 0, frame, 3, data.length);
		int crc = crc16(Arrays.copyOf(frame, data.length + 3)) ^ (badCrc ? 0xFFFF : 0);
		frame[frame.length - 2] = (byte) crc;
		frame[frame.length - 1] = (byte) (crc >> 8);
		return frame;
	}

	/** CRC-16/KERMIT: polynomial 0x1021 reflected (0x8408), initial value 0. */
	public static int crc16(byte[] bytes) {
		int crc = 0;
		for (byte v : bytes) {
			crc ^= v & 0xFF;
			for (int i = 0; i < 8; i++)
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
		}
		return crc;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
