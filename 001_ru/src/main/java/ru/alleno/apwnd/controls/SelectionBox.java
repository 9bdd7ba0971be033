/*
 * A single-line, scrollable text control that keeps every text it shows as a Spannable so an
 * optional Font can style it span by span, and that reports a selected drawable state. setFont
 * applies the Font's typeface and size, or a 6pt default when the Font is null, then re-sets the
 * current text so the Font's spans reach it. ViewMeasures holds the box's left, top, width and
 * height. A nesting counter, raised and lowered in pairs by setSingleLine and applyFont, lets
 * subclasses ask whether a text change came from internal restyling rather than from the user.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.system.SystemInfo;

public class SelectionBox extends TextView {
	private static final int[] SELECTED_STATE_SET = new int[] { android.R.attr.state_selected };

	private Font _font = null;
	private int _textColor;
	private int _suppressTextChangeMutex = 0;
	private boolean _isSelected = false;

	/**
	 * Stores the left, top, width and height given to the second constructor.
	 */
	private ViewMeasures _measures = new ViewMeasures(this);

	public SelectionBox(Context context) {
		super(context);

		// The ColorStateList overload is not overridden here, so _textColor is filled from the
		// resolved current color on the next line.
		this.setTextColor(this.getContext().getResources().getColorStateList(R.color.control_text));
		_textColor = super.getCurrentTextColor();

		// Calls setSingleLine(true), so the box starts centered vertically with its vertical
		// scroll reset.
		this.setSingleLine();
		this.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	public SelectionBox(Context context, int left, int top, int width, int height) {
		this(context);
		_measures.setMeasures(left, top, width, height);
	}

	public ViewMeasures getMeasures() {
		return _measures;
	}

	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		// Clears the menu without calling super, so the box adds no context-menu entries of its
		// own.
		menu.clear();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		boolean isSpannable = text instanceof Spannable;
		// Plain text is copied into a SpannableString so the Font always has spans to fill, and
		// the buffer type is forced to SPANNABLE below.
		Spannable spannable = isSpannable ? (Spannable) text : new SpannableString(text.toString());

		if (_font != null) {
			_font.fillSpannable(spannable);
		}

		super.setText(spannable, isSpannable ? type : BufferType.SPANNABLE);
	}

	@Override
	public void setTextColor(int color) {
		_textColor = color;
		super.setTextColor(_textColor);
	}

	public int getTextColor() {
		return _textColor;
	}

	public boolean getSelected() {
		return _isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		_isSelected = isSelected;
		super.setSelected(_isSelected);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot so state_selected can be merged into the array when the box is
		// selected.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + SELECTED_STATE_SET.length);
		return _isSelected ? mergeDrawableStates(drawableState, SELECTED_STATE_SET) : drawableState;
	}

	@Override
	public String getText() {
		return super.getText().toString();
	}

	@Override
	public void setSingleLine(boolean singleLine) {
		this.suppressTextChange();
		super.setSingleLine(singleLine);

		if (singleLine) {
			// Single-line text scrolls only sideways, so the vertical scroll goes back to 0 while
			// the horizontal offset is kept; multi-line mode does the reverse.
			this.scrollTo(this.getScrollX(), 0);
		} else {
			this.scrollTo(0, this.getScrollY());
		}

		this.setGravity((singleLine ? Gravity.CENTER : Gravity.TOP) | Gravity.LEFT);

		this.resumeTextChange();
	}

	public void setFont(Font font) {
		_font = font;
		this.applyFont();

	}

	public Font getFont() {
		return _font;
	}

	private void applyFont() {
		Spannable spannable;
		if (super.getText() instanceof Spannable)
			spannable = (Spannable) super.getText();
		else
			spannable = new SpannableString(super.getText().toString());

		if (_font != null) {
			Typeface ts = _font.getTypeface();
			this.setTypeface(ts);
			// The size is converted to pixels with the device's display metrics, so a Font given
			// in pt or dp gives the same physical size on every screen.
			this.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					TypedValue.applyDimension(_font.getFontSizeUnit(), _font.getFontSizeBase(),
							SystemInfo.getDisplayMetrics(getContext())));

			_font.fillSpannable(spannable);
		} else {
			this.setTypeface(null); // Default
			this.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6.0f,
							SystemInfo.getDisplayMetrics(getContext())));
		}

		this.suppressTextChange();

		// Re-setting the same text runs it through the overridden setText, with suppression raised
		// so listeners can ignore this styling-only change.
		this.setText(spannable, BufferType.EDITABLE);

		this.resumeTextChange();

	}

	protected void suppressTextChange() {
		_suppressTextChangeMutex++;
	}

	protected void resumeTextChange() {
		_suppressTextChangeMutex--;
		// Clamped at zero so an extra resume cannot leave the counter negative and hide a later
		// suppression.
		if (_suppressTextChangeMutex < 0)
			_suppressTextChangeMutex = 0;
	}

	protected boolean isTextChangeSuppressed() {
		return (_suppressTextChangeMutex > 0);
	}
}
