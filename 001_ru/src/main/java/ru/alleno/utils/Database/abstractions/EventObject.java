/*
 * Base for events that expose their fields as a map from names to values.
 */
package ru.alleno.utils.Database.abstractions;

import java.util.HashMap;

public abstract class EventObject {
    public abstract HashMap<String, Object> getObjectMap();
}
