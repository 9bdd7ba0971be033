/*
 * Fixes the brand to "Teclast" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class TeclastModel extends AndroidModel {
    public TeclastModel(String model) {
        super("Teclast", model);
    }
}
