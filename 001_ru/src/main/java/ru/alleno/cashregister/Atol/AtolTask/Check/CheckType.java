package ru.alleno.cashregister.Atol.AtolTask.Check;

/**
 * Типы чеков.
 */
public enum
CheckType {
    /**
     * These numeric codes are what CheckTaskImplement(int) compares against to choose the type
     * string and title.
     */
    SELL(1), // Приход
    RETURN_SELL(2),// Возврат прихода
    CORRECTION_SELL(3),// Коррекция прихода
    BUY(4),// Расход
    RETURN_BUY(5), // Возврат расхода
    CORRECTION_BUY(6), // Коррекция расхода
    RETURN_SELL_CORRECTION(7), // Коррекция возврата прихода
    RETURN_BUY_CORRECTION(8); // Коррекция возврата расхода

    CheckType(int r) {
        _type = r;
    }

    public int getType() {
        return _type;
    }

    private int _type;
}
