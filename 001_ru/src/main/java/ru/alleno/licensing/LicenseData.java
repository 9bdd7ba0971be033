package ru.alleno.licensing;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Данные действующей лицензии (номер, срок действия, идентификатор обмена, сотрудник), переданные
 * ядру после успешной проверки.
 */
public enum LicenseData {
	instance;

	private static final String TAG_LICENSE_NUMBER = "licenseNumber";
	private static final String TAG_EXPIRATION_DATE = "expirationDate";
	private static final String TAG_EXCHANGE_ID = "exchangeId";
	private static final String TAG_WORKER = "worker";

	private String licenseNumber = "";
	private String expirationDate = "";
	private String exchangeId = "";
	private String worker = "";

	/**
	 * "unlimit" - бессрочная; пустая или нечитаемая дата - недействительна; иначе дата должна быть
	 * позже текущего момента.
	 */
	public boolean checkExpirationDate(String date) {
		if (date == null || date.isEmpty())
			return false;
		if (date.equals("unlimit"))
			return true;
		try {
			Date expiration = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
			return expiration != null && expiration.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	public void saveLicenseData(JsonObject json) {
		licenseNumber = getString(json, TAG_LICENSE_NUMBER);
		expirationDate = getString(json, TAG_EXPIRATION_DATE);
		exchangeId = getString(json, TAG_EXCHANGE_ID);
		worker = getString(json, TAG_WORKER);
	}

	private static String getString(JsonObject json, String key) {
		return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}

	public String getExchangeId() {
		return exchangeId;
	}
}
