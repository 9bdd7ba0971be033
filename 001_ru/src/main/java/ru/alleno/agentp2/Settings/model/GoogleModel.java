/*
 * Fixes the brand to "google" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class GoogleModel extends AndroidModel {
    public GoogleModel(String model) {
        super("google", model);
    }
}
