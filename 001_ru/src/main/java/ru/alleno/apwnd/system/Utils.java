package ru.alleno.apwnd.system;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import ru.alleno.apwnd.controls.graphics.Font;

/**
 * Общие помощники элементов управления.
 */
public class Utils {

	/** Диалог создан и показан сейчас на экране. */
	public static boolean isActiveDialog(Dialog dialog) {
		return dialog != null && dialog.isShowing();
	}

	/** Размер пикселей изображения в байтах. */
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getAllocationByteCount();
	}

	/**
	 * Размер текста, набранного шрифтом font: ширина самой длинной строки и высота не более maxLines
	 * строк (maxLines <= 0 - без ограничения) при переносе по ширине maxWidth (maxWidth < 0 - без
	 * переноса).
	 */
	public static Point getTextSize(Context context, CharSequence text, Font font, int maxWidth, int maxLines) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		if (font != null) {
			paint.setTypeface(font.getTypeface());
			paint.setTextSize(TypedValue.applyDimension(font.getFontSizeUnit(), font.getFontSizeBase(),
					SystemInfo.getDisplayMetrics(context)));
			font.fillSpannable(spannable);
		}
		int width = maxWidth >= 0 ? maxWidth : (int) Math.ceil(Layout.getDesiredWidth(spannable, paint));
		StaticLayout.Builder builder = StaticLayout.Builder.obtain(spannable, 0, spannable.length(), paint, Math.max(width, 0))
				.setIncludePad(true);
		if (maxLines > 0)
			builder.setMaxLines(maxLines).setEllipsize(TextUtils.TruncateAt.END);
		StaticLayout layout = builder.build();
		int textWidth = 0;
		for (int i = 0; i < layout.getLineCount(); i++)
			textWidth = Math.max(textWidth, (int) Math.ceil(layout.getLineWidth(i)));
		return new Point(textWidth, layout.getHeight());
	}
}
