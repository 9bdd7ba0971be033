/*
 * Check box view that takes its mark from a fixed drawable and builds its background from an
 * alignment-specific drawable, optionally layered over a drawable the caller supplies. The font,
 * alignment and background setters each store their value and reapply it at once, so they can be
 * called in any order. A separate selected flag is kept and merged into the drawable state so that
 * state-based drawables can react to it. Position and size are held in a ViewMeasures bound to
 * this view.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.system.SystemInfo;

public class CheckBox extends CompoundButton {

    /**
     * Init runs after the field initializers, so _measures already exists and the default
     * alignments are applied before any caller setter runs.
     */
    public CheckBox(Context context) {
        super(context, null, 0);
        Init();
    }

    public CheckBox(Context context, int Left, int Top, int Width, int Height) {
        this(context);
        _measures.setMeasures(Left, Top, Width, Height);
    }

    public ViewMeasures getMeasures() {
        return _measures;
    }

    /**
     * Sets left mark alignment and left, vertically centered text; the setCheckBoxAlign call here
     * also builds the first background.
     */
    private void Init() {
        setFocusable(true);
        super.setButtonDrawable(R.drawable.checkbox);
        setCheckBoxAlign(CheckBoxAlign.LEFT);
        setTextAlign(TextAlign.LEFT);

    }

    public void setTextAlign(TextAlign textAlign) {
        switch (textAlign) {
            case LEFT:
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case RIGHT:
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
        }
        setSingleLine(false);
    }

    /**
     * Reads the alignment back from the gravity bits, checking LEFT before RIGHT; returns null
     * when neither pattern is fully present, for example after an outside setGravity with another
     * horizontal value.
     */
    public TextAlign getTextAlign() {
        TextAlign result = null;
        int gravity = getGravity();
        boolean isLeft = ((gravity & Gravity.LEFT) == Gravity.LEFT);

        boolean isRight = ((gravity & Gravity.RIGHT) == Gravity.RIGHT);
        if (isLeft) {
            result = TextAlign.LEFT;
        } else
            if (isRight) {
                result = TextAlign.RIGHT;
            }
        return result;
    }

    //region Font implementation
    private Font _font = null;

    public void setFont(Font font) {
        _font = font;
        applyFont();
    }

    public Font getFont() {
        return _font;
    }

    /**
     * Converts the font size to pixels with the current display metrics and sets it in pixel
     * units. With no font it falls back to 6 pt, about 13.3 px on a screen whose xdpi is 160 (6 ×
     * 160 / 72). The text is then set back as editable so the spans the font fills stay on it.
     */
    private void applyFont() {
        Spannable spannable;
        if (getText() instanceof Spannable) {
            spannable = (Spannable) getText();
        } else {
            spannable = new SpannableString(getText().toString());
        }
        if (_font != null) {
            setTypeface(_font.getTypeface());
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TypedValue.applyDimension(_font.getFontSizeUnit(), _font.getFontSizeBase(),
                            SystemInfo.getDisplayMetrics(getContext())));
            _font.fillSpannable(spannable);
        } else {
            setTypeface(null);
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6,
                            SystemInfo.getDisplayMetrics(getContext())));
        }
        setText(spannable, TextView.BufferType.EDITABLE);
    }
    //endregion

    //region Selected prop implementation
    private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
    private boolean _isSelected = false;

    public boolean getSelected() {
        return _isSelected;
    }

    public void setSelected(boolean value) {
        _isSelected = value;
        super.setSelected(_isSelected);
    }

    /**
     * Reserves one extra slot and adds state_selected when the flag is set, so the drawables set
     * on this view see the selected state.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(
                extraSpace + SELECTED_STATE_SET.length);
        if (_isSelected) {
            mergeDrawableStates(
                    drawableState, SELECTED_STATE_SET);
        }
        return drawableState;
    }
    //endregion

    private ViewMeasures _measures = new ViewMeasures(this);

    public enum CheckBoxAlign {
        LEFT,
        RIGHT
    }

    public enum TextAlign {
        LEFT,
        RIGHT
    }

    private CheckBoxAlign _checkBoxAlign = CheckBoxAlign.LEFT;

    public void setCheckBoxAlign(CheckBoxAlign align)
    {
        _checkBoxAlign = align;
        applyBackground();
    }

    /**
     * With a lower background set, the alignment drawable is stacked on top of it; otherwise the
     * alignment drawable is used alone.
     */
    private void applyBackground() {
        int layoutId = (_checkBoxAlign == CheckBoxAlign.LEFT ? R.drawable.checkbox_background : R.drawable.checkbox_background_right);
        if (_lowerBackground != null)
        {
            setCompositeBackground(layoutId,_lowerBackground);
        } else {
            super.setBackgroundDrawable(getContext().getResources().getDrawable(layoutId));
        }
    }

    /**
     * Layer 0 is drawn first, so bottom lies under the drawable loaded from the top resource id.
     */
    private void setCompositeBackground(int top, Drawable bottom) {
        Drawable[] layout = new Drawable[2];
        layout[0] = bottom;
        layout[1] = getContext().getResources().getDrawable(top);
        LayerDrawable layerDrawable = new LayerDrawable(layout);
        super.setBackgroundDrawable(layerDrawable);
    }

    private Drawable _lowerBackground;

    /**
     * Overrides the plain View setter: the given drawable becomes the lower layer under the
     * current alignment drawable instead of replacing it, and null returns to the alignment
     * drawable alone.
     */
    public void setBackgroundDrawable(Drawable lowerBackground)
    {
        _lowerBackground = lowerBackground;
        applyBackground();
    }

    public CheckBoxAlign getCheckBoxAlign()
    {
        return _checkBoxAlign;
    }
}
