/*
 * Fixes the brand to "Xiaomi" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class XiaomiModel extends AndroidModel {
    public XiaomiModel(String model) {
        super("Xiaomi", model);
    }
}
