package ru.alleno.apzxing;

public final class EncodeHintType {

    /**
     * Specifies what degree of error correction to use.
     */
    public static final EncodeHintType ERROR_CORRECTION = new EncodeHintType();

    /**
     * Specifies what character encoding to use where applicable.
     */
    public static final EncodeHintType CHARACTER_SET = new EncodeHintType();

    /**
     * The private constructor limits instances to the two constants, so compare them by identity.
     */
    private EncodeHintType() {
    }
}
