/*
 * Maps each named unit of measure to a fixed integer code returned by getCode. The codes are not
 * sequential, so a unit's code must be read through getCode and not from ordinal().
 */
package ru.alleno.cashregister.DatecsDP150.applicationLayer;

public class Unions {
    public enum UNIONS {
        //UNION LIST
        PIECES(796),
        PACKAGING(778),
        SET(704),
        ROLL(736),
        GRAM(163),
        KILOGRAM(166),
        TON(168),
        MILLIMETER(3),
        CENTIMETER(4),
        METER(6),
        RUNNING_METER(18),
        SECONDS(354),
        MINUTES(355),
        HOUR(356),
        DAY(359),
        METER_2(55),
        METER_3(113),
        MILLILITER(111),
        LITER(112),;


        private int _code;

        UNIONS(int code) {
            this._code = code;
        }

        public int getCode() {
            return this._code;
        }
    }
}
