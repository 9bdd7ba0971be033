package ru.alleno.apwnd.system;

import android.graphics.BitmapFactory;

/**
 * Помощник дискового кэша изображений: выбор прореживания при декодировании.
 */
public class DiskLruCache {

	/**
	 * Наибольшая степень двойки, при которой обе стороны изображения options.outWidth x
	 * options.outHeight остаются не меньше запрошенных. Нулевой или отрицательный запрос (размер
	 * ещё не известен) не ограничивает изображение: результат 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (reqWidth <= 0 || reqHeight <= 0)
			return inSampleSize;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
