package ru.alleno.apprint;

/**
 * Ориентация бумаги
 */
public enum PaperOrientation {
    /**
     * книжная
     */
    PORTRAIT,
    /**
     * альбомная
     */
    LANDSCAPE,
    /**
     * обратная книжная
     */
    REVERSE_PORTRAIT,
    /**
     * обратная альбомная
     */
    REVERSE_LANDSCAPE
}
