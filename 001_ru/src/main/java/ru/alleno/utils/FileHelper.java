package ru.alleno.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Работа с файлами: копирование, чтение, запись, zip, временные файлы.
 */
public class FileHelper {
	private static final int BUFFER_SIZE = 8192;

	public static String tryAddSlash(String path) {
		return path.endsWith("/") ? path : path + "/";
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}

	public static void copyFile(File src, File dst) throws IOException {
		copyStream(new FileInputStream(src), new FileOutputStream(dst));
	}

	/** Записывает поток (например, текущий элемент zip) в файл; поток не закрывается. */
	public static void WriteFile(InputStream in, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		}
	}

	/** Содержимое файла, или null, если его не прочесть. */
	public static byte[] getFileBytes(File file) {
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			byte[] data = new byte[(int) file.length()];
			int off = 0, read;
			while (off < data.length && (read = in.read(data, off, data.length - off)) != -1)
				off += read;
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean writeByteToFile(File file, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean deleteFile(File file) {
		return file.delete();
	}

	public static boolean deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory())
					deleteDirectory(f);
				else
					f.delete();
			}
		return dir.delete();
	}

	/** Папка name во внешней папке приложения (или во внутренней, если внешней нет). */
	public static File createFolder(Context context, String name) {
		File root = context.getExternalFilesDir(null);
		if (root == null)
			root = context.getFilesDir();
		File dir = new File(root, name);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/** Полные пути файлов папки, или null, если её не прочесть. */
	public static ArrayList<String> getFilesInDir(File dir) {
		if (dir == null)
			return null;
		File[] files = dir.listFiles();
		if (files == null)
			return null;
		ArrayList<String> paths = new ArrayList<String>();
		for (File f : files)
			if (f.isFile())
				paths.add(f.getAbsolutePath());
		return paths;
	}

	/** Файл name в кэше приложения; replace удаляет прежний файл и создаёт пустой. */
	public static File getTemporaryFile(Context context, String name, boolean replace) {
		File file = new File(context.getCacheDir(), name);
		try {
			if (replace && file.exists())
				file.delete();
			if (!file.exists())
				file.createNewFile();
		} catch (IOException e) {
			return null;
		}
		return file;
	}

	/** Упаковывает файлы (без папок) в zip; null, если архив не собран. */
	public static File zip(ArrayList<String> files, String zipFileName) {
		File zipFile = new File(zipFileName);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			byte[] buffer = new byte[BUFFER_SIZE];
			for (String path : files) {
				File f = new File(path);
				out.putNextEntry(new ZipEntry(f.getName()));
				try (InputStream in = new FileInputStream(f)) {
					int read;
					while ((read = in.read(buffer)) != -1)
						out.write(buffer, 0, read);
				}
				out.closeEntry();
			}
		} catch (IOException e) {
			return null;
		}
		return zipFile;
	}

	public static void scanFile(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}

	public static Uri getURIUsingFileProvider(String path, Context context) {
		return FileProvider.getUriForFile(context, context.getPackageName(), new File(path));
	}
}
