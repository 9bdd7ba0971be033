package ru.alleno.cashregister.DatecsDP150.sessionLayer;

import android.content.Context;

import ru.alleno.cashregister.DatecsDP150.presentationLayer.PresentationCallback;
import ru.alleno.connection.Connection;

/**
 * Session layer between the presentation callback and the transport for the cash register.
 */
public interface SessionLayer {

    /**
     * Работа с Драйвером
     *
     */
    void registerCallBack(PresentationCallback Object);


    /**
     * Создание сессии ККТ
     */
    int createSession(Connection connection);

    /**
     * Передача данных в ККТ и получение ответа
     */
    int exchange(int[] Data);

    /**
     * Завершение сессии ККТ
     */
    int closeSession();

    /**
     * Передача данных в ККТ без получения ответа
     */
    void sendDataAsync(final Context context, final Connection connection, byte[] inputData, final long pointer);

}
