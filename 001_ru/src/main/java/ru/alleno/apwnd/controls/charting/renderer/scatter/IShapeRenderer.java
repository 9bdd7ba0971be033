package ru.alleno.apwnd.controls.charting.renderer.scatter;

import android.graphics.Canvas;
import android.graphics.Paint;

import ru.alleno.apwnd.controls.charting.interfaces.datasets.IScatterDataSet;
import ru.alleno.apwnd.controls.charting.utils.ViewPortHandler;

/**
 * Draws one point's shape centred at a given pixel position, so a data set's point style can be
 * swapped without touching the scatter renderer.
 */
public interface IShapeRenderer
{

    /**
     * Renders the provided ScatterDataSet with a shape.
     *
     * @param c         Canvas object for drawing the shape
     * @param renderPaint       Paint object used for styling and
     *                          setting color
     * @param viewPortHandler   Contains information about the current state of
     *                          the chart's bounds
     * @param posX      The x-position of the center of the shape to draw.
     * @param posY      The y-position of the center of the shape to draw.
     */
	public void renderShape(Canvas c, IScatterDataSet dataSet, ViewPortHandler viewPortHandler,
                            float posX, float posY, Paint renderPaint
    );

}
