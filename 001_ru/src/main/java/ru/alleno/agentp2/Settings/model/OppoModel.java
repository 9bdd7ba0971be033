/*
 * Fixes the brand to "OPPO" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class OppoModel extends AndroidModel {
    public OppoModel(String model) {
        super("OPPO", model);
    }
}
