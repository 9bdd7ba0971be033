package ru.alleno.cashregister.DatecsDP150.transportLayer.Exceptions;

/**
 * Исключения уровня транспорта.
 * 
 * Некорректный байт Preamble
 * 
 */
public class PreambleKkmException extends TransportKkmException {

	/**
	 * Конструктор.
	 * 
	 * @param data байт Preamble
	 */
	public PreambleKkmException(byte data) {
		// The byte is printed signed, so 0x80 shows as -128 in the message.
		super("Incorrect Preamble ["+data+"]");
	}

}
