package ru.alleno.apwnd.data.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Колесо-шкала для плавной настройки значения в диапазоне: горизонтальное перетаскивание
 * меняет значение (одно деление на шаг шкалы), отпускание подтверждает его слушателю.
 */
public class WheelView extends View {

    public interface IValueConfirmListener {
        void onValueConfirmed(WheelView sender);
    }

    private float _value = 0;
    private float _min = 0;
    private float _max = 0;
    private float _lastX;
    private final float _step;
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IValueConfirmListener _valueConfirmListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _step = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        _paint.setStrokeWidth(Math.max(1, _step / 8));
    }

    public void setValueConfirmListener(IValueConfirmListener listener) {
        _valueConfirmListener = listener;
    }

    public float getValue() {
        return _value;
    }

    public void setValue(float value) {
        float v = Math.max(_min, Math.min(_max, value));
        if (v != _value) {
            _value = v;
            invalidate();
        }
    }

    /**
     * Диапазон значений; текущее значение приводится к нему.
     */
    public void setValueRange(float max, float min) {
        _max = Math.max(max, min);
        _min = Math.min(max, min);
        setValue(_value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _lastX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                int steps = (int) ((event.getX() - _lastX) / _step);
                if (steps != 0) {
                    _lastX += steps * _step;
                    setValue(_value + steps);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (_valueConfirmListener != null)
                    _valueConfirmListener.onValueConfirmed(this);
                return true;
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Деления шкалы сдвигаются вместе со значением; каждое пятое длиннее
        float center = w / 2f;
        int first = (int) Math.floor(_value - center / _step);
        for (int i = first; i * _step - _value * _step + center <= w; i++) {
            float x = center + (i - _value) * _step;
            boolean major = i % 5 == 0;
            _paint.setColor(i < _min || i > _max ? Color.LTGRAY : Color.DKGRAY);
            canvas.drawLine(x, major ? h * 0.15f : h * 0.35f, x, major ? h * 0.85f : h * 0.65f, _paint);
        }
        _paint.setColor(Color.RED);
        canvas.drawLine(center, 0, center, h, _paint);
    }
}
