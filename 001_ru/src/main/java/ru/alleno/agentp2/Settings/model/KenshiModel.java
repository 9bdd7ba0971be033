/*
 * Fixes the brand to "KENSHI" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class KenshiModel extends AndroidModel {
    public KenshiModel(String model) {
        super("KENSHI", model);
    }
}
