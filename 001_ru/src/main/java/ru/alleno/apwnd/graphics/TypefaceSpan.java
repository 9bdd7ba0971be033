package ru.alleno.apwnd.graphics;

import android.graphics.Typeface;

/**
 * Участок текста, набранный заданной гарнитурой.
 */
public class TypefaceSpan extends android.text.style.TypefaceSpan {

	public TypefaceSpan(Typeface typeface) {
		super(typeface);
	}
}
