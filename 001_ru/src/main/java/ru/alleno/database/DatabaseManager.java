package ru.alleno.database;

import android.content.Context;

import java.io.File;

import ru.alleno.utils.ConfigurationHelper;

/**
 * Работа с файлами баз данных приложения.
 */
public class DatabaseManager {
	private final Context _context;

	public DatabaseManager(Context context) {
		_context = context;
	}

	/** Удаляет все файлы в папке баз данных. */
	public void deleteAllBases() {
		File dir = new File(new ConfigurationHelper(_context).getDataBasePath());
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isFile())
				f.delete();
		}
	}
}
