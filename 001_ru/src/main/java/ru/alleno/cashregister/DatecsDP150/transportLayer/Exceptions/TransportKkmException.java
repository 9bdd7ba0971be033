package ru.alleno.cashregister.DatecsDP150.transportLayer.Exceptions;

/**
 * Исключения уровня транспорта.
 * 
 * Необходим для того, чтобы отслеживать исключения уровня транспорта
 * и обрабатывать их отдельно от исключений связанных с ошибками на ККМ.
 * 
 */
public class TransportKkmException extends Exception {

	/**
	 * Конструктор.
	 * 
	 * @param string_message текст сообщения
	 */
	public TransportKkmException(String string_message) {
		// Every transport error passes through here, so catching this type catches all of them
		// while register errors stay separate.
		super(string_message);
	}

}
