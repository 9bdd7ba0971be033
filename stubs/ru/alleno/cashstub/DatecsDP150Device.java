package ru.alleno.cashstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for a Datecs DP-150 cash register (the device can't be had here). Request:
 * 01 LEN(4) SEQ CMD(4) parameters (CP1251, each followed by TAB) 05 BCC(4) 03, where LEN, CMD and
 * BCC are nibbles ORed with 0x30, LEN = 0x20 + bytes from LEN to 05 and BCC their sum. A bad
 * frame is answered with SYN NAK. Reply: 01 LEN SEQ CMD DATA 04 STATUS(8) 05 BCC 03 echoing SEQ;
 * DATA is "0" TAB values… on success and "-XXXXXX" TAB on an error, whose text READ_ERROR (0x64)
 * then gives. Reports are preceded by a lone SYN (busy). It keeps the shift, the open receipt
 * (lines, total, payments) and the cash sum.
 */
public class DatecsDP150Device extends SimulatedDevice {
	public static final int PREAMBLE = 0x01, TERMINATOR = 0x03, SEPARATOR = 0x04, POSTAMBLE = 0x05, NAK = 0x15, SYN = 0x16;
	public static final int ERR_PASSWORD = 0x111001, ERR_COMMAND = 0x111002, ERR_PARAMETER = 0x111003,
			ERR_RECEIPT_OPEN = 0x111015, ERR_RECEIPT_CLOSED = 0x111016, ERR_UNDERPAID = 0x111017,
			ERR_SHIFT_OPEN = 0x111020, ERR_SHIFT_CLOSED = 0x111021, ERR_NO_CASH = 0x111031;
	private static final Charset CP1251 = Charset.forName("windows-1251");
	private static final Map<Integer, String> TEXTS = new HashMap<Integer, String>();

	static {
		TEXTS.put(ERR_PASSWORD, "Неверный пароль оператора");
		TEXTS.put(ERR_COMMAND, "Неизвестная команда");
		TEXTS.put(ERR_PARAMETER, "Неверный параметр");
		TEXTS.put(ERR_RECEIPT_OPEN, "Чек уже открыт");
		TEXTS.put(ERR_RECEIPT_CLOSED, "Чек не открыт");
		TEXTS.put(ERR_UNDERPAID, "Сумма оплаты меньше суммы чека");
		TEXTS.put(ERR_SHIFT_OPEN, "Смена уже открыта");
		TEXTS.put(ERR_SHIFT_CLOSED, "Смена не открыта");
		TEXTS.put(ERR_NO_CASH, "Недостаточно наличных в кассе");
	}

	private final String password;
	private final List<String> commands = new ArrayList<String>();
	private boolean shiftOpen;
	private boolean receiptOpen;
	private int receiptType;
	private int receiptNumber;
	private int lines;
	private BigDecimal total = BigDecimal.ZERO, paid = BigDecimal.ZERO, paidCash = BigDecimal.ZERO;
	private BigDecimal cash = BigDecimal.ZERO, cashIn = BigDecimal.ZERO, cashOut = BigDecimal.ZERO;
	private volatile int nakFrames;

	public DatecsDP150Device(String password) {
		this.password = password;
	}

	public synchronized void setCash(String sum) {
		cash = new BigDecimal(sum);
	}

	public synchronized void setShiftOpen(boolean open) {
		shiftOpen = open;
	}

	/** The next n good request frames are refused with SYN NAK, as if garbled on the line. */
	public void nakNextFrames(int n) {
		nakFrames = n;
	}

	/** Commands executed so far: hex code, space, parameters joined by TAB, e.g. "46 0\t1000.00". */
	public synchronized List<String> commands() {
		return new ArrayList<String>(commands);
	}

	@Override
	protected void serve(InputStream in, OutputStream out) throws IOException {
		int b;
		while ((b = read(in)) >= 0) {
			if (b != PREAMBLE)
				continue;
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			frame.write(b);
			while ((b = read(in)) >= 0 && b != TERMINATOR)
				frame.write(b);
			if (b < 0)
				return;
			frame.write(b);
			byte[] request = frame.toByteArray();
			if (!valid(request) || nakFrames-- > 0) {
				write(out, (byte) SYN, (byte) NAK);
				continue;
			}
			int cmd = nibbles(request, 6);
			int end = request.length - 6;
			String[] params = split(new String(request, 10, end - 10, CP1251));
			String data = execute(cmd, params);
			if (cmd == 0x45) {
				write(out, (byte) SYN);
				pause(30);
			}
			write(out, reply(request[5], cmd, data.getBytes(CP1251)));
		}
	}

	private static boolean valid(byte[] f) {
		int end = f.length - 6;
		if (f.length < 16 || f[end] != POSTAMBLE)
			return false;
		return nibbles(f, 1) - 0x20 == end && nibbles(f, end + 1) == sum(f, 1, end + 1);
	}

	private static String[] split(String params) {
		if (params.isEmpty())
			return new String[0];
		if (params.endsWith("\t"))
			params = params.substring(0, params.length() - 1);
		return params.split("\t", -1);
	}

	private synchronized String execute(int cmd, String[] p) {
		String code = Integer.toHexString(cmd).toUpperCase();
		commands.add(p.length == 0 ? code : code + " " + String.join("\t", p));
		try {
			return "0\t" + run(cmd, p);
		} catch (DeviceError e) {
			return String.format("-%06X\t", e.code);
		} catch (RuntimeException e) {
			return String.format("-%06X\t", ERR_PARAMETER);
		}
	}

	private static final class DeviceError extends Exception {
		final int code;

		DeviceError(int code) {
			this.code = code;
		}
	}

	private String run(int cmd, String[] p) throws DeviceError {
		switch (cmd) {
		case 0x30: // OPEN_FR: operator, password, till, type (4 opens the shift)
			if (Integer.parseInt(p[0]) < 1 || Integer.parseInt(p[0]) > 30 || !password.equals(p[1]))
				throw new DeviceError(ERR_PASSWORD);
			if (p[3].equals("4")) {
				if (shiftOpen)
					throw new DeviceError(ERR_SHIFT_OPEN);
				shiftOpen = true;
				return "";
			}
			if (receiptOpen)
				throw new DeviceError(ERR_RECEIPT_OPEN);
			shiftOpen = true;
			receiptOpen = true;
			receiptType = Integer.parseInt(p[3]);
			lines = 0;
			total = paid = paidCash = BigDecimal.ZERO;
			return ++receiptNumber + "\t";
		case 0x31: // REG_SALE: name, tax, price, quantity, …
			needReceipt();
			total = total.add(new BigDecimal(p[2]).multiply(new BigDecimal(p[3])).setScale(2, BigDecimal.ROUND_HALF_UP));
			return ++lines + "\t";
		case 0x35: // PAYMENT: mode 0..3, amount
			needReceipt();
			paid = paid.add(new BigDecimal(p[1]));
			if (p[0].equals("0"))
				paidCash = paidCash.add(new BigDecimal(p[1]));
			return money(total.subtract(paid).max(BigDecimal.ZERO)) + "\t";
		case 0x36: // PRINT_TEXT
			needReceipt();
			return "";
		case 0x38: // CLOSE_FR
			needReceipt();
			if (paid.compareTo(total) < 0)
				throw new DeviceError(ERR_UNDERPAID);
			BigDecimal received = paidCash.subtract(paid.subtract(total)).max(BigDecimal.ZERO);
			cash = receiptType == 1 ? cash.subtract(received) : cash.add(received);
			receiptOpen = false;
			return receiptNumber + "\t";
		case 0x3C: // CANCEL_FR
			needReceipt();
			receiptOpen = false;
			return "";
		case 0x27: // CLOSE_NF
			receiptOpen = false;
			return "";
		case 0x4C: // STATUS_RECEIPT: open, lines, total, paid
			return (receiptOpen ? 1 : 0) + "\t" + lines + "\t" + money(total) + "\t" + money(paid) + "\t";
		case 0xFF: // READ_WRITE_PARAMETERS: name, index, value
			if (p[0].equals("DFR_needed"))
				return (shiftOpen ? 1 : 0) + "\t";
			if (p[0].equals("Block24h"))
				return (shiftOpen ? "24:00" : "00:00") + "\t";
			if (p[0].equals("valVat") && p[1].equals("0"))
				return "20.00\t";
			throw new DeviceError(ERR_PARAMETER);
		case 0x45: // REPORT X or Z
			if (!shiftOpen)
				throw new DeviceError(ERR_SHIFT_CLOSED);
			if (receiptOpen)
				throw new DeviceError(ERR_RECEIPT_OPEN);
			if (p[0].equals("Z"))
				shiftOpen = false;
			else if (!p[0].equals("X"))
				throw new DeviceError(ERR_PARAMETER);
			return "";
		case 0x46: // CASH: 0 in / 1 out, amount
			BigDecimal amount = new BigDecimal(p[1]);
			if (p[0].equals("1")) {
				if (amount.compareTo(cash) > 0)
					throw new DeviceError(ERR_NO_CASH);
				cash = cash.subtract(amount);
				cashOut = cashOut.add(amount);
			} else {
				cash = cash.add(amount);
				cashIn = cashIn.add(amount);
			}
			return money(cash) + "\t" + money(cashIn) + "\t" + money(cashOut) + "\t";
		case 0x7B: // INF_DEVICE
			return "DP-150\t" + p[0] + "\t";
		case 0x64: // READ_ERROR: "-XXXXXX"
			String text = TEXTS.get(Integer.parseInt(p[0].substring(1), 16));
			if (text == null)
				throw new DeviceError(ERR_PARAMETER);
			return p[0] + "\t" + text + "\t";
		case 0x4A: // STATUS
		case 0x2A: // PRNIT_NF
		case 0x2C: // PAPER_FEED
		case 0x50: // SOUND
		case 0x5C: // PRINT_LINE
			return "";
		default:
			throw new DeviceError(ERR_COMMAND);
		}
	}

	private void needReceipt() throws DeviceError {
		if (!receiptOpen)
			throw new DeviceError(ERR_RECEIPT_CLOSED);
	}

	private static String money(BigDecimal v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** 01 LEN SEQ CMD DATA 04 STATUS(8) 05 BCC 03. */
	public static byte[] reply(byte seq, int cmd, byte[] data) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(PREAMBLE);
		f.write(0);
		f.write(0);
		f.write(0);
		f.write(0);
		f.write(seq);
		writeNibbles(f, cmd);
		f.write(data, 0, data.length);
		f.write(SEPARATOR);
		for (int i = 0; i < 8; i++)
			f.write(0x80);
		f.write(POSTAMBLE);
		byte[] b = f.toByteArray();
		int len = b.length - 1 + 0x20;
		for (int i = 0; i < 4; i++)
			b[1 + i] = (byte) (0x30 | (len >> (12 - 4 * i)) & 0x0F);
		f.reset();
		f.write(b, 0, b.length);
		writeNibbles(f, sum(b, 1, b.length));
		f.write(TERMINATOR);
		return f.toByteArray();
	}

	private static void writeNibbles(ByteArrayOutputStream f, int value) {
		for (int shift = 12; shift >= 0; shift -= 4)
			f.write(0x30 | (value >> shift) & 0x0F);
	}

	private static int nibbles(byte[] b, int at) {
		return (b[at] & 0x0F) << 12 | (b[at + 1] & 0x0F) << 8 | (b[at + 2] & 0x0F) << 4 | (b[at + 3] & 0x0F);
	}

	private static int sum(byte[] b, int from, int to) {
		int s = 0;
		for (int i = from; i < to; i++)
			s += b[i] & 0xFF;
		return s & 0xFFFF;
	}
}
