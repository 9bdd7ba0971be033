package ru.alleno.utils.Logging;

/**
 * Одна запись журнала FLog: уровень, тег и сообщение.
 */
public class FlogEvent {
    private final String _level;
    private final String _tag;
    private final String _msg;

    public FlogEvent(String level, String tag, String msg) {
        _level = level;
        _tag = tag;
        _msg = msg;
    }

    public String getLevel() {
        return _level;
    }

    public String getTag() {
        return _tag;
    }

    public String getMsg() {
        return _msg;
    }
}
