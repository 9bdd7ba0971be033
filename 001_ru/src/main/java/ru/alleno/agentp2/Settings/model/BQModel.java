/*
 * Fixes the brand to "BQru" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class BQModel extends AndroidModel {
    public BQModel(String model) {
        super("BQru", model);
    }
}
