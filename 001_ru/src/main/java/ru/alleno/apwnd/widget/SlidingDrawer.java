package ru.alleno.apwnd.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.TableBox;

/**
 * Кнопка-ручка комментария строки TableBox (корень разметки tablebox_comment_panel).
 *
 * Нажатие на ручку выдвигает общую панель комментария {@link #mPanel} рядом с ручкой,
 * повторное нажатие (или нажатие на другую ручку) задвигает её.
 */
public class SlidingDrawer extends FrameLayout {

    /** Общая панель, в которой показывается текст комментария. */
    public TableBox.SlidingCommentPanel mPanel;
    /** Родитель строк, относительно которого размещается панель. */
    public ViewGroup mParent;

    private final int _handleId;
    private final boolean _allowSingleTap;
    private View _handle;

    private CharSequence _comment = "";
    private Typeface _typeface;
    private int _fontSizeUnit;
    private float _fontSize = -1;
    private Drawable _commentBackground;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingDrawer);
        _handleId = a.getResourceId(R.styleable.SlidingDrawer_handle, R.id.handle);
        _allowSingleTap = a.getBoolean(R.styleable.SlidingDrawer_allowSingleTap, true);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _handle = findViewById(_handleId);
        if (_handle == null)
            throw new IllegalArgumentException("The handle attribute must refer to an existing child.");
        _handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_allowSingleTap)
                    toggle();
            }
        });
    }

    public View getHandle() {
        return _handle;
    }

    public void setComment(Context context, Typeface typeface, int fontSizeUnit, float fontSize,
                           CharSequence comment, Drawable background) {
        _comment = comment != null ? comment : "";
        _typeface = typeface;
        _fontSizeUnit = fontSizeUnit;
        _fontSize = fontSize;
        _commentBackground = background;
        if (isOpened())
            open();
    }

    /** Панель показывает комментарий этой ручки. */
    public boolean isOpened() {
        return mPanel != null && mPanel.getVisibility() == VISIBLE && mPanel.getTag() == this;
    }

    public void toggle() {
        if (isOpened())
            close();
        else
            open();
    }

    public void open() {
        if (mPanel == null)
            return;
        TextView text = mPanel.getTextView();
        text.setText(_comment);
        if (_typeface != null)
            text.setTypeface(_typeface);
        if (_fontSize > 0)
            text.setTextSize(_fontSizeUnit, _fontSize);
        text.setBackground(_commentBackground);

        int width = mParent != null ? mParent.getWidth() / 2 : 0;
        if (width > 0)
            mPanel.setWidth(width);
        int[] parentXY = new int[2];
        int[] handleXY = new int[2];
        (mParent != null ? mParent : (View) mPanel.getParent()).getLocationInWindow(parentXY);
        _handle.getLocationInWindow(handleXY);
        text.measure(MeasureSpec.makeMeasureSpec(width > 0 ? width : 0,
                width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
        // Панель выдвигается влево от правого края ручки
        mPanel.setPosition(parentXY[0], parentXY[1], handleXY[0] + _handle.getWidth() + text.getMeasuredWidth(), handleXY[1]);
        mPanel.setTag(this);
        mPanel.setVisibility(VISIBLE);
        mPanel.invalidate();
    }

    public void close() {
        if (mPanel != null) {
            mPanel.setVisibility(GONE);
            mPanel.setTag(null);
        }
    }
}
