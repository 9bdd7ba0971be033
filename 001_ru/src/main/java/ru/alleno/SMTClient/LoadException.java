/*
 * Checked exception that carries an ErrorType from Download to the listener's Error call.
 */
package ru.alleno.SMTClient;

public class LoadException extends Exception {
    private static final long serialVersionUID = 1L;
    private ErrorType errorType;

    public LoadException(ErrorType type) {
        errorType = type;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

}
