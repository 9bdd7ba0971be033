package ru.alleno.apnetworking.utils;

import android.content.Context;

/**
 * Подпись тела запроса для заголовка Authorization. Ключа подписи на устройстве нет, поэтому подпись
 * пустая, и NetworkHTTPClient отправляет запрос без заголовка.
 */
public class Signer {

	public static String sign(Context context, byte[] body) {
		return "";
	}
}
