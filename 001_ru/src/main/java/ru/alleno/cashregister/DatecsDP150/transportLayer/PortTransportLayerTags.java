/*
 * Holds a private enum with one separator code, 0x09, reachable only inside this class.
 */
package ru.alleno.cashregister.DatecsDP150.transportLayer;

public class PortTransportLayerTags {

    private enum Constants {
        SEP(0x09);// разделитель данных

        private int _code;

        Constants(int Constant) {
            _code = Constant;
        }

        public int getCode() {
            return _code;
        }
    }
}
