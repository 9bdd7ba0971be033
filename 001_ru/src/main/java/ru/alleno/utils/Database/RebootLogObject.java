/*
 * Immutable reboot log entry holding id, date-time text, timezone and action strings;
 * RebootLogDatabaseWorker creates one from each row on read and takes its fields from getObjectMap
 * on write.
 */
package ru.alleno.utils.Database;

import java.util.HashMap;

import ru.alleno.utils.Database.abstractions.EventObject;

public class RebootLogObject extends EventObject {

    private final String TABLE_REBOOT_LOG_ID_FIELD_NAME = "id";
    private final String TABLE_REBOOT_LOG_DATETIME_FIELD_NAME = "datetime";
    private final String TABLE_REBOOT_LOG_TIMEZONE_FIELD_NAME = "timezone";
    private final String TABLE_REBOOT_LOG_ACTION_FIELD_NAME = "action";
    private final String id;
    private final String dateTime;
    private final String timezone;
    private final String action;

    public RebootLogObject(String id, String dateTime, String timezone, String action){
        this.id = id;
        this.dateTime = dateTime;
        this.timezone = timezone;
        this.action = action;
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

    public String getAction() {
        return action;
    }

    /**
     * Keys must equal the RebootLog column names, because RebootLogDatabaseWorker.write looks each
     * value up by column name; every value is a String or null.
     */
    @Override
    public HashMap<String, Object> getObjectMap() {
        HashMap<String, Object> objectMap = new HashMap<String, Object>();
        objectMap.put(TABLE_REBOOT_LOG_ID_FIELD_NAME, id);
        objectMap.put(TABLE_REBOOT_LOG_DATETIME_FIELD_NAME, dateTime);
        objectMap.put(TABLE_REBOOT_LOG_TIMEZONE_FIELD_NAME, timezone);
        objectMap.put(TABLE_REBOOT_LOG_ACTION_FIELD_NAME, action);
        return objectMap;
    }
}
