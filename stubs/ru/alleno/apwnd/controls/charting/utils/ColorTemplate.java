// Stand-in for the repackaged chart library (not served by any registry): colour helpers.
package ru.alleno.apwnd.controls.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** "#rrggbb" as an opaque colour. */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return Color.rgb((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }
}
