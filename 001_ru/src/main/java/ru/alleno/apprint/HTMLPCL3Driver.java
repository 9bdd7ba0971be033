package ru.alleno.apprint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

/**
 * Этот класс инициализирует WebView, загружает в него html и принтит его
 */
public class HTMLPCL3Driver extends PCL3Driver {
    /**
     * Строка, котоую мы хотим напечатать
     */
    private String _data;
    /**
     * WebView, в котором загружаем наш контент
     */
    private CustomWebView _webView;
    /**
     * Задержка в мс перед печатью
     */
    private static int _printDelay;
    /**
     * Разрешение печати
     */
    private static int _dpi;
    /**
     * Ширина бумаги, на которой печатаем, в пикселах
     */
    private static int _pageWidth;
    /**
     * Высота бумаги, на которой печатаем, в пикселах
     */
    private static int _pageHeight;
    /**
     * Хранит тип контента; 0 - ссылка; 1 - html код
     */
    private int _contentType;
    /**
     * Обработчик, который выполняет задержку
     */
    private Handler _printHandler;
    /**
     * Высота части страницы в пикселях, которая отрисовывается и отправляется на принтер за один раз
     */
    private static final int PAGE_PART_FOR_PRINTING = 50;

    /**
     * Конструктор для значений по умолчанию
     */
    public HTMLPCL3Driver() {
        _data = "";
        _contentType = 0;
    }

    /**
     * Возвращает данные о паузе перед стартом печати
     *
     * @return value of _printDelay
     */
    public static int getPrintDelay() {
        return _printDelay;
    }

    /**
     * Задает данные о паузе перед стартом печати
     *
     * @param printDelay задержка перед стартом печати
     */
    public static void setPrintDelay(int printDelay) {
        _printDelay = printDelay;
    }

    /**
     * Задает ширину бумаги после рендеринга страницы в bitmap
     *
     * @param pageWidth ширина в пикселях
     */
    public static void setPageWidth(int pageWidth) {
        _pageWidth = pageWidth;
    }

    /**
     * Задает высоту бумаги после рендеринга страницы в bitmap
     *
     * @param pageHeight высота в пикселях
     */
    public static void setPageHeight(int pageHeight) {
        _pageHeight = pageHeight;
    }

    /**
     * Задает разрешение
     *
     * @param dpi разрешение
     */
    public static void setDPI(int dpi) {
        _dpi = dpi;
    }

    /**
     * Инициализация WebView и печать в обработчике с задержкой
     */
    private void initWebViewAndStartPrintingWhenReady() {
        try {
            // This Handler binds to the calling thread's Looper, so the delayed print runs on that
            // thread, not on the UI thread. The calling thread needs a Looper, which endSending()
            // later quits.
            _printHandler = new Handler();
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _webView = new CustomWebView(getContext());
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
                            // The delay gives scripts and layout time to settle after load before
                            // the page is drawn.
                            _printHandler.postDelayed(new Runnable() {      //обьект  Runnable стартует через _printDelay милисекунд
                                @Override
                                public void run() {
                                    try {
                                        printHTML();                     //здесь вызываем печать после задержки
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                        ApPrint._handler.obtainMessage(ApPrint.STATUS_IO_ERROR).sendToTarget();       //говорим что печать не удалась
                                        Looper.myLooper().quit();
                                    }
                                }
                            }, _printDelay);
                        }
                    });
                    // The view is only PAGE_PART_FOR_PRINTING (50) px tall, matching the band
                    // bitmap that printHTML draws into.
                    _webView.layout(0, 0 /*размеры окна которое получит webView*/, _pageWidth, PAGE_PART_FOR_PRINTING);
                    if (_contentType == 0) _webView.loadUrl(_data);
                    else _webView.loadDataWithBaseURL(null, _data, "text/html", "UTF-8", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Стартует выполнение печати
     */
    @Override
    public void Print() throws IOException {
        initWebViewAndStartPrintingWhenReady();
    }

    /**
     * Добавляет строку, которую хотим напечатать
     *
     * @param text строка, которую будем печатать
     */
    @Override
    public void AddText(String text) {
        _data = text;
    }

    /**
     * отсылает чатсть команды для начала режима принта
     */
    private void startSending() throws IOException {
        // These eight commands match the ones PCL3Driver.printTextAsImage sends; here the raster
        // resolution comes from _dpi instead of the fixed 300.
        writeBytes("\u001b&l26A");
        writeBytes("\u001b&a0L");
        writeBytes("\u001b&l0E");
        writeBytes("\u001b*p0X");
        // This format call passes no Locale; in locales with non-ASCII digits the number would not
        // be plain ASCII, unlike PCL3Driver, which uses Locale.US.
        writeBytes(String.format("\u001b*t%dR", _dpi));
        writeBytes("\u001b*r3F");
        writeBytes("\u001b*r1A");
        writeBytes("\u001b*b2m");
    }

    /**
     * Send page Feed.
     */
    private void sendPageFeed() throws IOException {
        writeBytes("\f");
    }

    /**
     * Отсылает bitmap на принетр
     *
     * @param bitmap рисунок в виде bitmap, который мы хотим напечатать
     */
    private void sendBitmap(Bitmap bitmap) throws IOException {
        sendBitmap(bitmap, bitmap.getHeight());
    }

    /**
     * Отсылает bitmap на принтер
     *
     * @param bmp    рисунок в виде bitmap, который мы хотим напечатать
     * @param height высота bitmap'а, который нам нужно загрузить в принтер
     */
    private void sendBitmap(Bitmap bmp, int height) throws IOException {
        // The height may be less than the bitmap's own height, so only the top rows are encoded.
        int width = bmp.getWidth();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);           //достаем пиксели
        byte[][] rowdata = TIFFEncoding(pixels, height, width);        //переводим в rle пиксели
        for (int j = 0; j < rowdata.length; j++) {
            // Every encoded row is sent as its own transfer-raster command carrying the byte
            // count, followed by the row bytes.
            writeBytes(String.format("\u001b*b%dW", rowdata[j].length));
            write(rowdata[j]);
        }
    }

    /**
     * Показывает какой тип контента хранить
     *
     * @param contentType показывает какой тип контента хранить
     */
    @Override
    public void SetContentType(int contentType) {
        _contentType = contentType;
    }

    /**
     * Завершает процесс печати
     */
    private void endSending() throws IOException {
        //завершаем отсылку
        writeBytes("\u001b*rB");
        // End() resets the printer and flushes. The UI is then told printing is done, and the
        // printing thread's Looper is stopped, so the delayed print must run on that Looper
        // thread.
        End();
        ApPrint._handler.obtainMessage(0).sendToTarget();       //говорим что печать завершена
        Looper.myLooper().quit();
    }

    /**
     * inner класс для работы с UI-thread
     */
    private class UIThreadWorker implements Runnable {

        int pagesCount = 0;
        boolean needWait = true;

        /**
         * Просчитываем кол-во страниц и покидаем режим ожидания
         */
        @Override
        public void run() {
            // The content height is divided into page counts rounding up: 3400/1700 gives 2 pages,
            // and 3401/1700 gives 3. Zero content gives 0 pages.
            pagesCount = _webView.getContentHeight() / _pageHeight + 1;
            if (_webView.getContentHeight() % _pageHeight == 0) pagesCount--;

            // needWait is set and read under the worker's monitor, so the printing thread sees the
            // result after it wakes.
            synchronized (this) {
                needWait = false;
                notify();
            }
        }
    }

    private void drawOnUiThread(final Canvas canvas) {
        final boolean[] done = {false};
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    _webView.draw(canvas);
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notify();
                    }
                }
            }
        });
        synchronized (done) {
            while (!done[0]) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Напечатать html (запускается с задержкой из webview.onPageFinished())
     * Здесь происходит весь процесс печатания. Высота контента запрашивается в UI-thread, поэтому находим количество страниц там
     * и продолжаем печатать когда функция UIThreadWorker.run() закончится
     */
    private void printHTML() throws IOException {

        startSending();

        UIThreadWorker bgWorks = new UIThreadWorker();      //находим кол-во страниц в UI-thread
        ((Activity) getContext()).runOnUiThread(bgWorks);
        int pagesCount;
        synchronized (bgWorks) {
            while (bgWorks.needWait) {
                try {
                    bgWorks.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            pagesCount = bgWorks.pagesCount;
        }

        Bitmap bitmap = Bitmap.createBitmap(_pageWidth, PAGE_PART_FOR_PRINTING, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        int firstPartToDrawHeight;
        try {
            for (int i = 0; i < pagesCount; i++) {
                // A page is cut into 50 px bands, with the leftover sent first: a 1705 px page gives a
                // 5 px band and then 34 full bands.
                firstPartToDrawHeight = _pageHeight % PAGE_PART_FOR_PRINTING;
                int partsOnPage = _pageHeight / PAGE_PART_FOR_PRINTING;
                if (firstPartToDrawHeight > 0) {        //если остаются целые части и часть страницы, неделимая на PAGE_PART_FOR_PRINTING
                    // The band bitmap is not cleared between draws, so the WebView must paint an
                    // opaque background.
                    drawOnUiThread(canvas);
                    // Only the top remainder rows of the bitmap are sent; the canvas then moves by
                    // that same amount so the next band starts where this one ended.
                    sendBitmap(bitmap, firstPartToDrawHeight);      //печатаем остаток
                    canvas.translate(0, -firstPartToDrawHeight);
                }
                for (int j = 0; j < partsOnPage; j++) {
                    drawOnUiThread(canvas);
                    sendBitmap(bitmap);
                    // The translation builds up across pages and is never reset, so each page
                    // continues down the content.
                    canvas.translate(0, -bitmap.getHeight());
                }
                sendPageFeed();
            }
        } finally {
            bitmap.recycle();
        }

        endSending();
    }
}
