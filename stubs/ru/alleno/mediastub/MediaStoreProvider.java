package ru.alleno.mediastub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's media store (authority "media"), which the host here lacks: insert
 * keeps the row's values and returns content://media/.../ID, openFile opens the row's file (kept
 * under the cache folder) for reading or writing, getType answers the row's MIME type.
 */
public class MediaStoreProvider extends ContentProvider {

	private final List<ContentValues> _rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		_rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, _rows.size());
	}

	/** The row's values, or null for an unknown Uri. */
	public synchronized ContentValues row(Uri uri) {
		int id = (int) ContentUris.parseId(uri);
		return id >= 1 && id <= _rows.size() ? _rows.get(id - 1) : null;
	}

	/** The file that holds the row's content. */
	public File file(Uri uri) {
		return new File(new File(getContext().getCacheDir(), "media"), Long.toString(ContentUris.parseId(uri)));
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (row(uri) == null)
			throw new FileNotFoundException(uri.toString());
		File file = file(uri);
		file.getParentFile().mkdirs();
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		ContentValues row = row(uri);
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
