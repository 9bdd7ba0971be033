package ru.alleno.cashregister.DatecsDP150.utils;

import java.io.UnsupportedEncodingException;

import ru.alleno.utils.Logging.FLog;

/**
 * Набор преобразований для работы с типами данных ККМ.
 * 
 */
public class CashregisterUtils {

	private static final String TAG = "agentp2_kkm";

	/**
	 * Вывод строки в журнал.
	 *
	 * @param dataBytes передаваемый массив данных
	 * @param message текст
	 */
	public static void DoLogs(byte[] dataBytes, String message) {
		String string = convertByteArrayToHexString(dataBytes);
		FLog.INSTANCE.i(TAG, " = " + message.concat(string));
	}

	/**
	 * Преобразование массива данных в hex-строку.
	 *
	 * @param dataBytes массив данных
	 */
	public static String convertByteArrayToHexString(byte[] dataBytes) {
		StringBuilder hex = new StringBuilder();

		for (byte dataByte : dataBytes) {
			hex.append(convertByteToHexString(dataByte)).append(" ");
		}

		return hex.toString();
	}

	/**
	 * Преобразование байта данных в hex-строку.
	 *
	 * @param dataByte байт
	 */
	public static String convertByteToHexString(byte dataByte) {
		// Adding 256 maps a negative byte to 0..255, e.g. -1 becomes 255 and prints as FF.
		int value = dataByte < 0 ? ((short) dataByte) + 256 : (short) dataByte;
		// Values below 16 get a leading zero so every byte prints as two hex digits, e.g. 10 gives
		// 0A.
		return (value < 16 ? "0" : "") + Integer.toString(value, 16).toUpperCase();
	}

	/**
	 * Упаковка байтового массива согласно стандарту AtolDecimal<br>
	 * в DatecsDecimal<br>
	 *
	 * @param inputData массив цифр
	 */
	public static long convertAtolDecimalToDatecsDecimal(byte[] inputData) {
		String data = "";
		for (byte el : inputData) {
			int temp = el < 0 ? el + 256 : el;
			// перевод числа Decimal в DatecsDecimal
			temp = (temp / 16) * 10 + temp % 16;
			// Each byte must give exactly two digits, so 0x05 adds "05" and not "5".
			if (temp < 10) // если один разряд, добавить ведущий 0
				data += "0";
			data += "" + temp;
		}
		// An empty array leaves an empty string, which makes parseLong throw
		// NumberFormatException.
		return Long.parseLong(data);
	}

	/**
	 * Преобразование long в строку вида xxx.xx<br>
	 *
	 * @param inputData число
	 */
	public static String convertLongToDatecsString(long inputData) {
		// The last two digits become the fraction, e.g. 12345 gives "123.45", read two digits at a
		// time into "01" + "23" + ".45" = "0123.45".
		String data = "." + convertIntTo0String((int) (inputData % 100));
		inputData /= 100;
		// Zero or a negative input stops here, so 5 gives ".05" with nothing before the point.
		while (inputData > 0) {
			data = convertIntTo0String((int) (inputData % 100)) + data;
			inputData /= 100;
		}
		return data;
	}

	/**
	 * Преобразование целого числа меньше 100 в строку с ведущими нулями до двух знаков<br>
	 *
	 * @param data число
	 */
	private static String convertIntTo0String(int data) {
		String res;
		if (data < 10)
			res = "0" + data;
		else
			res = "" + data % 100;
		return res;
	}

	/**
	 * Преобразование типа данных из byte в int<br>
	 *
	 * @param InputArray входной массив
	 * @param Size       размер входной массива. Если параметр = -1,<br>
	 *                   то размер массива расчитывается автоматически
	 */
	public static int[] convertArrayFromByteToInt(byte[] InputArray, int Size) {
		int size;
		int[] OutputArray;
		// Only -1 selects the full input length; any other Size must not exceed InputArray.length.
		if (Size == -1) {
			size = InputArray.length;
			OutputArray = new int[InputArray.length];
		} else {
			size = Size;
			OutputArray = new int[Size];
		}
		for (int i = 0; i < size; i++) {
			OutputArray[i] = InputArray[i] < 0 ? InputArray[i] + 256 : InputArray[i];
		}
		return OutputArray;
	}

	/**
	 * Преобразование типа данных из utf8 в unicode<br>
	 *
	 * @param InputArray входной массив
	 * @param Size       размер входной массива. Если параметр = -1,<br>
	 *                   то размер массива расчитывается автоматически
	 */
	public static int[] convertUtf8toUnicode(byte[] InputArray, int Size) {
		int size;
		int UtfPartSize = 1; // размер юникодовой кодировки в utf8
		byte mask = 0b0011_1111;
		byte utfSymbolMask = (byte) 0x1f; // 0b0001_1111

		int[] OutputArray;
		if (Size == -1) {
			size = InputArray.length;
			OutputArray = new int[InputArray.length];
		} else {
			size = Size;
			OutputArray = new int[Size];
		}

		int j = 0;
		// первый байт копируется без преобразования
		OutputArray[j++] = InputArray[0];

		// Output slots past j stay zero.
		for (int i = 1; i < size; ) {
			int result;

			// Because byte is signed, this branch is taken only for 0..0x7F, which are the
			// character codes themselves.
			if (InputArray[i] >= 0 && InputArray[i] <= 0x80) {
				result = InputArray[i] < 0 ? InputArray[i] + 256 : InputArray[i];
				i++; // переход на следующий символ

			} else {
				// иначе, если это юникодовый символ
				result = InputArray[i] < 0 ? InputArray[i] + 256 & utfSymbolMask : InputArray[i] & utfSymbolMask;
				// A two-byte sequence gives five bits from the lead byte and six from the next,
				// e.g. D0 9F gives (0x10<<6)+0x1F = 0x41F.
				result <<= 6; // пододвигаем чтобы освободить 6 бит

				// добавляем к полученному символу следующий utf8
				result += InputArray[i + UtfPartSize] < 0 ? InputArray[i + UtfPartSize] + 256 & mask
						: InputArray[i + UtfPartSize] & mask;

				i += (UtfPartSize << 1); // проскакиваем байт расширения юникода
			}

			OutputArray[j++] = result;
		}
		return OutputArray;
	}

	/**
	 * Преобразование типа данных из int в byte<br>
	 *
	 * @param InputArray входной массив
	 */
	public static byte[] convertArrayFromIntToByte(int[] InputArray) {
		byte[] OutputArray = new byte[InputArray.length];
		for (int i = 0; i < InputArray.length; i++) {
			OutputArray[i] = (byte) InputArray[i];
		}
		return OutputArray;
	}

	/**
	 * Преобразование набора байт из кодировки MSDOS866 - которая выдает DP-150
	 * - в строку.
	 *
	 * @param input массив символов в кодировке MSDOS866(DP-150)
	 */
	public static String convertMSDOS866_to_CP866(byte[] input) {
		String out = "";
		try {
			// On failure an empty string is returned, so callers cannot tell an error from empty
			// input.
			out = new String(input, "Cp866");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Преобразование набора байт из кодировки Cp866 в строку.
	 *
	 * @param input массив символов в кодировке Cp866
	 */
	public static String convert_from_Cp866(byte[] input) {
		String out = "";
		try {
			out = new String(input, "Cp866");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return out;
	}

}
