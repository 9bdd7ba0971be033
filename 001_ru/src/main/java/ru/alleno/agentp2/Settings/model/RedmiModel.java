/*
 * Fixes the brand to "Redmi" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class RedmiModel extends AndroidModel {
    public RedmiModel(String model) {
        super("Redmi", model);
    }
}
