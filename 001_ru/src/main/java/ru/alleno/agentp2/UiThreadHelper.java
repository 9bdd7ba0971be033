package ru.alleno.agentp2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Класс для взаимодействия с UI-потоком Activity.
 */
public class UiThreadHelper {
    /**
     * Интерфейс для обратного вызова {@link #processPendingUiEvents}.
     */
    public interface UiCallback {
        /**
         * Метод для выполнения события UI-потока.
         */
        void onUiEventsProcessed();
    }

    /**
     * Обработка всех отложенных событий UI-потока.
     *
     * @param activity Текущее Activity.
     * @param callback Вызываемая функция для выполнения задачи в UI-потоке.
     * @throws IllegalStateException если данный метод вызывается из рабочего потока.
     */
    public static void processPendingUiEvents(final Activity activity, final UiCallback callback) {
        // Handler runnables and activity state must be used from the main thread, so calls from
        // any other thread fail at once.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Метод должен вызываться из UI-потока!");
        }
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // Activity активна: выполнить задачу после обработки уже поставленных событий UI-потока
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Activity могла завершиться до выполнения задачи, проверить снова
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        callback.onUiEventsProcessed();
                    }
                }
            });
        } else {
            // Activity завершена: выполнить обратный вызов сразу
            callback.onUiEventsProcessed();
        }
    }
}
