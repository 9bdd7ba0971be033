/*
 * Fixes the brand to "Lenovo" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class LenovoModel extends AndroidModel {
    public LenovoModel(String model) {
        super("Lenovo", model);
    }
}
