/*
 * Fixes the brand to "itel" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class ItelModel extends AndroidModel {
    public ItelModel(String model) {
        super("itel", model);
    }
}
