package ru.alleno.cashregister.DatecsDP150.transportLayer;

/**
 * Byte-level transport for frames exchanged with the device.
 */
public interface TransportLayer {

    /**
     * Записывает данные в поток вывода
     * @param inputData данные
     */
    void transmit(byte[] inputData);

    /**
     * Читает данные из потока ввода
     * @return данные
     */
    byte[] receive();
}
