package ru.alleno.cashregister.DatecsDP150.presentationLayer;

import ru.alleno.cashregister.DatecsDP150.applicationLayer.ApplicationCallback;
import ru.alleno.connection.Connection;

/**
 * Presentation layer contract: it turns command parameters into packets and sends results to the
 * registered ApplicationCallback.
 */
public interface PresentationLayer {

	/**
	 * Метод отправляет команду в ФР
	 * @param data - данные для отправки
	 * @param cmd - команда
	 * @return - успешность выполнения
	 */
	public int transmit(String[] data, CommandsForDatecsDP150.Commands cmd);

	/**
	 * Читать коды ошибок
	 * @param err - код ошибки
	 * @return - результат отправки запроса
	 */
	public int readError(int err);

	/**
	 * Включение функции обратного вызова
	 * @param callback - интерфейс обратного вызова
	 */
	public void registerCallBack(ApplicationCallback callback);
	
	/**
	 * 
	 * @return - соединение c кассой.
	 */
	public Connection getConnection();
}
