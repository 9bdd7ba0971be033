package ru.alleno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.alleno.apwnd.graphics.ManagedBitmaps;

public class BitmapUtils {

    public static Bitmap CreateEmptyBitmap(int width, int height) {
        return ManagedBitmaps.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap CreateBitmapFromFile(String path) {
        Bitmap newBitmap = BitmapFactory.decodeFile(path);
        if (newBitmap == null) {
            return null;
        }
        Bitmap res = newBitmap.copy(newBitmap.getConfig(), true);
        newBitmap.recycle();
        return res;
    }

    public static boolean SaveBitmapToFile(final Context context, Bitmap bitmap, String filePath) {
        boolean result = false;

        try {
            final Bitmap img = convertTransparentBackgroundToWhite(bitmap);
            if (img == null) {
                throw new FileNotFoundException();
            }
            final FileOutputStream fos = new FileOutputStream(filePath, false);
            result = img.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            if (img != bitmap) {
                img.recycle();
            }
            fos.close();

            FileHelper.scanFile(context, filePath);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static Bitmap convertTransparentBackgroundToWhite(Bitmap bitmap) {
        Bitmap newBitmap = null;

        if (bitmap != null) {
            if (bitmap.hasAlpha()) {
                try {
                    newBitmap =
                            Bitmap.createBitmap(
                                    bitmap.getWidth(),
                                    bitmap.getHeight(),
                                    bitmap.getConfig());
                    final Canvas canvas = new Canvas(newBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bitmap, 0, 0, null);

                } catch (RuntimeException e) {
                    newBitmap = null;
                }

            } else {
                newBitmap = bitmap;
            }
        }

        return newBitmap;
    }
}
