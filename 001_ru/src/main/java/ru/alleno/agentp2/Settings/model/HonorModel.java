/*
 * Fixes the brand to "Honor" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class HonorModel extends AndroidModel {
    public HonorModel(String model) {
        super("Honor", model);
    }
}
