package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.ClickableEventListener;
import ru.alleno.apwnd.events.ViewEventListener;

/**
 * Прокси-версия элемента DrawingBox.
 */
public class DrawingBox extends ru.alleno.apwnd.controls.DrawingBox implements IWrapped {

    /**
     * Конструктор по координатам и размерам.
     *
     * @param context Окружение элемента интерфейса.
     * @param X Координата по оси X.
     * @param Y Координата по оси Y.
     * @param Width Ширина.
     * @param Height Высота.
     */
    public DrawingBox(Context context, int X, int Y, int Width, int Height) {
        // вызываем конструктор базового класса
        super(context, X, Y, Width, Height);
        // визуализация границы
        setBorder(true);
    }

    /**
     * Это XML-конструктор класса
     *
     */
    public DrawingBox(Context context) {
        // Only this constructor attaches the click and View event listeners; the coordinate
        // constructor does not.
        this(context, 0, 0, 0, 0);
        // Подключаем обработчик нажатий.
        new ClickableEventListener<DrawingBox>(this);
        // Подключаем обработчик View-событий.
        new ViewEventListener<DrawingBox>(this);
    }

    public void XmlInitialize(boolean bEnabled, boolean hasBorder, int color, float strokeWidth) {
        // Установка состояния доступности
        setEnabled(bEnabled);

        // Визуализация границы
        setBorder(hasBorder);

        setColor(color);

        setStrokeWidth(strokeWidth);
    }

    public void XmlInitializeSize(int X, int Y, int Width, int Height) {
        getMeasures().setMeasures(X, Y, Width, Height);
    }

    public void show(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        return (getVisibility() == View.VISIBLE);
    }

    public boolean getDisabled() {
        return !isEnabled();
    }

    public void setDisabled(boolean value) {
        this.setEnabled(!value);
    }

    /**
     * Both states set a background resource.
     */
    public void setBorder(boolean value) {
        // Включаем/отключаем границу
        _hasBorder = value;
        setBackgroundResource(value ? R.drawable.drawingbox_background_border :
                R.drawable.drawingbox_background_default);
    }

    public boolean hasBorder() {
        // Возвращаем признак наличия рамки
        return _hasBorder;
    }

    // Признак наличия рамки.
    private boolean _hasBorder;

    public void setPicture(Bitmap value) {
        setBitmap(value);
    }


    // Сборка-обёртка для данного элемента интерфейса, соотв. Proxy.
    private long _wrapperPtr = 0L;

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

}
