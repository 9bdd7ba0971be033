package ru.alleno.apnetworking;

import android.util.Log;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Блокирующая выгрузка файла на FTP (сервер поддержки) с заданным числом попыток.
 */
public class NetworkFTPClient {
	private static final String TAG = "NetworkFTPClient";
	private static final int TIMEOUT_MS = 15000;

	/** Параметры подключения к FTP. */
	public static class FTPData {
		public final String host;
		public final int port;
		public final String user;
		public final String password;

		public FTPData(String host, int port, String user, String password) {
			this.host = host;
			this.port = port;
			this.user = user;
			this.password = password;
		}
	}

	private final FTPData _data;
	private final int _attempts;

	public NetworkFTPClient(FTPData data) {
		this(data, 1);
	}

	public NetworkFTPClient(FTPData data, int attempts) {
		_data = data;
		_attempts = Math.max(1, attempts);
	}

	/** FTP сервера поддержки; адрес и учётная запись - настройки. */
	public static FTPData getERRAPFTPData() {
		return new FTPData(System.getProperty("ru.alleno.support.ftp.host", "ftp.support.example"),
				Integer.parseInt(System.getProperty("ru.alleno.support.ftp.port", "21")),
				System.getProperty("ru.alleno.support.ftp.user", "anonymous"),
				System.getProperty("ru.alleno.support.ftp.password", ""));
	}

	/**
	 * Выгружает файл localPath в папку remoteDir (создаёт недостающие папки).
	 * @return true, если файл выгружен
	 */
	public boolean sendFile(String remoteDir, String localPath) {
		File file = new File(localPath);
		if (!file.isFile())
			return false;
		for (int i = 0; i < _attempts; i++) {
			if (trySend(remoteDir, file))
				return true;
		}
		return false;
	}

	private boolean trySend(String remoteDir, File file) {
		FTPClient client = new FTPClient();
		client.setConnectTimeout(TIMEOUT_MS);
		client.setDefaultTimeout(TIMEOUT_MS);
		try {
			client.connect(_data.host, _data.port);
			if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(_data.user, _data.password))
				return false;
			client.enterLocalPassiveMode();
			client.setFileType(FTP.BINARY_FILE_TYPE);
			for (String dir : remoteDir.split("/")) {
				if (dir.isEmpty())
					continue;
				if (!client.changeWorkingDirectory(dir)) {
					client.makeDirectory(dir);
					if (!client.changeWorkingDirectory(dir))
						return false;
				}
			}
			try (InputStream in = new FileInputStream(file)) {
				return client.storeFile(file.getName(), in);
			}
		} catch (Exception e) {
			Log.e(TAG, "sendFile: " + e);
			return false;
		} finally {
			try {
				if (client.isConnected()) {
					client.logout();
					client.disconnect();
				}
			} catch (Exception ignored) {
			}
		}
	}
}
