/*
 * Fixes the brand to "DEXP" and passes the given model to AndroidModel.
 */
package ru.alleno.agentp2.Settings.model;

public class DexpModel extends AndroidModel {
    public DexpModel(String model) {
        super("DEXP", model);
    }
}
