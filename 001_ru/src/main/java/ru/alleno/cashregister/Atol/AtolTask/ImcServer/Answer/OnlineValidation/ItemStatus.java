/*
 * Statuses MarkOperatorItemStatus picks from; unknown input falls back to
 * ITEM_ESTIMATED_STATUS_INCORRECT.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OnlineValidation;

/*используется в MarkOperatorItemStatus*/
enum ItemStatus {
    ITEM_ESTIMATED_STATUS_CORRECT,
    ITEM_ESTIMATED_STATUS_INCORRECT,
    ITEM_SALE_STOPPED
}
