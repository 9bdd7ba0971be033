/*
 * Categories of fmCheckErrorReason; FmCheckErrorReason maps unknown strings to OTHER.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer.Answer.OfflineValidation;

enum ErrorReason {
    CHECKED,
    TYPE_INCORRECT,
    NO_KEYS,
    NO_GS1,
    OTHER
}
