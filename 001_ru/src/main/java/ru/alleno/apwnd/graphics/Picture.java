/*
 * Holds an image with an id, an optional file path and a description. It is created from a file,
 * from an existing bitmap, or as an empty bitmap of a given size. A file-backed picture loads
 * lazily: getWidth and getHeight read only the image bounds on first use, and getBitmap decodes a
 * mutable bitmap on first use and keeps it. The other two kinds set their bitmap and size in the
 * constructor. save writes whatever getBitmap returns as PNG.
 */
package ru.alleno.apwnd.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Класс, хранящий изображение, его путь.
 */
public class Picture {
    /**
     * The create type decides whether size and bitmap are loaded later from _path; only
     * PICTURE_CREATE_TYPE_FROM_FILE loads them that way.
     */
    public static final int PICTURE_CREATE_TYPE_FROM_FILE = 0;
    public static final int PICTURE_CREATE_TYPE_BITMAP = 1;
    public static final int PICTURE_CREATE_TYPE_SIZE = 2;

    private static final String TAG = "Photo Picture";

    private String _id;
    private String _path;
    private String _description;
    private int _typePicture;
    /**
     * False only for a file-backed picture whose size has not been read yet. The size is read
     * once, so a later changePicturePath does not update width or height.
     */
    private boolean _isInit;
    private int _height, _width;
    private Bitmap _bitmap;


    // при создании со сторой изображения не нужно сразу загружать изображение
    public Picture(Context context, String id, String path) {
        _typePicture = PICTURE_CREATE_TYPE_FROM_FILE;
        _id = id;
        _path = path;
        _description = null;
        _isInit = false;
    }

    // нужно инициализировать ширину и высоту
    private void init(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds asks BitmapFactory for outWidth and outHeight only, without pixel
        // data; the size is then taken from the options.
        options.inJustDecodeBounds = true;
        ManagedBitmaps.decodeFile(path, options);
        _height = options.outHeight;
        _width = options.outWidth;
        _isInit = true;
    }

    /**
     * Создание пустой кратинки с шириной width и высотой height
     */
    public Picture(Context context, String id, int width, int height) {
        _typePicture = PICTURE_CREATE_TYPE_SIZE;
        _id = id;
        _bitmap = ManagedBitmaps.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        initSize(_bitmap);
        _isInit = true;
    }

    // Создание изображения из Bitmap
    // инициализируем ширину и высоту изображения
    public Picture(Context context, String id, Bitmap bitmap) {
        _typePicture = PICTURE_CREATE_TYPE_BITMAP;
        _id = id;
        // The argument bitmap is recycled after copying, so the caller must not use it afterwards;
        // this picture keeps a mutable copy.
        _bitmap = bitmap.copy(bitmap.getConfig(), true);
        bitmap.recycle();
        initSize(_bitmap);
        _isInit = true;
    }

    public void initSize(Bitmap bmp) {
        _height = bmp.getHeight();
        _width = bmp.getWidth();
    }

    public Bitmap getBitmap() {
        // Once a bitmap exists it is returned as is. A file-backed picture is decoded on the first
        // call, and a failed decode leaves _bitmap null, so the next call tries again.
        if (_bitmap != null) {
            return _bitmap;
        } else if (getCreateType() == PICTURE_CREATE_TYPE_FROM_FILE) {
            if (Build.VERSION.SDK_INT < 11) {
                // inMutable недоступен, поэтому делаем изменяемую копию
                Bitmap bm = ManagedBitmaps.decodeFile(_path);
                if (null == bm) {
                    _bitmap = null;
                } else {
                    Bitmap.Config bmConfig = bm.getConfig();
                    // getConfig can return null for some decoded formats, so ARGB_8888 is used for
                    // the copy in that case.
                    if (bmConfig == null) {
                        bmConfig = Bitmap.Config.ARGB_8888;
                    }
                    _bitmap = bm.copy(bmConfig, true);
                    bm.recycle();
                }
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // From API 11, inMutable lets the decoder return an editable bitmap directly, with
                // no second copy.
                options.inMutable = true;
                _bitmap = ManagedBitmaps.decodeFile(_path, options);
            }
        }
        return _bitmap;
    }


    public String getId() {
        return _id;
    }

    public int getCreateType() {
        return _typePicture;
    }

    public String getPath() {
        return _path;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public int getHeight() {
        if (!_isInit && _typePicture == PICTURE_CREATE_TYPE_FROM_FILE)
            init(_path);
        return _height;
    }

    public int getWidth() {
        if (!_isInit && _typePicture == PICTURE_CREATE_TYPE_FROM_FILE)
            init(_path);
        return _width;
    }

    /**
     * Only the path changes; a bitmap already loaded and a size already read are kept.
     */
    public void changePicturePath(String newPath) {
        _path = newPath;
    }

    // Сохранение картинки по пути
    public boolean save(String path) {
        boolean compress = false;
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(path, false);
            // For PNG the quality value 50 is ignored, because PNG is lossless. If getBitmap
            // returns null, save returns false before the file is opened, and the stream is not
            // closed when compress throws.
            compress = bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compress;
    }

    // Картинку открыли для редактирования
    public boolean isPictureOpenForEdit() {
        // A file-backed picture counts as open only after getBitmap has decoded it.
        return _bitmap != null && _bitmap.isMutable();
    }
}
