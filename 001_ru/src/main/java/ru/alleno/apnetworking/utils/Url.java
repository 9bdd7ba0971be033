package ru.alleno.apnetworking.utils;

import java.util.Arrays;
import java.util.List;

/**
 * Адреса онлайн-сервисов (восстановление идентификатора устройства, проверка лицензии ScannerPlus).
 * Каждый адрес - настройка (System property), по умолчанию адрес сервиса.
 */
public class Url {
	public static final String APONLINE_URL = System.getProperty("ru.alleno.aponline.url", "https://aponline.example/");
	public static final String RESTORE_DEVICE = System.getProperty("ru.alleno.restore.device.path", "RestoreDevice");
	public static final String SCANNERPLUS_LICENSE_CHECK = System.getProperty("ru.alleno.scannerplus.check.path", "ScannerPlusLicense");
	/** Адреса, между которыми выбирают по индексу; первый - основной. */
	public static final List<String> URLs = Arrays.asList(APONLINE_URL,
			System.getProperty("ru.alleno.aponline.reserve.url", "https://aponline-reserve.example/"));
}
