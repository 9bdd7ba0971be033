package ru.alleno.utils;

/**
 * Операции над массивами байт.
 */
public class ByteArrayHelper {

	/** Склеивает a и b; null считается пустым массивом. */
	public static byte[] concat(byte[] a, byte[] b) {
		if (a == null)
			a = new byte[0];
		if (b == null)
			b = new byte[0];
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
