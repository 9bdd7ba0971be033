/*
 * Loads picture-cell bitmaps for a table off the UI thread, sized to fit each cell. LoadBitmapTask
 * does the background work: if the cell data has no pictureSize yet, it first reads only the image
 * bounds to work out the fitted size and a power-of-two sample factor, then decodes and scales the
 * picture and stores it in the ImageCache under its path; back on the UI thread it invalidates the
 * cell. The computed size is written onto the cell data, so later loads of that cell skip the
 * bounds pass. A missing file falls back to the gallery_item drawable.
 */
package ru.alleno.apwnd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.proxy.TableBox;
import ru.alleno.apwnd.graphics.ImageCache;
import ru.alleno.apwnd.graphics.ManagedBitmaps;

public class PhotocatalogImageLoader {
    private Context _context;
    /**
     * Cap on the sampling target: a fitted size whose area exceeds 1000×1000 is sampled as if
     * 1000×1000 were wanted.
     */
    private static final Size PHOTOCATALOG_IMAGE_SIZE = new Size(1000, 1000);
    public static float REDRAWING_SCALE_STEP = 1.5f;

    public PhotocatalogImageLoader(Context context) {
        this._context = context;
    }

    private Context getContext() {
        return this._context;
    }

    /**
     * Takes one CellPictureData; only data[0] is read.
     */
    public static class LoadBitmapTask extends AsyncTask<CellPictureData, Void, Bitmap> {
        private TableBox.TableBoxColumnProxy.CellDrawingData _delegate;
        private ImageCache _imageCache;
        private PhotocatalogImageLoader _loader;

        public LoadBitmapTask(TableBox.TableBoxColumnProxy.CellDrawingData delegate, ImageCache imageCache, PhotocatalogImageLoader loader) {
            this._delegate = delegate;
            this._imageCache = imageCache;
            this._loader = loader;
        }

        @Override
        protected Bitmap doInBackground(CellPictureData... data) {
            CellPictureData cellData = data[0];
            Bitmap bitmap = null;
            if (cellData != null) {
                // First load of this cell: fills in pictureSize and its sample factor, which
                // getImage requires.
                if (cellData.getData().pictureSize == null)
                    this._loader.getSampledImageSize(cellData.getData(), cellData.getControlSize());

                try {
                    bitmap = this._loader.getImage(cellData.getData());
                    // Nothing decoded, e.g. pictureSize still null; the cache is left untouched
                    // and onPostExecute does nothing.
                    if (bitmap == null)
                        return null;

                    this._imageCache.addBitmapToCache(cellData.getData().picturePath, bitmap);
                } catch (Exception x) {
                    // Decode or cache failures are only logged; a bitmap decoded before the
                    // failure can still be returned below.
                    x.printStackTrace();
                }
                if (cellData.getData().pictureSize != null)
                    return bitmap;
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Nothing new to draw, so the cell is not invalidated.
            if (result == null) return;
            this._delegate.invalidate();
        }
    }

    /**
     * Returns the largest power of two that still leaves both sides at least the requested size
     * after dividing. Example: 4000×3000 wanting 1000×750 has halves 2000×1500; the loop passes at
     * 1 (2000≥1000, 1500≥750) giving 2, passes at 2 (1000, 750) giving 4, fails at 4 (500), so 4
     * is returned, decoding at 1000×750. An image no larger than the target keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, Size imageSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > imageSize.Height || width > imageSize.Width) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= imageSize.Height
                    && (halfWidth / inSampleSize) >= imageSize.Width) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Carries one cell's request into LoadBitmapTask: the canvas, the cell size used as the fit
     * box, and the cell data that receives pictureSize.
     */
    public static class CellPictureData {
        private Canvas canvas;
        private Size controlSize;
        private TableBox.TableBoxColumnProxy.CellDrawingData data;

        public CellPictureData(Canvas _canvas, Size _controlSize, TableBox.TableBoxColumnProxy.CellDrawingData _cellData) {
            this.canvas = _canvas;
            this.controlSize = _controlSize;
            this.data = _cellData;
        }

        public Canvas getCanvas() {
            return this.canvas;
        }

        public Size getControlSize() {
            return this.controlSize;
        }

        public TableBox.TableBoxColumnProxy.CellDrawingData getData() {
            return this.data;
        }
    }

        /**
         * Largest size with the original's aspect ratio that fits inside maxSize. Example:
         * 2000×1000 into 500×500 has ratio 2.0 against 1.0, so width stays 500 and height becomes
         * 500/2.0 = 250; 1000×2000 takes the other branch, width 500×0.5 = 250, height 500. The
         * int cast truncates.
         */
        private Size CalculateResizeToFit(Size originalSize, Size maxSize) {
        float originalAspectRatio = (float) originalSize.Width / originalSize.Height;
        float maximalAspectRatio = (float)maxSize.Width / maxSize.Height;
        int scaledWidth = maxSize.Width;
        int scaledHeight = maxSize.Height;

        if (maximalAspectRatio > originalAspectRatio)
            scaledWidth = (int) (maxSize.Height * originalAspectRatio);
        else
            scaledHeight = (int) (maxSize.Width / originalAspectRatio);
        return new Size(scaledWidth, scaledHeight);
        }

    /**
     * Returns null while pictureSize is unset, so getSampledImageSize must run first; otherwise it
     * decodes at the stored sample factor, then scales to exactly the fitted width and height.
     */
    private Bitmap getImage(TableBox.TableBoxColumnProxy.CellDrawingData data) {
        String localPath = data.picturePath;
        Size pictSize = data.pictureSize;
        if (pictSize == null) return null;

        File file = new File(localPath);
        // This sentinel path routes decoding to the gallery_item placeholder resource instead of
        // the file.
        if (!file.exists())
            localPath = "agentp2_image_null";

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha.
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bmOptions.inSampleSize = pictSize.SampledSize;
        bmOptions.inJustDecodeBounds = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            bmOptions.inMutable = true;
        Bitmap bitmap = !localPath.equals("agentp2_image_null") ?
                ManagedBitmaps.decodeFile(localPath, bmOptions) :
                ManagedBitmaps.decodeResource(getContext().getResources(), R.drawable.gallery_item, bmOptions);
        Bitmap scaledBitmap = ManagedBitmaps.createScaledBitmap(bitmap, pictSize.Width, pictSize.Height, false);
        return scaledBitmap;
    }

    /**
     * Bounds-only pass: with inJustDecodeBounds set, the decode fills outWidth and outHeight from
     * the file or placeholder. The fitted cell size becomes data.pictureSize, with the sample
     * factor taken against that size, or against 1000×1000 when the fitted area is bigger.
     */
    private void getSampledImageSize(TableBox.TableBoxColumnProxy.CellDrawingData data, Size controlSize) {
        String localPath = data.picturePath;
        File file = new File(localPath);
        if (!file.exists())
            localPath = "agentp2_image_null";
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            bmOptions.inMutable = true;
        if (!localPath.equals("agentp2_image_null"))
            ManagedBitmaps.decodeFile(localPath, bmOptions);
        else
            ManagedBitmaps.decodeResource(getContext().getResources(), R.drawable.gallery_item, bmOptions);
        Size imageSize = new Size(bmOptions.outWidth, bmOptions.outHeight);
        Size pictureSize = CalculateResizeToFit(imageSize, controlSize);
        int inSampleSize = calculateInSampleSize(bmOptions, pictureSize.isBigger(PHOTOCATALOG_IMAGE_SIZE) ? PHOTOCATALOG_IMAGE_SIZE : pictureSize);
        bmOptions.inSampleSize = inSampleSize;
        bmOptions.inJustDecodeBounds = false;
        data.pictureSize = new Size(pictureSize.Width, pictureSize.Height, inSampleSize);
    }

    /**
     * Width and Height in pixels plus SampledSize, the decode sample factor, which stays 1 unless
     * the three-argument constructor sets it.
     */
    public static class Size {
        public Size(int w, int h) {
            this.Width = w;
            this.Height = h;
        }

        public Size(int w, int h, int sampledSize) {
            this.Width = w;
            this.Height = h;
            this.SampledSize = sampledSize;
        }

        public int Width;
        public int Height;
        int SampledSize = 1;
        /**
         * Compares areas, not sides: 2000×400 is not bigger than 1000×1000 (800000 against
         * 1000000).
         */
        boolean isBigger(Size another) {
            return Width * Height > another.Width * another.Height;
        }
    }
}
