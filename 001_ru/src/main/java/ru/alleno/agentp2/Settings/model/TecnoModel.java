/*
 * Fixes the brand to "TECNO" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class TecnoModel extends AndroidModel {
    public TecnoModel(String model) {
        super("TECNO", model);
    }
}
