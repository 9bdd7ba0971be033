package ru.alleno.apwnd.graphics;

import android.graphics.Color;

/**
 * Вычисления над цветами ARGB.
 */
public class ColorUtils {

	/** Яркость цвета по формуле восприятия (0..255). */
	private static double luminance(int color) {
		return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
	}

	public static boolean isDarkColor(int color) {
		return luminance(color) < 128;
	}

	/** Чёрный для светлого цвета и белый для тёмного: цвет текста, читаемого на фоне color. */
	public static int calcContrastColor(int color) {
		return isDarkColor(color) ? Color.WHITE : Color.BLACK;
	}

	/**
	 * Меняет яркость цвета на delta в каждой составляющей (положительная - светлее), прозрачность
	 * сохраняется.
	 */
	public static int changeBrightness(int delta, int color) {
		return Color.argb(Color.alpha(color), clamp(Color.red(color) + delta),
				clamp(Color.green(color) + delta), clamp(Color.blue(color) + delta));
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}
}
