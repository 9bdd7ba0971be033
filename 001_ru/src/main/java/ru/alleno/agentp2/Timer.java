/*
 * Repeating timer that calls the native onTimerActivate with the stored pointer on every tick,
 * rescheduling itself on the Activity's decor view. Liveness is tracked by a static list of active
 * ids shared by all instances. StartTimer retires the old id and registers a new one, and
 * StopTimer removes the id, so pending tasks for a retired id stop the chain. The context must be
 * an Activity, because both scheduling paths cast it.
 */
package ru.alleno.agentp2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

/**
 * Класс реализации стандартного таймера
 * <p>Контекст передается конструктору
 */
public class Timer {
    /**
     * Shared by every Timer. Elements are removed through remove(Object) with boxed Integers; an
     * unboxed int would select remove(int index) and delete by position.
     */
    private static ArrayList<Integer> arrayTimers = new ArrayList<>();
    /**
     * Контекст для класса
     */
    private Context _context = null;
    /**
     * Passed back unchanged to onTimerActivate on each tick.
     */
    private long wrapperPtr = 0; // wrapper point for java object
    private int timerId = -1;

    static private int maxId = 0;
    /**
     * Ids rise from 0. At Integer.MAX_VALUE the counter resets, for example returning 0 and
     * leaving maxId at 1, so ids can repeat in a long-running process.
     */
    static private int getTimerId() {
        if (maxId == Integer.MAX_VALUE) {
            maxId = 0;
            Log.w("agentp2", "Timer id was overflowed");
        }
        return maxId++;
    }

    /**
     * Получить контекст
     */
    private Context getContext() {
        return _context;
    }

    public Timer(Context context, long _wrappedPtr) {
        _context = context;
        wrapperPtr = _wrappedPtr;
    }

    static private boolean isEnabled(int _id) {
        return arrayTimers.indexOf(new Integer(_id)) != -1;
    }

    private class OnTimerActivateTask implements Runnable {
        private int id = -1;
        private int interval = -1;
        OnTimerActivateTask(int _id, int _interval) {
            id = _id;
            interval = _interval;
        }
        @Override
        public void run() {

            // The id is checked before the native call and again after it, so a timer stopped or
            // restarted inside the callback is not rescheduled.
            if (isEnabled(id)) {
                onTimerActivate(wrapperPtr);
                Activity activity = (Activity) getContext();
                if (isEnabled(id)) {
                    activity.getWindow().getDecorView().postDelayed(new OnTimerActivateTask(id, interval), interval);
                }
            }
        }
    }

    /**
     * Запуск таймера с заданным интервалом
     * @param interval int
     */
    public void StartTimer(int interval) {
        Activity activity = (Activity) getContext();
        // Retires the previous chain before a new id is issued; a restart never leaves two chains
        // ticking for one Timer.
        arrayTimers.remove(new Integer(timerId));
        timerId = getTimerId();
        activity.getWindow().getDecorView().postDelayed(new OnTimerActivateTask(timerId, interval), interval);
        arrayTimers.add(new Integer(timerId));
    }

    /**
     * Остановка таймера
     */
    public void StopTimer() {
        // An already posted task still runs once, but it finds its id gone and neither ticks nor
        // reschedules.
        arrayTimers.remove(new Integer(timerId));
    }

    /**
     * Функция, которая вызывается с интевалом, заданным в методе StartTimer
     * @param wrappedPtr указатель на нативный объект таймера
     */
    native void onTimerActivate(long wrappedPtr);

}
