package ru.alleno.cashregister.DatecsDP150.transportLayer.Exceptions;

/**
 * Исключения уровня транспорта.<br> 
 * <br>
 * Некорректный байт Postamble
 * 
 */
public class PostambleKkmException extends TransportKkmException {

	/**
	 * Конструктор.
	 * 
	 * @param data байт Postamble
	 */
	public PostambleKkmException(byte data) {
		// The byte is printed signed, so values above 0x7F appear as negative numbers.
		super("Incorrect Postamble ["+data+"]");
	}

}
