package ru.alleno.cashregister.Atol.AtolTask.Check;

import ru.alleno.cashregister.Atol.AtolTaskObjects.ItemPosition;

/**
 * Задание на печать чека.
 *
 */
public interface ChekTask {
    // Добавить товар
    void addSell(ItemPosition sell); // добавление позиции товара в чек
    /**
     * The amount is added to the receipt's running payment total.
     */
    void addPayment(String paymentType, int amount);// добавление позиции оплаты в чек
    /**
     * Finishes the receipt.
     */
    void close(); // завершение чека
    /**
     * Cancels the receipt.
     */
    void cancel(); // отмена чека
}
