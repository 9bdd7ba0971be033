package ru.alleno.cashregister.DatecsDP150.applicationLayer;

/**
 * Units of measure, each paired with its integer code.
 */
public class Unions {
    public enum UNIONS {
        //UNION LIST
        PIECES((int) 796),
        PACKAGING((int) 778),
        SET((int) 704),
        ROLL((int) 736),
        GRAM((int) 163),
        KILOGRAM((int) 166),
        TON((int) 168),
        MILLIMETER((int) 3),
        CENTIMETER((int) 4),
        METER((int) 6),
        RUNNING_METER((int) 18),
        SECONDS((int) 354),
        MINUTES((int) 355),
        HOUR((int) 356),
        DAY((int) 359),
        METER_2((int) 55),
        METER_3((int) 113),
        MILLILITER((int) 111),
        /**
         * The trailing comma before the semicolon is legal Java and adds no constant.
         */
        LITER((int) 112),;


        private int _code;

        UNIONS(int Constant) {
            this._code = Constant;
        }

        public int getCode() {
            return this._code;
        }
    }
}
