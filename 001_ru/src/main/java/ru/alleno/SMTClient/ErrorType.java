/*
 * Lists transfer outcomes, each with a fixed integer code that SMTLoadListener passes on as a
 * status or result code. Constants from DeviceNotFound on are names DownloadFile can read from a
 * 500 response body.
 */
package ru.alleno.SMTClient;

public enum  ErrorType {
        None( 0 ),
        NotFoundURL( 1 ),
        NetworkConection( 2 ),
        ClientProtocol( 3 ),
        ConnectTimeout( 4 ),
        IO( 5 ),
        OtherError( 6 ),
        UserBreak( 7 ),
        DeviceNotFound( 8 ), // Коды ошибок с сервера
        EmployeeNotFound( 9 ),
        BadZipArchive( 10 ),
        ErrorParsingXml( 11 ),
        NotFoundFile( 12 );

        int type;

        ErrorType(int enumType){
            type = enumType;
        }

        public int GetType() {
            return type;
        }

        /**
         * Matching ignores case, so "badziparchive" gives BadZipArchive. Null, unknown text and
         * "None" itself all give None.
         */
        public static ErrorType fromString(String text) {
            if (text != null) {
                for (ErrorType error : ErrorType.values()) {
                    if (text.equalsIgnoreCase(error.name()) && error != None )
                        return error; // если ошибка есть посылаем ее
                }
            }
            return None; // ошибки не было
        }
}
