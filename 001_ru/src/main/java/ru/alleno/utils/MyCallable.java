package ru.alleno.utils;

/**
 * Обеспечение возвата значения из callback'а
 * @param <I> входной тип
 * @param <O> выходной тип
 */
public interface MyCallable<I, O> {
    /**
     * Called with the callback's input, and what it returns is handed back to the caller of the
     * callback.
     */
    O onResultReceived(I in);
}
