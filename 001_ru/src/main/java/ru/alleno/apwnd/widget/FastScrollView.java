package ru.alleno.apwnd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Контейнер списка с "быстрой прокруткой": включает у вложенного списка бегунок быстрой
 * прокрутки. Корень разметки tablebox_listview.
 */
public class FastScrollView extends FrameLayout {

    private boolean _fastScrollEnabled = false;

    public FastScrollView(Context context) {
        super(context);
    }

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isFastScrollEnabled() {
        return _fastScrollEnabled;
    }

    public void setFastScrollEnabled(boolean enabled) {
        _fastScrollEnabled = enabled;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView)
                ((AbsListView) child).setFastScrollEnabled(enabled);
        }
    }
}
