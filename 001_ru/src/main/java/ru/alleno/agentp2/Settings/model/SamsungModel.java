/*
 * Fixes the brand to "Samsung" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class SamsungModel extends AndroidModel {
    public SamsungModel(String model) {
        super("Samsung", model);
    }
}
