package ru.alleno.agentp2.WaetrMark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Calendar;
import java.util.Locale;

/**
 * Класс Watermark - класс для хранения и рисования на битмапе водяного знака
 */
public class Watermark {

    /**
     * Формат строки времени
     */
    private final String DATE_LINE_ARGS = "%02d.%02d.%04d %02d:%02d";

    /**
     * The text baseline sits h / 15 above the bottom edge.
     */
    private final int Y_MULTIPLIER = 15;

    private final int X_MULTIPLIER = 40;

    /**
     * Text size divisor for portrait images: 1080 px wide gives 1080 / 20 = 54 px.
     */
    private final int TEXTSIZE_X_MULTIPLIER = 20;

    private final int TEXTSIZE_Y_MULTIPLIER = 30;

    /**
     * Текст водяного знака
     */
    private String watermark = "";

    /**
     * Текст данных и времени
     */
    private String markInfo = "";

    /**
     * Текущее время
     */
    private String time = "";

    /**
     * Координаты
     */
    private String coordinates = "";

    /**
     * These flags decide what goes into markInfo. The private showTime() and showCoordinates()
     * check instead whether the strings are non-empty.
     */
    private boolean showTime = false;
    private boolean showCoordinates = false;

    public Watermark() {
    }

    public Watermark(String watermark, String markInfo, String time, String coordinates) {
        this.watermark = watermark;
        this.markInfo = markInfo;
        this.time = time;
        this.coordinates = coordinates;
    }

    /**
     * Time is produced at drawing time; coordinates must be given through setCoordinates.
     */
    public Watermark(String watermark, boolean showTime, boolean showCoordinates) {
        this.watermark = watermark;
        this.showTime = showTime;
        this.showCoordinates = showCoordinates;
    }

    /**
     * Установка координат
     *
     * @param coordinates строка координат
     */
    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public boolean isShowCoordinates() {
        return showCoordinates;
    }

    /**
     * Метод пересоздание с учетом водяного знака
     *
     * @param src исходное изображение
     * @return измененный битмап
     */
    public Bitmap repaintWithWatermark(Bitmap src) {

        // Формируем строку markInfo: дата и время съемки и координаты

        StringBuilder build = new StringBuilder();
        if (isShowTime()) {
            // The time is refreshed on every call, so each image gets its own drawing time.
            setCurrentTime();
            build.append(String.format("%s ",
                    time));
        }
        // The newline lets cutText split markInfo into time and coordinates lines.
        if (showTime && showCoordinates) {
            build.append("\n");
        }
        if (showCoordinates) {
            build.append(coordinates);
        }
        if (showTime || showCoordinates) markInfo = build.toString();
        build.delete(0, build.length());

        // Определеяем желаемую конфигурацию битмапа для результата
        Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
        //окончательно делаем битмап, не константным
        Bitmap bmp = src.copy(bitmapConfig, true);
        // The caller's bitmap is recycled and must not be used after this call; only the returned
        // copy is valid.
        src.recycle();

        int w = bmp.getWidth();
        int h = bmp.getHeight();

        // устанавливаем размера шрифта в зависимости от длины и ширины изображения
        int textSize;
        if (w < h) textSize = w / TEXTSIZE_X_MULTIPLIER; // вертикальное изображение
        else textSize = h / TEXTSIZE_Y_MULTIPLIER; // горизонтальное изображение
        // Small images keep at least 16 px text. For example, a 300 px-high landscape image gives
        // 300 / 30 = 10, raised to 16.
        if (textSize < 16) textSize = 16;
        // отступы
        int marginLeft = w / X_MULTIPLIER; // левый отступ для текста
        // For h = 1920: 1920 - 128 = 1792. Lines are stacked upward from there, one text size
        // apart.
        int marginTop = h - h / Y_MULTIPLIER; // отступ для текста сверху
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bmp, 0, 0, null);
        Paint paint = createPaintWithParameters(Color.WHITE, textSize, false, true);
        Paint strokePaint = createPaintWithParameters(Color.BLACK, textSize, true, true);
        int watermarkY, infoY;
        // разрезаем текст повторно, за счёт добавления даты и времени
        String[] resultStrings = cutText();

        if (!showTime() && !showCoordinates()) {
            // не рисуем информацию о дате и места размещения
            watermarkY = marginTop - textSize;
            infoY = marginTop;
        } else {
            // рисуем все зависит от флагов showTime() и showCoordinates()
            watermarkY = marginTop - textSize * 3;
            infoY = marginTop - textSize * 2;
        }
        canvas.drawText(resultStrings[0], marginLeft, watermarkY, paint);
        canvas.drawText(resultStrings[1], marginLeft, infoY, paint);
        // The black outline is drawn after the white fill so it stays visible on light
        // backgrounds.
        canvas.drawText(resultStrings[0], marginLeft, watermarkY, strokePaint);
        canvas.drawText(resultStrings[1], marginLeft, infoY, strokePaint);
        // Must use the same condition as cutText, which fills indices 2 and 3 only in this case.
        if (showTime() || showCoordinates()) {
            // рисуем все зависит от флагов showTime() и showCoordinates()
            canvas.drawText(resultStrings[2], marginLeft, marginTop - textSize, paint);
            canvas.drawText(resultStrings[3], marginLeft, marginTop, paint);
            canvas.drawText(resultStrings[2], marginLeft, marginTop - textSize, strokePaint);
            canvas.drawText(resultStrings[3], marginLeft, marginTop, strokePaint);
        }
        return bmp;
    }

    /**
     * Строка с датой и временем
     */
    private void setCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps ASCII digits. Example output: 05.03.2024 09:07. MONTH is zero-based,
        // hence the +1.
        time = String.format(Locale.US, DATE_LINE_ARGS,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE));
    }

    // Создание перьев с заданными параметрами
    private Paint createPaintWithParameters(int color, int textSize, boolean isStroke, boolean antialiasing) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
        if (isStroke) {
            // перо для обводки рисует только контур
            paint.setStyle(Paint.Style.STROKE);
            // One pixel is the outline width around each glyph.
            paint.setStrokeWidth(1);
        }
        paint.setAntiAlias(antialiasing);
        return paint;
    }

    /**
     * Returns four lines. Without a newline, the watermark goes to the lower line and markInfo to
     * the upper one, so single lines sit next to each other.
     */
    private String[] cutText() {
        String[] output = new String[4];
        String markUp;
        String markDown;
        int pos = watermark.indexOf("\n");
        if (pos != -1) {
            markUp = watermark.substring(0, pos);
            markDown = watermark.substring(pos + 1);
        } else {
            markUp = "";
            markDown = watermark;
        }
        output[0] = markUp;
        output[1] = markDown;

        if (showTime() || showCoordinates()) {
            pos = markInfo.indexOf("\n");
            if (pos != -1) {
                markUp = markInfo.substring(0, pos);
                markDown = markInfo.substring(pos + 1);
            } else {
                markUp = markInfo;
                markDown = "";
            }
            output[2] = markUp;
            output[3] = markDown;
        }
        return output;
    }

    private boolean showTime() {
        return time != null && !time.isEmpty();
    }

    private boolean showCoordinates() {
        return coordinates != null && !coordinates.isEmpty();
    }

    public boolean isNotEmpty() {
        boolean result = false;
        if (!watermark.isEmpty()) result = true;
        if (!result && !markInfo.isEmpty()) result = true;
        if (!result && !time.isEmpty()) result = true;
        if (!result && !coordinates.isEmpty()) result = true;
        // A set flag alone counts as not empty, because time is generated while drawing.
        if (result || showTime || showCoordinates) result = true;
        return result;
    }

}
