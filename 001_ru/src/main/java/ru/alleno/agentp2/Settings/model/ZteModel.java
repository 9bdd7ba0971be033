/*
 * Fixes the brand to "ZTE" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class ZteModel extends AndroidModel {
    public ZteModel(String model) {
        super("ZTE", model);
    }
}
