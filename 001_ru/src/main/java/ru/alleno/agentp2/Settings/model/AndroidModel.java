package ru.alleno.agentp2.Settings.model;

/**
 * A device model by Build.BRAND and Build.MODEL; both are compared ignoring case.
 */
public class AndroidModel {
    private final String brand;
    private final String model;

    public AndroidModel(String brand, String model) {
        this.brand = brand;
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public boolean isSameModel(String brand, String model) {
        return this.brand.equalsIgnoreCase(brand) && this.model.equalsIgnoreCase(model);
    }

    /** No brand or no model, e.g. nothing cached yet. */
    public boolean isEmpty() {
        return brand == null || brand.isEmpty() || model == null || model.isEmpty();
    }
}
