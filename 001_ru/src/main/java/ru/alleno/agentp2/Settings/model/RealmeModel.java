/*
 * Fixes the brand to "Realme" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class RealmeModel extends AndroidModel {
    public RealmeModel(String model) {
        super("Realme", model);
    }
}
