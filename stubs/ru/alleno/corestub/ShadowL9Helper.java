package ru.alleno.corestub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ru.alleno.apwnd.wrappers.L9Helper;

/**
 * Core stand-in: appearance read from the core's cell store. A colour cell holds an Integer
 * (ARGB) or a "#RRGGBB" string; an icon cell holds its colour and is drawn as a square of the
 * asked size. Script errors are logged.
 */
@Implements(L9Helper.class)
public class ShadowL9Helper {

	@Implementation
	protected static void throwL9Exeption(int errorCode) {
		CoreLog.record("L9Helper.throwL9Exeption", errorCode);
	}

	@Implementation
	protected static Integer getColorFromCell(long cellPtr) {
		Object v = CoreCells.value(cellPtr);
		if (v instanceof Integer)
			return (Integer) v;
		if (v instanceof String && ((String) v).startsWith("#"))
			return Color.parseColor((String) v);
		return null;
	}

	@Implementation
	protected static Integer getActiveIconSize() {
		return CoreCells.activeIconSize;
	}

	@Implementation
	protected static Integer getDefaultIconSize() {
		return CoreCells.defaultIconSize;
	}

	@Implementation
	protected static Bitmap getIconFromCell(long cellPtr) {
		return getIconFromCell(cellPtr, CoreCells.activeIconSize);
	}

	@Implementation
	protected static Bitmap getIconFromCell(long cellPtr, int expectedSize) {
		Integer color = getColorFromCell(cellPtr);
		if (color == null || expectedSize <= 0)
			return null;
		Bitmap icon = Bitmap.createBitmap(expectedSize, expectedSize, Bitmap.Config.ARGB_8888);
		icon.eraseColor(color);
		return icon;
	}

	@Implementation
	protected static Drawable getDrawableFromCell(long cellPtr) {
		Integer color = getColorFromCell(cellPtr);
		return color != null ? new ColorDrawable(color) : null;
	}
}
