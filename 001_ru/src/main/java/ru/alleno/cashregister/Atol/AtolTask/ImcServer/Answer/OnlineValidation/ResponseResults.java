/*
 * Outcomes MarkOperatorResponseResults picks from; unmatched strings become UNRECOGNIZED.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OnlineValidation;

/*используется в MarkOperatorResponseResults*/
enum ResponseResults {
    CORRECT,
    INCORRECT,
    UNRECOGNIZED
}
