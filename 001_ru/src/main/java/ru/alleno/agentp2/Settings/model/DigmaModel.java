/*
 * Fixes the brand to "DIGMA" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class DigmaModel extends AndroidModel {
    public DigmaModel(String model) {
        super("DIGMA", model);
    }
}
