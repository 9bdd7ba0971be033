/*
 * Fixes the brand to "POCO" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class PocoModel extends AndroidModel {
    public PocoModel(String model) {
        super("POCO", model);
    }
}
