package ru.alleno.cashregister.DatecsDP150.transportLayer.Exceptions;

/**
 * Исключения уровня транспорта.
 * 
 * Некорректный байт Postamble
 * 
 */
public class TerminatorKkmException extends TransportKkmException {

	/**
	 * Конструктор.
	 * 
	 * @param data байт Postamble
	 */
	public TerminatorKkmException(byte data) {
		// The message says Postamble, not Terminator, so in a log it reads the same as
		// PostambleKkmException.
		super("Incorrect Postamble ["+data+"]");
	}

}
