/*
 * Holds one enum whose constants each carry a fixed integer code, read back through getCode. The
 * constant names cover counts, mass, length, time, area and volume.
 */
package ru.alleno.cashregister.DatecsDP150.presentationLayer;

/**
 * Список инициализированных кодов товара.
 */
public class Unions {
    /**
     * The codes listed here are all distinct, so scanning values() for a code matches at most one
     * constant.
     */
    public enum UNIONS {

        /**
         * Штуки
         */
        PIECES (796),
        /**
         * Упаковка
         */
        PACKAGING (778),
        /**
         * Комплект
         */
        SET (704),
        /**
         * Рулон
         */
        ROLL (736),

        /**
         * Грамм
         */
        GRAM (163),
        /**
         * Килограмм
         */
        KILOGRAM (166),
        /**
         * Тонна
         */
        TON (168),

        /**
         * Миллиметр
         */
        MILLIMETER (3),
        /**
         * Сантиметр
         */
        CENTIMETER (4),
        /**
         * Метр
         */
        METER (6),
        /**
         * Погонный метр
         */
        RUNNING_METER (18),

        /**
         * Секунды
         */
        SECONDS (354),
        /**
         * Минуты
         */
        MINUTES (355),
        /**
         * Час
         */
        HOUR (356),
        /**
         * Сутки
         */
        DAY (359),

        /**
         * Квадратный метр
         */
        METER_2 (55),

        /**
         * Кубический метр
         */
        METER_3 (113),

        /**
         * Миллилитер
         */
        MILLILITER (111),

        /**
         * Литр
         */
        LITER (112);

        /**
         * Set once by the constructor and never reassigned, so each constant keeps the same code
         * for the whole run.
         */
        private int _code;

        UNIONS(int Constant) {this._code = Constant; }
        /**
         *
         * @return Код товара
         */
        public int getCode() {
            return _code;
        }
    }
}
