/*
 * Each wrapper-taking method unwraps the CellDataWrapper to its raw pointer and passes it to a
 * native routine that yields a colour, bitmap or drawable. A null wrapper returns null without any
 * native call.
 */
package ru.alleno.apwnd.wrappers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

// Provides several convenience methods wrapping native L9 functionality.
public class L9Helper {
    public static Integer getColor(CellDataWrapper colorCellWrapper){
        if(colorCellWrapper != null)
            return getColorFromCell(colorCellWrapper.getWrapperPtr());
        return null;
    }
    /**
     * The argument is not read; the native default icon size is unboxed to int.
     */
    public static int getDefaultIcon(CellDataWrapper iconCellWrapper){
        return getDefaultIconSize();
    }

    public static Bitmap getIcon(CellDataWrapper iconCellWrapper){
        if(iconCellWrapper != null)
            return getIconFromCell(iconCellWrapper.getWrapperPtr());
        return null;
    }

    public static Drawable getDrawable(CellDataWrapper iconCellWrapper){
        if(iconCellWrapper != null)
            return getDrawableFromCell(iconCellWrapper.getWrapperPtr());
        return null;
    }

    /**
     * The numeric code is logged under the tag "L9Error" first, so it is recorded even if the
     * native call raises an exception.
     */
    public static void throwExeption(L9Error errorCode){
        Log.e("L9Error", "throwExeption: L9Error =" + errorCode.getErrorCode() );
        throwL9Exeption(errorCode.getErrorCode());
    }

    /**
     * Same as the one-argument getIcon, but also passes the requested size to the native overload.
     */
    public static Bitmap getIcon(CellDataWrapper iconCellWrapper, int expectedSize){
        if(iconCellWrapper != null)
            return getIconFromCell(iconCellWrapper.getWrapperPtr(), expectedSize);
        return null;
    }


    public static native void throwL9Exeption(int errorCode);
    public static native Integer getColorFromCell(long cellPtr);
    public static native Integer getActiveIconSize();
    public static native Integer getDefaultIconSize();
    public static native Bitmap getIconFromCell(long cellPtr);
    public static native Bitmap getIconFromCell(long cellPtr, int expectedSize);
    public static native Drawable getDrawableFromCell(long cellPtr);

}
