/*
 * Turns a TextView into a clickable check box whose box image is a start or end compound drawable
 * chosen by the checked flag. Clicks and setChecked flip or set _isChecked and redraw the image,
 * while setCheckBoxAlign and setTextAlign redraw the box's side and the text gravity. Font
 * handling mirrors Button: setFont restyles only the text present when it is called.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.controls.graphics.Utils;
import ru.alleno.apwnd.system.SystemInfo;

public class CheckBoxBase extends TextView {
	
	public enum CheckBoxAlign {
		LEFT,
		RIGHT
	}

	public enum TextAlign {
		LEFT, 
		RIGHT
	}
	
	private boolean _isSelected = false;

	private Font _font = null;
	private boolean _isChecked = false;
	
	private CheckBoxAlign _checkBoxAlign = CheckBoxAlign.LEFT;
	private TextAlign _textAlign = TextAlign.LEFT;

    private ViewMeasures _measures = new ViewMeasures(this);

    public CheckBoxBase(Context context, int left, int top, int width, int height) {
        // Chains to the one-argument constructor first, so init has set the colors, the padding
        // and the initial unchecked image before the measures are stored.
        this(context);

        _measures.setMeasures(left, top, width, height);
    }

    public CheckBoxBase(Context context) {
        super(context);

        this.init();
    }

    private void init(){

        Utils.TextView_setSelectorTextColorDef(this);
        Utils.setViewPaddingDef(this);
        this.setClickable(true);

        this.updateView();
    }

    @Override
    public boolean performClick() {
        // Toggles the flag and redraws before super.performClick, so a click listener run by the
        // base call already sees the new state.
        this._isChecked = ! this._isChecked;
        this.updateCheckState();
        return super.performClick();
    }

    public ViewMeasures getMeasures() {
        return _measures;
    }

    protected void updateView() {
        this.updateCheckState();
        this.updateTextAlign();
    }

    private void updateCheckState() {
        int checkBoxRes = this._isChecked ? R.drawable.ic_check_box_checked : R.drawable.ic_check_box_unchecked;

        // Any value other than LEFT puts the box on the end side.
        boolean right = this._checkBoxAlign != CheckBoxAlign.LEFT;

        Utils.TextView_setStartOrEndSelectorDrawable(this, checkBoxRes, right);
    }

    public void setChecked(boolean checked) {
        this._isChecked = checked;
        updateCheckState();
    }

    public boolean isChecked() {
        return _isChecked;
    }

    public TextAlign getTextAlign() {
        return _textAlign;
    }

    public void setTextAlign(TextAlign value) {
        this._textAlign = value;
        this.updateTextAlign();
    }

    private void updateTextAlign() {
        // Uses START and END, so the sides follow the layout direction; vertical centering is kept
        // in both cases.
        switch (this._textAlign) {
            case LEFT:
                this.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                break;

            case RIGHT:
                this.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
                break;
        }
    }

	// Стили шрифта
	public void setFont(Font font) {
		this._font = font;
		this.applyFont();
	}

    public Font getFont() {
        return this._font;
    }

	private void applyFont() {
        Spannable spannable;

		if (this.getText() instanceof Spannable) {
			spannable = (Spannable) this.getText();
		} else {
			spannable = new SpannableString(this.getText().toString());
		}

        if (_font != null) {
            this.setTypeface(_font.getTypeface());
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(_font.getFontSizeUnit(), _font.getFontSizeBase(), SystemInfo.getDisplayMetrics(this.getContext())));

            _font.fillSpannable(spannable);
        } else {
            this.setTypeface(null);
            // Same 6-point default as Button when no font is set.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6, SystemInfo.getDisplayMetrics(this.getContext())));
        }

		this.setText(spannable, BufferType.EDITABLE);
	}

	public boolean getSelected() {
		return _isSelected;
	}

	@Override
	public void setSelected(boolean value) {
		_isSelected = value;

        super.setSelected(_isSelected);
	}

    public void setCheckBoxAlign(CheckBoxAlign align) {
        this._checkBoxAlign = align;
        // Calls updateView rather than only updateCheckState, so the gravity is re-applied along
        // with the moved box.
        this.updateView();
    }

    public CheckBoxAlign getCheckBoxAlign() {
        return this._checkBoxAlign;
    }
}
