package ru.alleno.apwnd.graphics.proxy;

import ru.alleno.apwnd.controls.IWrapped;

/**
 * this class exists as proxy between real LinearGradientDrawable and its wrapper.
 */
public class LinearGradientDrawable extends ru.alleno.apwnd.graphics.LinearGradientDrawable implements IWrapped {

    public LinearGradientDrawable(int[] colors, float[] absolutePositions, float angleDegrees) {
        super(colors, absolutePositions, angleDegrees);
    }

    /**
     * Never assigned in Java, so it reads 0 unless it is set from outside.
     */
    private long _wrapperPtr;

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }
}
