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
 * Этот класс инициализирует WebView, загружает в него html и принтит его в файл png.
 */
public class HTMLFilePrinter {

    public static int bitmapWidth;
    public static int bitmapHeight;

    private String _data;       //строка данных, которые мы хотим напечатать
    /**
     * The flag is static, so every instance shares it; a page finishing in one printer can trigger
     * the picture listener of another.
     */
    private static AtomicBoolean _contentReady = new AtomicBoolean(false);          //для проверки готовности webview
    private String _filePath;   //путь файла для печати
    private CustomWebView _webView;     //WebView
    private Context _context;

    /**
     * Тип контента: 0 - ссылка, иначе html код
     */
    private int _contentType;

    /**
     * Конструктор сохраняет параметры и задает размеры bitmap
     *
     * @param context  context родительского елемента
     * @param filePath путь, в котором будет создан файл
     * @param data     строка данных
     */
    public HTMLFilePrinter(Context context, String filePath, String data) {
        _contentType = 0;
        _context = context;
        _filePath = filePath;
        _data = data;
        bitmapWidth = 1155;    //устанавливаем ширину
        bitmapHeight = 1705;   //устанавливаем высоту
    }

    /**
     * Инициализируем WebView и задаем все parameters
     */
    private void initWebViewAndStartPrintingWhenReady() {
        _webView = new CustomWebView(_context);
        _webView.getSettings().setAppCacheEnabled(false);              //отключить кэш
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        _webView.getSettings().setAllowFileAccess(true);               //разрешаем доступ к файлам
        _webView.getSettings().setJavaScriptEnabled(true);             //разрешаем использовать javascript
        _webView.getSettings().setLoadWithOverviewMode(false);
        _webView.getSettings().setUseWideViewPort(false);
        _webView.setInitialScale(100);

        _webView.setWebChromeClient(new WebChromeClient());

        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                _contentReady.set(true);                    //отмечаем, что контент загружен
            }
        });

        _webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {       //когда весь контент загружен, отрисуем его на bitmap
                if (_contentReady.get()) {
                    _contentReady.set(false);
                    printHtmlToFile(_filePath);
                }
            }
        });

        // The WebView is never attached to a window, so it gets an explicit size here; without it
        // the view has zero size and draws nothing.
        _webView.layout(0, 0, bitmapWidth, bitmapHeight);
        if (_contentType == 0) _webView.loadUrl(_data);     //загружаем в зависимости от типа контента
        else _webView.loadDataWithBaseURL(null, _data, "text/html", "UTF-8", null);
    }

    /**
     * Печатает в файл
     */
    private void printHtmlToFile(String filePath) {
        int pageNumber = 0;
        // This first draw goes into a throwaway bitmap and is discarded; only the draws in the
        // loop below reach the file.
        Bitmap blankBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
        Canvas blankCanvas = new Canvas(blankBitmap);
        _webView.draw(blankCanvas);
        blankBitmap.recycle();
        // With an empty path nothing is written, although the view has already been drawn once.
        if (!filePath.equals("")) {
            FileOutputStream outFileStream = null;
            // Enough bands of bitmapHeight are drawn to cover the content height, at least one.
            int contentHeight = (int) Math.ceil(_webView.getContentHeight() * _webView.getScale());
            int bandCount = Math.max(1, (contentHeight + bitmapHeight - 1) / bitmapHeight);
            for (int i = 0; i < bandCount; i++) {

                final Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
                bitmap.setDensity(300);
                bitmap.eraseColor(Color.WHITE);
                final Canvas canvas = new Canvas(bitmap);
                // The canvas is shifted up by one band per pass, so pass 1 draws content rows
                // 1705..3409.
                canvas.translate(0, -bitmapHeight * i);
                _webView.draw(canvas);
                // Each band is one page: it gets its own file, named by its page number.
                File file = new File(createFileName(filePath, pageNumber));
                try {
                    file.createNewFile();
                    outFileStream = new FileOutputStream(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    bitmap.recycle();
                    return;
                }
                // If opening the file failed, the method has already returned.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outFileStream);
                try {
                    Log.e("agentp2", "send");
                    outFileStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A file holds one PNG, so it is closed after each band.
                pageNumber++;
                if (outFileStream != null)
                    try {
                        outFileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                bitmap.recycle();
            }
        }
    }

    /**
     * @param filePath путь файла, в который печатаем
     * @param pageNum  номер напечатанной страницы в контенте
     * @return имя файла, парсенное по номеру страницы
     */
    private static String createFileName(String filePath, int pageNum) {
        StringBuilder sb = new StringBuilder(filePath);
        // The page number goes before the last dot of the file name: "a/b.png" with page 0 becomes
        // "a/b_0.png". A file name without a dot gets the page number at the end.
        int dot = filePath.lastIndexOf('.'); /* находим расширение */
        sb.insert(dot > filePath.lastIndexOf(File.separatorChar) ? dot : sb.length(), "_" + String.valueOf(pageNum)); // вставляем перед расширением подчеркивание и номер страницы
        return sb.toString();
    }

    /**
     * Стартует выполнение печати
     */
    public void print() {
        // Loading is asynchronous, so the file is written later from the picture listener, not by
        // the time this returns.
        initWebViewAndStartPrintingWhenReady();
    }

    /**
     * Устанавливает тип контента
     *
     * @param contentType показывает какой тип контента хранить
     */
    public void SetContentType(int contentType) {
        // Must be called before print(): the content type is read only when the WebView is
        // created.
        _contentType = contentType;
    }
}
