/*
 * Gives each named packet code one fixed byte value, read back through getCode; the enum has no
 * setter, so the values stay as declared.
 */
package ru.alleno.cashregister.DatecsDP150;

public class PackerConstants {

    public enum PacketCodes {
        PREAMBLE((byte) 0x01),
        SEPARATOR((byte) 0x04),
        POSTAMBLE((byte) 0x05),
        TERMINATOR((byte) 0x03),
        NAK((byte) 0x15),
        SYN((byte) 0x16);

        private byte _code;

        PacketCodes(byte Constant) {
            this._code = Constant;

        }

        public byte getCode() {
            return this._code;
        }
    }
}
