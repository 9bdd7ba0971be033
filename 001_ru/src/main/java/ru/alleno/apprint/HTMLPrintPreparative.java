package ru.alleno.apprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All state is static, so creating a new instance replaces the view, context, sizes and file path
 * used by every earlier instance.
 */
public class HTMLPrintPreparative {
    public static CustomWebView _webView = null;
    private static Context _context = null;
    private static final AtomicBoolean ready = new AtomicBoolean(false);
    private static String _filePath = "";
    public static int bitmapsCount = 0;
    private boolean _printType = false;
    public static int bitmapWidth;
    public static int bitmapHeight;
    /**
     * @param printType is the type of printing: true - print to paper, false - print to file.
     */
    @SuppressWarnings("deprecation")
    public HTMLPrintPreparative(Context mContext, boolean printType) {
        // Paper printing renders strips 2310 wide and 52 high. File printing renders pages 1155 by
        // 1705.
        if (printType) {
            bitmapWidth = 1155 * 2;
            bitmapHeight = 52;
        } else {
            bitmapWidth = 1155;
            bitmapHeight = 1705;
        }
        HTMLPrintPreparative._context = mContext;
        _printType = printType;
        _webView = new CustomWebView(_context);
        _webView.getSettings().setAppCacheEnabled(false);
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webView.getSettings().setAllowFileAccess(true);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setLoadWithOverviewMode(true);
        _webView.getSettings().setUseWideViewPort(true);
        _webView.setWebChromeClient(new WebChromeClient());
        _webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ready.set(true);
            }
        });
        _webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                // Only the first picture after a page finishes loading triggers printing. Clearing
                // the flag stops later redraws of the same page from printing it again.
                if (ready.get()) {
                    ready.set(false);
                    if (_printType) {
                        HTMLPrintPreparative.printHTML();
                    } else {
                        HTMLPrintPreparative.printHtmlToFile(_filePath);
                    }
                }
            }
        });
        // The view is never attached to a window, so this explicit layout is what gives it a
        // drawing size.
        _webView.layout(0, 0, bitmapWidth, bitmapHeight);

    }

    /** Show a web page from a string containing an HTML formatted text.
     * @param data the page body.
     */
    public void loadData(String data) {
        _webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
    }
    /** Sets the path used when printing to a file.
     * @param filePath - the path where to save the generated image files.
     */
    public void setFilePath(String filePath) {
        _filePath = filePath;
    }
    /** Show a web page from a server.
     * @param url the page URL.
     */
    public void loadURL(String url) {
        _webView.loadUrl(url);
    }

    /** 
     * Builds the name of the file for one part of the printed page.
     * 
     * @param filePath - the base file name; the part number is inserted before the first dot.
     * @param pageNum - part number
     * 
     * @return the name of the image file where the part will be stored.
     */
    private static String createFileName (String filePath, int pageNum) {
        StringBuilder sb = new StringBuilder(filePath);
        // The part number goes before the first dot of the file name, so "a.b.png" with part 3
        // becomes "a_3.b.png". A file name without a dot gets the part number at the end.
        int dot = filePath.indexOf('.', filePath.lastIndexOf(File.separatorChar) + 1);
        sb.insert(dot < 0 ? sb.length() : dot, "_"+String.valueOf(pageNum));
        return sb.toString();
    }

    /**
     * Prints the currently loaded web page body to a file.
     */
    static void printHtmlToFile(String filePath) {
        int vScrollRange = _webView.getVerticalScrollRange();
        // This is computed the same way as bitmapsCount in printHTML.
        int pageCount = vScrollRange / bitmapHeight + 1;
        int pageNumber = 0;
        File file = null;
        FileOutputStream fileOut = null;

        // This draws once into a scratch bitmap and discards the result before the page bitmaps
        // are drawn.
        Bitmap mBmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
        Canvas mCanvas = new Canvas(mBmp);
        _webView.draw(mCanvas);
        mBmp.recycle();
        // An empty path writes nothing.
        if (!filePath.equals("")) {
            for (int i = 0; i < pageCount; i++) {
                Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                bitmap.setDensity(300);
                // RGB_565 has no alpha, so the bitmap is filled white first and areas the page
                // leaves unpainted stay white.
                bitmap.eraseColor(Color.WHITE);
                Canvas canvas = new Canvas(bitmap);
                // This shifts part i of the page into the bitmap. For example, with height 1705
                // and i = 2, content from y = 3410 is drawn at the top.
                canvas.translate(0, -bitmapHeight * i);

                _webView.draw(canvas);
                file = new File(createFileName(filePath, pageNumber));
                try {
                    file.createNewFile();
                    fileOut = new FileOutputStream(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmap.recycle();
                    return;
                }

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);

                try {
                    Log.e("agentp2","send"); fileOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A file holds one PNG, so it is closed after each part and the part number advances.
                pageNumber++;
                if (fileOut != null)
                    try {
                        fileOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                bitmap.recycle();
            }
        }
    }


    /**
     * Prints the currently loaded web page body to the paper.
     */
    static void printHTML() {
        try {
            // Driver failures are only logged. Strips are still rendered and endSending is still
            // called.
            HTMLPCL3Driver.startSending();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Strip count is the scroll range divided by the strip height, plus one. For example,
        // range 4000 at height 52 gives 76 + 1 = 77. An exact multiple still adds one extra strip.
        bitmapsCount = _webView.getVerticalScrollRange() / bitmapHeight + 1;

        {
            Bitmap mBmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            Canvas mCanvas = new Canvas(mBmp);
            _webView.draw(mCanvas);
            mBmp.recycle();
        }

        for (int i = 0; i < bitmapsCount; i++) {
            Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
            bitmap.setDensity(300);
            bitmap.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(bitmap);
            canvas.translate(0, -bitmapHeight * i);
            _webView.draw(canvas);
            try {
                // Strips are sent in top-to-bottom order.
                HTMLPCL3Driver.sendBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            bitmap.recycle();           
        }

        try {
            HTMLPCL3Driver.endSending();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
