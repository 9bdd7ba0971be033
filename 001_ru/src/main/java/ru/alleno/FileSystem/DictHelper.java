package ru.alleno.FileSystem;

import android.content.Context;

/**
 * Строки интерфейса по идентификатору ресурса.
 */
public class DictHelper {

	public static String GetStringByResId(Context context, int resId) {
		return context.getString(resId);
	}

	public static String GetValueByCode(Context context, int code) {
		return context.getString(code);
	}
}
