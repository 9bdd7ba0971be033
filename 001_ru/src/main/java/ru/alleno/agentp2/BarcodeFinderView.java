package ru.alleno.agentp2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Рамка вокруг найденного штрихкода поверх превью камеры.
 * corners - четыре угла (x, y) в координатах кадра декодера; prw/prh - масштаб кадра к превью,
 * screenDiff - смещение превью по вертикали. В портрете кадр повёрнут на 90 градусов.
 */
public class BarcodeFinderView extends View {

    private final Path outline = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarcodeFinderView(Context context, int[] corners, int pWidth, int pHeight, int screenDiff, float prh, float prw) {
        super(context);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);

        boolean portrait = pWidth <= pHeight;
        for (int i = 0; i + 1 < corners.length; i += 2) {
            float x, y;
            if (portrait) {
                x = pWidth - corners[i + 1] * prh;
                y = corners[i] * prw - screenDiff;
            } else {
                x = corners[i] * prw;
                y = corners[i + 1] * prh - screenDiff;
            }
            if (i == 0) {
                outline.moveTo(x, y);
            } else {
                outline.lineTo(x, y);
            }
        }
        outline.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(outline, paint);
    }
}
