package ru.alleno.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Канал связи с устройством (ККТ, сканер): драйверы открывают его, читают и пишут в его потоки.
 * Потоки отдаются без проверяемых исключений; поток ввода поддерживает available(), на нём
 * построены таймауты чтения драйверов.
 */
public abstract class Connection {

	/** Открывает канал; false, если устройство недоступно. */
	public abstract boolean connect() throws IOException;

	public abstract void disconnect();

	public abstract boolean isConnected();

	public abstract InputStream getInputStream();

	public abstract OutputStream getOutputStream();
}
