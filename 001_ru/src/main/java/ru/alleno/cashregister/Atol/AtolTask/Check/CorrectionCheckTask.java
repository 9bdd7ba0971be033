package ru.alleno.cashregister.Atol.AtolTask.Check;

/**
 * Задание на печать чека Коррекции.
 *
 */
public abstract class CorrectionCheckTask extends CheckTaskImplement {
    /**
     * Correction-specific fields; the bracketed ranges give the allowed string lengths.
     */
    private String correctionType;    //[0-1]	Тип коррекции.
    private String correctionBaseDate;    //	[0-10]	Дата документа основания для коррекции.
    private String correctionBaseNumber;  //	[0-32]	Номер документа основания для коррекции.
}
