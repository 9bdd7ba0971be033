package ru.alleno.apprint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Driver for printer, that use PCL3 language
 */
public class PCL3Driver extends PrinterDriver {
    //region Fields

    /**
     * Установка размера страницы A4
     */
    private final String PCL3COMMAND_SET_PAGE_SIZE_A4 = "\u001b&l26A";

    /**
     * Установка нулевого левого поля
     */
    private final String PCL3COMMAND_SET_LEFT_MARGIN = "\u001b&a0L";

    /**
     * Установка  верхнего поля
     */
    private final String PCL3COMMAND_SET_TOP_MARGIN = "\u001b&l0E";

    /**
     * Указание прозрачного режима DATA
     */
    private final String PCL3COMMAND_SET_TRANSPARENT_DATA_MODE = "\u001b*p0X";

    /**
     * Установка разрешения растровых изображений
     */
    private final String PCL3COMMAND_SET_RASTER_RESOLUTION = "\u001b*t%dR";
    // %d - разрешение растровых изображений в точках на дюйм (dpi)

    /**
     * Указание начала растровой графики
     */
    private final String PCL3COMMAND_START_RASTER = "\u001b*r1A";

    /**
     * Выбор метода TIFF-сжатия
     */
    private final String PCL3COMMAND_SET_TIFF_COMPRESSION_METHOD = "\u001b*b2m";

    /**
     * Размеры для формата A4
     */
    public static final double A4WIDTH = 8.3;
    public static final double A4HEIGHT = 11.7;
    /**
     * Количество строк на странице для книжной ориентации
     */
    public static final int POTRTRAIT_LINES = 65;

    /**
     * Количество строк на странице для альбомной ориентации
     */
    public static final int LANDSCAPE_LINES = 45;

    /**
     * стандартное значение шага символов
     */
    private static final float CPI_10 = 10f;

    /**
     * Коэффициент размера шрифта
     */
    private static final float MAGIC_CONST = 1.66f;

    /**
     * Количество строк на странице
     */
    public static final int LINEPERPAGE = 65;

    /**
     * Разрешение печатающих головок принтеров (и не только)
     */
    public static final int DPI = 300;

    /**
     * Битовое изображение
     */
    public Bitmap bitmap;

    /**
     * Битмап для рисования надписей в лэндскейп-моде
     */
    private Bitmap _tempBitmap;

    /**
     * флаг книжной ориентации
     */
    private boolean _portraitMode = false;

    //endregion

    //region Ovverides

    @Override
    public void Start() throws IOException {
        // Start and End are guarded by _isReady, so repeat calls do nothing until the state flips.
        if (!_isReady) {
            setVariables();
            _isReady = true;
            // This is the universal exit-language sequence; it is sent both before the first reset
            // and after the last one, so the job is framed on both sides.
            writeBytes("\u001b%-12345X");
            ResetPrinter();
        }
    }

    @Override
    public void End() throws IOException {
        if (_isReady) {
            _isReady = false;
            ResetPrinter();
            writeBytes("\u001b%-12345X");
            flush();
        }
    }

    @Override
    public void ResetPrinter() throws IOException {
        writeBytes("\u001bE");
    }

    @Override
    public void SetPrinterSettings(PrinterSettings printerSettings) {
        //TODO реализовать здесь установку разрешение и ширины бумаги, печатаемой на принтере (в случае если это понадобится)
    }

    @Override
    public void SetOrientation(PaperOrientation paramOrientation) {
        //TODO REVERSE_PORTRAIT & REVERSE_LANDSCAPE не поддерживается пока
        if (paramOrientation == PaperOrientation.PORTRAIT) {
            _portraitMode = true;
        } else if (paramOrientation == PaperOrientation.LANDSCAPE) {
            _portraitMode = false;
        }
    }

    @Override
    public void SetLeftMargin(int leftMargin) {
        //TODO реализовать здесь сдвиг левого поля, если это потребуется
    }

    @Override
    public void SetRightMargin(int rightMargin) {
        //TODO реализовать здесь сдвиг правого поля, если это потребуется
    }

    @Override
    public void SetTopMargin(int topMargin) {
        //TODO реализовать здесь сдвиг верхнего поля, если это потребуется
    }

    @Override
    public void SetBottomMargin(int bottomMargin) {
        //TODO реализовать здесь сдвиг нижнего поля.
    }

    @Override
    public void SetBold(boolean bold) {
        // Styles are kept as inline tags in the buffered text. drawTextWithTypeface parses them
        // back when the text is rendered.
        if (bold) _data.append("<b>");
        else _data.append("</b>");
    }

    @Override
    public void SetItalic(boolean italic) {
        if (italic) _data.append("<i>");
        else _data.append("</i>");
    }

    @Override
    public void SetUnderline(boolean underline) {
        if (underline) _data.append("<u>");
        else _data.append("</u>");
    }

    @Override
    public void SetDoubleStrike(boolean doubleStrike) {

    }

    @Override
    public void NextLine() {
        // parseText splits lines on "\n" only, so the "\r" stays at the end of each line and is
        // drawn as part of that line.
        _data.append("\r\n");
    }

    @Override
    public void NewPage() {
        //TODO проверить корректность Formfeed для принтеров PCL3
        _data.append("\f");
    }

    @Override
    public void SetPaperType(PaperType paperType) {
    }

    @Override
    public void SetFontSize(int cpi) {
        // _cpi is the divisor for the text size in printTextAsImage; a zero value would give an
        // infinite size.
        _cpi = cpi;
    }

    @Override
    public void AddEscapedText(String escapedText) throws IOException {
    }

    @Override
    public void AddText(String text) {
        _data.append(text);
    }

    @Override
    public void SetDraftMode(boolean draftMode) {
        //TODO проверить поддерживается ли draft mode для pcl3 принтеров
    }

    /**
     * функция кодирует массив пикселей и отправляет в принтер
     *
     * @throws IOException
     */
    public void sendLineToPrinter() throws IOException {
        // Each call sends the whole shared bitmap, one printer band, as TIFF-compressed raster
        // rows.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);           //достаем пиксели
        byte[][] rowdata = TIFFEncoding(pixels, height, width);        //переводим в rle пиксели
        for (int i = 0; i < rowdata.length; i++) {
            writeBytes(String.format(Locale.US, "\u001b*b%dW", rowdata[i].length));
            write(rowdata[i]);
        }
    }

    /**
     * функция расставляет стили шрифта для каждой из полученных подстрок
     *
     * @param line          строка с тегами стилей
     * @param canvas        канва полотна
     * @param paint         пэинт
     * @param typefaceStyle стили шрифта
     */
    private void drawTextWithTypeface(String line, Canvas canvas, Paint paint, TypefaceSettings typefaceStyle) {
        int textPos = 0;
        // Zero-width lookaround splits keep each tag as its own element: "a<b>c" becomes ["a",
        // "<b>", "c"].
        String[] tagSplit = line.split("((?<=<b>)|(?=<b>))|((?<=</b>)|(?=</b>))|((?<=<i>)|(?=<i>))|((?<=</i>)|(?=</i>))|((?<=<u>)|(?=<u>))|((?<=</u>)|(?=</u>))");
        //парсим подстроки по тегам
        for (String part : tagSplit) {
            //определяем, насколько меняем стили в данном месте
            if (part.equalsIgnoreCase("<b>")) typefaceStyle.BoldIncrement();
            else if (part.equalsIgnoreCase("</b>")) typefaceStyle.BoldDecrement();
            else if (part.equalsIgnoreCase("<i>")) typefaceStyle.ItalicIncrement();
            else if (part.equalsIgnoreCase("</i>")) typefaceStyle.ItalicDecrement();
            else if (part.equalsIgnoreCase("<u>")) typefaceStyle.UnderlineIncrement();
            else if (part.equalsIgnoreCase("</u>")) typefaceStyle.UnderlineDecrement();
            else {
                typefaceStyle.setSettingsToPaint(paint);
                Path path = new Path();
                // The baseline is fixed at y=30 within the 53 px line bitmap.
                paint.getTextPath(part, 0, part.length(), textPos, 30f, path);
                canvas.drawPath(path, paint);
                // textPos is an int, so the fractional part of each width is dropped and long
                // styled lines can drift slightly to the left.
                textPos += paint.measureText(part);
            }
        }
    }

    /**
     * функция рисует картинки в книжной ориентации
     *
     * @param line          строка
     * @param typefaceStyle стили типфейса
     * @param canvas        канва полотна
     * @param paint         паинт канвы
     */
    private void createBitmapLinePortrait(String line, TypefaceSettings typefaceStyle, Canvas canvas, Paint paint) {
        drawTextWithTypeface(line, canvas, paint, typefaceStyle);
    }

    /**
     * функция рисует картинки в ландшфтной ориентации
     *
     * @param pageLines     все строки на данной странице
     * @param realLineNumber текущая строка
     * @param typefaceStyle стили типфейса
     * @param canvas        канва полотна
     * @param paint         паинт канвы
     */
    private void createBitmapLineLandscape(ArrayList<String> pageLines, int realLineNumber, TypefaceSettings typefaceStyle, Canvas canvas, Paint paint) {
        int rightMarginCounter = 0;
        // Landscape draws each line into a 3510 px wide strip, then rotates it 90° so it becomes a
        // column on the 2490 px band.
        Canvas verticalCanvas = new Canvas(_tempBitmap); // это нужно чтобы текст не как сбоку книги читался, а как остальной
        for (String line : pageLines) {
            drawTextWithTypeface(line, verticalCanvas, paint, typefaceStyle);

            /* поворот битмапа*/
            Matrix m = new Matrix();
            m.postRotate(90);
            m.postScale(1, 1);
            // Columns are placed from the right edge, 37.5 px in, one strip height (53 px) per
            // column. The vertical offset moves up by one band per realLineNumber, so each call
            // prints the next 53 px slice of the rotated page.
            m.postTranslate(bitmap.getWidth() - 37.5f - _tempBitmap.getHeight() * (rightMarginCounter + 1) /*right margin*/, 0 - bitmap.getHeight() * realLineNumber);
            canvas.drawBitmap(_tempBitmap, m, null);
            rightMarginCounter++;
            // The strip is cleared after each column; otherwise the next line would be drawn over
            // it.
            verticalCanvas.drawColor(Color.WHITE);
        }
    }

    /**
     * функция разбивает текст на страницы и строки
     *
     * @param text         данный текст
     * @param linesByPage строк на страницу для данной ориентации
     * @return массив страниц, каждый из которых содержит массив строк
     */
    private ArrayList<ArrayList<String>> parseText(String text, int linesByPage) {
        ArrayList<ArrayList<String>> parsedText = new ArrayList<>();

        // Form feeds split the text into pages, and pages longer than linesByPage are cut into
        // further pages: 100 lines at 65 per page give pages of 65 and 35.
        String[] rawPages = text.split("\f");
        for (String rawPage : rawPages) {
            String[] rawLines = rawPage.split("\n");
            ArrayList<String> parsedLines = new ArrayList<>();
            int countString = 0;
            for (String line : rawLines) {
                parsedLines.add(line);
                countString++;
                if (countString == linesByPage) {
                    countString = 0;
                    parsedText.add(parsedLines);
                    parsedLines = new ArrayList<>();
                }
            }
            // Empty remainders are dropped, but an empty page between form feeds still gives one
            // empty-string line.
            if (parsedLines.size() != 0)
                parsedText.add(parsedLines);
        }

        return parsedText;
    }

    /**
     * метод печатает текст как картинку
     *
     * @param text исходный текст для печати
     */
    public void printTextAsImage(String text) throws IOException {

        //загружаем нужные шрифты
        String fontDir = System.getProperty("ru.alleno.print.font.dir", "/data/data/ru.alleno.agentp2/fontPrint/");
        TypefaceSettings typefaceStyle = new TypefaceSettings(
                Typeface.createFromFile(fontDir + "cour.ttf"),
                Typeface.createFromFile(fontDir + "courbd.ttf"),
                Typeface.createFromFile(fontDir + "couri.ttf"),
                Typeface.createFromFile(fontDir + "courbi.ttf")
        );

        // 2490 × 53 is one band at 300 dpi: 8.3 in × 300 = 2490 px, and 53 px is one text line.
        bitmap = Bitmap.createBitmap(2490 /* ширина строки */, 53 /*высота строки */, Bitmap.Config.ARGB_8888);
        _tempBitmap = Bitmap.createBitmap(3510, 53 /*высота строки */, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        typefaceStyle.setSettingsToPaint(paint);
        paint.setColor(Color.BLACK);
        // At 10 cpi the text size is 1.66 × 300 / 10 = 49.8 px, and the scale is 1.0. At 20 cpi
        // the glyphs are half as high and half as wide.
        paint.setTextSize(MAGIC_CONST * DPI / _cpi);
        paint.setTextScaleX(CPI_10 / _cpi);

        writeBytes(PCL3COMMAND_SET_PAGE_SIZE_A4);
        writeBytes(PCL3COMMAND_SET_LEFT_MARGIN);
        writeBytes(PCL3COMMAND_SET_TOP_MARGIN);
        writeBytes(PCL3COMMAND_SET_TRANSPARENT_DATA_MODE);
        writeBytes(String.format(Locale.US, PCL3COMMAND_SET_RASTER_RESOLUTION, DPI));
        writeBytes("\u001b*r3F");
        writeBytes(PCL3COMMAND_START_RASTER);
        writeBytes(PCL3COMMAND_SET_TIFF_COMPRESSION_METHOD);


        int linesOnPage = _portraitMode ? POTRTRAIT_LINES : LANDSCAPE_LINES;
        ArrayList<ArrayList<String>> parsedText = parseText(text, linesOnPage);

        for (ArrayList<String> page : parsedText) {
            // The style at the start of the page is saved so that each landscape slice redraws the
            // page with the same opening style.
            TypefaceSettings storedPageStyle = typefaceStyle.CopySettings();
            // Landscape always sends LINEPERPAGE (65) bands per page; portrait stops when the page
            // runs out of lines.
            for (int i = 0; i < LINEPERPAGE; i++) { //перебираем строки
                if (!_portraitMode) {
                    typefaceStyle = storedPageStyle.CopySettings();
                    createBitmapLineLandscape(page, i, typefaceStyle, canvas, paint);
                    sendLineToPrinter();
                    canvas.drawColor(Color.WHITE);
                } else if (i < page.size()) {
                    createBitmapLinePortrait(page.get(i), typefaceStyle, canvas, paint);
                    sendLineToPrinter();
                    canvas.drawColor(Color.WHITE);
                } else break;
            }
            // With a single page no form feed is sent here.
            if (parsedText.size() != 1) printPage();
        }

        writeBytes("\u001b*rB");
    }

    /**
     * Send formfeed to the printer.
     */
    void printPage() throws IOException {
        writeBytes("\f");
    }

    @Override
    public void Print() throws IOException {
        printTextAsImage(_data.toString()); //конвертация текста в картику и печать
        End();
        ApPrint._handler.obtainMessage(0).sendToTarget();
        // Print quits the current thread's Looper, so it must run on a Looper thread that owns the
        // job.
        Looper.myLooper().quit();
    }

    //endregion

    //region Сервис

    /**
     * Native function for RLE
     *
     * @return RLE encoded bitmap
     */
    static native byte[][] TIFFEncoding(int[] pixels, int yDimension, int xDimension);

    //endregion

    /**
     * класс для удобной структуры для хранения стилей текста
     */
    private class TypefaceSettings {
        private int _typefaceFlags;
        private int _underlineCounter;
        private int _boldCounter;
        private int _italicCounter;
        private Typeface _typefaceNormal;
        private Typeface _typefaceBold;
        private Typeface _typefaceItalic;
        private Typeface _typefaceBoldItalic;

        public TypefaceSettings(Typeface _normal, Typeface _bold, Typeface _italic, Typeface _boldItalic) {
            _typefaceFlags = 0;
            _underlineCounter = 0;
            _boldCounter = 0;
            _italicCounter = 0;
            _typefaceNormal = _normal;
            _typefaceBold = _bold;
            _typefaceItalic = _italic;
            _typefaceBoldItalic = _boldItalic;
        }

        public TypefaceSettings CopySettings() {
            TypefaceSettings newObjSettings = new TypefaceSettings(_typefaceNormal, _typefaceBold, _typefaceItalic, _typefaceBoldItalic);
            newObjSettings._typefaceFlags = _typefaceFlags;
            newObjSettings._underlineCounter = _underlineCounter;
            newObjSettings._boldCounter = _boldCounter;
            newObjSettings._italicCounter = _italicCounter;
            return newObjSettings;
        }

        public void BoldIncrement() {
            _boldCounter++;
            // Counters let tags nest: "<b><b>x</b>" stays bold until the second closing tag.
            if (_boldCounter > 0) _typefaceFlags |= Typeface.BOLD;
        }

        public void BoldDecrement() {
            _boldCounter--;
            if (_boldCounter <= 0) _typefaceFlags &= ~Typeface.BOLD;
        }

        public void ItalicIncrement() {
            _italicCounter++;
            if (_italicCounter > 0) _typefaceFlags |= Typeface.ITALIC;
        }

        public void ItalicDecrement() {
            _italicCounter--;
            if (_italicCounter <= 0) _typefaceFlags &= ~Typeface.ITALIC;
        }

        public void UnderlineIncrement() {
            _underlineCounter++;
        }

        public void UnderlineDecrement() {
            _underlineCounter--;
        }

        public void setSettingsToPaint(Paint paint) {
            paint.setUnderlineText(_underlineCounter > 0);
            // The flags can be only these four values. Any other value leaves the previous
            // typeface on the paint.
            switch (_typefaceFlags) {
                case Typeface.NORMAL:
                    paint.setTypeface(_typefaceNormal);
                    break;
                case Typeface.BOLD:
                    paint.setTypeface(_typefaceBold);
                    break;
                case Typeface.ITALIC:
                    paint.setTypeface(_typefaceItalic);
                    break;
                case Typeface.BOLD_ITALIC:
                    paint.setTypeface(_typefaceBoldItalic);
                    break;
            }
        }
    }
}
