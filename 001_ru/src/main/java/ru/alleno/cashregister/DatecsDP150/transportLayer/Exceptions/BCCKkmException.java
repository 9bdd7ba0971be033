package ru.alleno.cashregister.DatecsDP150.transportLayer.Exceptions;

/**
 * Исключения уровня транспорта.
 * 
 * Некорректный BCC.
 * 
 */
public class BCCKkmException extends TransportKkmException {

	/**
	 * Конструктор. 
	 */
	public BCCKkmException() {
		// The fixed message carries no data, so the log cannot show which bytes were wrong.
		super("Incorrect BCC");
	}

}
