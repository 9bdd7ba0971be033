package ru.alleno.apwnd.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.data.widgets.WheelView;

/**
 * Панель режима настройки столбцов TableBox (разметка wheel_control): выход, предыдущий и
 * следующий столбец, уменьшение и увеличение ширины, колесо ширины и заголовок столбца.
 */
public class WheelControl extends LinearLayout {

    private final WheelView _wheel;
    private final TextView _text;

    public WheelControl(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.wheel_control, this, true);
        _wheel = (WheelView) findViewById(R.id.wheel_view);
        _text = (TextView) findViewById(R.id.wheel_data);
    }

    public WheelView getWheel() {
        return _wheel;
    }

    public void setText(CharSequence text) {
        _text.setText(text);
    }

    public void decreaseWidth(View.OnClickListener listener) {
        findViewById(R.id.wheel_minus).setOnClickListener(listener);
    }

    public void increaseWidth(View.OnClickListener listener) {
        findViewById(R.id.wheel_plus).setOnClickListener(listener);
    }

    public void exitAdjustmentMode(View.OnClickListener listener) {
        findViewById(R.id.wheel_exit).setOnClickListener(listener);
    }

    public void setPrevColumn(View.OnClickListener listener) {
        findViewById(R.id.wheel_left).setOnClickListener(listener);
    }

    public void setNextColumn(View.OnClickListener listener) {
        findViewById(R.id.wheel_right).setOnClickListener(listener);
    }

    public void moveWheel(WheelView.IValueConfirmListener listener) {
        _wheel.setValueConfirmListener(listener);
    }
}
