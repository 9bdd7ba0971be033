package ru.alleno.utils.Database;

import java.util.HashMap;

import ru.alleno.utils.Database.abstractions.EventObject;

/** Класс объекта последней дельты. В основном используется как конечный
 * результат, который Вернет нам дб воркер (полученный из дб). Может использоваться, как
 * и любой другой дата класс*/

public class LastDeltaObject extends EventObject {

    /**
     * These keys must match the column names TimeChangeLastDeltaDatabaseWorker looks up in write,
     * or that write throws on unboxing.
     */
    private final String TABLE_LASTDELTA_DELTA_FIELD_NAME = "delta";
    private final String TABLE_LASTDELTA_ELAPSED_TIME_FIELD_NAME = "elapsed";

    private final long delta, elapsed;

    public LastDeltaObject(long delta, long elapsedTime) {

        this.delta = delta;
        this.elapsed = elapsedTime;
    }

    public long getDelta() {
        return delta;
    }

    public long getElapsed() {
        return elapsed;
    }

    @Override
    public HashMap<String, Object> getObjectMap() {
        HashMap<String, Object> objectMap = new HashMap<String, Object>();
        objectMap.put(TABLE_LASTDELTA_DELTA_FIELD_NAME, delta);
        objectMap.put(TABLE_LASTDELTA_ELAPSED_TIME_FIELD_NAME, elapsed);
        return objectMap;
    }

}
