package ru.alleno.licensing.domain;

/**
 * Контрольная цифра по алгоритму Луна.
 */
public class Lun {

	/** true, если checkDigit - контрольная цифра Луна для строки цифр code. */
	public static boolean validateLun(String code, int checkDigit) {
		int sum = 0;
		boolean twice = true;
		for (int i = code.length() - 1; i >= 0; i--) {
			int d = Character.digit(code.charAt(i), 10);
			if (d < 0)
				return false;
			if (twice) {
				d *= 2;
				if (d > 9)
					d -= 9;
			}
			sum += d;
			twice = !twice;
		}
		return (10 - sum % 10) % 10 == checkDigit;
	}
}
