/*
 * Subclass of the graphics GlassDrawable that adds IWrapped, returning a wrapper pointer held in a
 * private long that starts at zero.
 */
package ru.alleno.apwnd.graphics.proxy;

import ru.alleno.apwnd.controls.IWrapped;

public class GlassDrawable extends ru.alleno.apwnd.graphics.GlassDrawable implements IWrapped {
    public GlassDrawable(int backgroundColor) {
        super(backgroundColor);
    }

    private long _wrapperPtr = 0;

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }
}
