/*
 * Immutable entry of the TimeChangeLog table, holding an id, date-time text, timezone and delta,
 * that turns itself into a column-name map; TimeChangeLogDatabaseWorker builds these from rows on
 * read and reads this map on write.
 */
package ru.alleno.utils.Database;

import java.util.HashMap;

import ru.alleno.utils.Database.abstractions.EventObject;

/** Класс объекта лога. Используется как в контекстах записи лога, так и чтения. */

public class LogObject extends EventObject {
    private final String TABLE_LOG_ID_FIELD_NAME = "id";
    private final String TABLE_LOG_DATETIME_FIELD_NAME = "datetime";
    private final String TABLE_LOG_DELTA_FIELD_NAME = "delta";
    private final String TABLE_LOG_TIMEZONE_FIELD_NAME = "timezone";
    private final String id;
    private final String dateTime;
    private final String timezone;
    private final long delta;

    public LogObject(String id, String dateTime, String timezone, long delta){
        this.id = id;
        this.dateTime = dateTime;
        this.timezone = timezone;
        this.delta = delta;
    }

    public String getId() {
        return id;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getDelta() {
        return delta;
    }

    /**
     * Keys equal the TimeChangeLog column names that TimeChangeLogDatabaseWorker.write looks up;
     * delta is stored boxed as a Long, so that method's (long) cast unboxes it.
     */
    @Override
    public HashMap<String, Object> getObjectMap() {
        HashMap<String, Object> objectMap = new HashMap<String, Object>();
        objectMap.put(TABLE_LOG_ID_FIELD_NAME, id);
        objectMap.put(TABLE_LOG_DATETIME_FIELD_NAME, dateTime);
        objectMap.put(TABLE_LOG_TIMEZONE_FIELD_NAME, timezone);
        objectMap.put(TABLE_LOG_DELTA_FIELD_NAME, delta);
        return objectMap;
    }

}
