package ru.alleno.apwnd.graphics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import ru.alleno.apwnd.utils.BrandingHelper;

/**
 * Единая точка создания и декодирования изображений элементов управления.
 */
public class ManagedBitmaps {

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}

	public static Bitmap createScaledBitmap(Bitmap src, int width, int height, boolean filter) {
		return Bitmap.createScaledBitmap(src, width, height, filter);
	}

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}

	public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
		return BitmapFactory.decodeResource(res, id, options);
	}

	/**
	 * Изображение-шаблон из ресурса resId, в котором пиксели цвета templateColors[i] (без учёта
	 * прозрачности) перекрашены в newColors[i]; прозрачность пикселя шаблона сохраняется.
	 */
	public static Drawable getDrawableFromTemplateRes(Context context, int resId, int[] templateColors, int[] newColors) {
		Resources res = context.getResources();
		Bitmap template = decodeResource(res, resId);
		Bitmap bitmap = template.copy(Bitmap.Config.ARGB_8888, true);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int p = 0; p < pixels.length; p++) {
			int rgb = pixels[p] & 0x00FFFFFF;
			for (int i = 0; i < templateColors.length && i < newColors.length; i++) {
				if (rgb == (templateColors[i] & 0x00FFFFFF)) {
					int alpha = Color.alpha(pixels[p]) * Color.alpha(newColors[i]) / 255;
					pixels[p] = (alpha << 24) | (newColors[i] & 0x00FFFFFF);
					break;
				}
			}
		}
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return new BitmapDrawable(res, bitmap);
	}

	/**
	 * Изображение, хранимое строкой base64 в данных брендинга под ключом prefKey; null, если его
	 * там нет.
	 */
	public static Drawable getPicture(Context context, String prefKey) {
		SharedPreferences sPref = context.getSharedPreferences(BrandingHelper.BRAND_PREFERENCES, Context.MODE_PRIVATE);
		String data = sPref.getString(prefKey, null);
		if (data == null)
			return null;
		return getDrawableFromBitmap(data);
	}

	/** Изображение из строки base64 (PNG, JPEG); null, если строка пуста или не изображение. */
	public static BitmapDrawable getDrawableFromBitmap(String base64) {
		if (base64 == null || base64.trim().isEmpty())
			return null;
		byte[] bytes;
		try {
			bytes = Base64.decode(base64.trim(), Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/** Копия drawable, растянутая до width x height. */
	public static Drawable resizeDrawable(Drawable drawable, int width, int height) {
		Bitmap bitmap = createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable;
		copy.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		copy.draw(canvas);
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}
}
