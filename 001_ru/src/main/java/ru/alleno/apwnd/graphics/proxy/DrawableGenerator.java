/*
 * Static factory that wraps a color int in a new ColorDrawable.
 */
package ru.alleno.apwnd.graphics.proxy;

import android.graphics.drawable.ColorDrawable;

public class DrawableGenerator {
    public static ColorDrawable generateColorDrawable(int color){
        return new ColorDrawable(color);
    }
}
