/*
 * Builds one shared set of state-dependent backgrounds and gives each button its own copy of the
 * default one, along with font, selection and orientation handling for a text button. The first
 * constructor call fills the static color drawables from BrandingHelper and the color resources.
 * It then wraps them into one StateListDrawable per style: default, functional, jammed, working,
 * user and transparent. Every instance starts with a fresh drawable cloned from
 * BACKGROUND_DEFAULT. The _isSelected flag feeds onCreateDrawableState, so setSelected and the
 * state lists together decide which color is drawn. setFont restyles the text present at the time
 * it is called.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.utils.BrandingHelper;

public class Button extends android.widget.Button {
	/**
	 * Guards the one-time build of the static drawables. It is set on the first constructor call,
	 * so colors read through that first context are kept for all later buttons.
	 */
	private static boolean _staticInit = false;
	/**
	 * Fill color for the disabled states in the default, functional, jammed, working and user
	 * lists.
	 */
	protected static int DISABLE_COLOR;

	/**
	 * Plain color fills. The state lists below never use these instances directly, only copies
	 * made through getConstantState().newDrawable().
	 */
	protected static GradientDrawable BUTTON_NORMAL;
	protected static GradientDrawable BUTTON_SELECTED;
	protected static GradientDrawable BUTTON_PRESSED;
	protected static GradientDrawable BUTTON_NORMAL_DISABLE;
	protected static GradientDrawable BUTTON_NORMAL_DISABLE_FOCUSED;
	protected static GradientDrawable TRANSPARENT_NORMAL;
	protected static GradientDrawable TRANSPARENT_SELECTED;

	protected static GradientDrawable FUNCTIONAL_NORMAL;
	protected static GradientDrawable FUNCTIONAL_SELECTED;
	protected static GradientDrawable JAMMED_NORMAL;
	protected static GradientDrawable JAMMED_SELECTED;
	protected static GradientDrawable WORKING_NORMAL;
	protected static GradientDrawable WORKING_SELECTED;
	/**
	 * Typed as Drawable because they hold layered fill-plus-border drawables returned by
	 * createDrawableWifthBorder.
	 */
	protected static Drawable USER_NORMAL;
	protected static Drawable USER_SELECTED;
	/**
	 * One finished StateListDrawable per style. A view takes a newDrawable() copy, so each button
	 * keeps its own drawable state instead of sharing one instance.
	 */
	protected static Drawable BACKGROUND_DEFAULT;
	protected static Drawable BACKGROUND_FUNCTIONAL;
	protected static Drawable BACKGROUND_JAMMED;
	protected static Drawable BACKGROUND_WORKING;
	protected static Drawable BACKGROUND_USER;
	protected static Drawable BACKGROUND_TRANSPARENT;

	/**
	 * Extra state merged into the drawable state whenever _isSelected is true.
	 */
	private static final int[] SELECTED_STATE_SET = { android.R.attr.state_selected };

	private Font _font = null;
	private boolean _isSelected = false;

	protected boolean _usingBrand = false;
	protected boolean _isCustomColor = false;
	protected boolean _isCustomTextColor = false;
	protected int _cornerRadius = 0;
	protected boolean _mainButton = false;
	protected boolean _isFlat = false;
	protected int _customTextColor;
	protected Orientation _contentOrientation = Orientation.Horizontal;
	private ViewMeasures _measures = new ViewMeasures(this);

    /**
     * Ориентация содержимого ({@link android.widget.TextView}) кнопки.
     *
     *
     */
	public enum Orientation {
        /**
         * Содержимое ориентировано горизонтально
         */
		Horizontal,
        /**
         * Содержимое ориентировано вертикально
         */
		Vertical
	}

    /**
     * Returns the helper holding the position and size passed to the five-argument constructor;
     * all four values are zero when the one-argument constructor was used.
     */
    public ViewMeasures getMeasures() {
        return _measures;
    }

	public Button(Context context) {
		// Delegates with zero position and size, so the static backgrounds are still built here if
		// this is the first button created.
		this(context, 0, 0, 0, 0);
	}

	public Button(Context context, int left, int top, int width, int height) {
		super(context);

		if (!_staticInit) {
			_staticInit = true;

            DISABLE_COLOR = -2171170;

			BUTTON_NORMAL = new GradientDrawable();
			BUTTON_SELECTED = new GradientDrawable();
			BUTTON_PRESSED = new GradientDrawable();
			BUTTON_NORMAL_DISABLE = new GradientDrawable();
			BUTTON_NORMAL_DISABLE_FOCUSED = new GradientDrawable();
			TRANSPARENT_NORMAL = new GradientDrawable();
			TRANSPARENT_SELECTED = new GradientDrawable();
			FUNCTIONAL_NORMAL = new GradientDrawable();
			FUNCTIONAL_SELECTED = new GradientDrawable();
			JAMMED_NORMAL = new GradientDrawable();
			JAMMED_SELECTED = new GradientDrawable();
			WORKING_NORMAL = new GradientDrawable();
			WORKING_SELECTED = new GradientDrawable();

            // Normal and selected both take the branding button color, so focus alone does not
            // change the default look; only the pressed state gets a separate color.
            BUTTON_NORMAL.setColor(BrandingHelper.getButtonColor(context));
            BUTTON_SELECTED.setColor(BrandingHelper.getButtonColor(context));
            BUTTON_PRESSED.setColor(BrandingHelper.getPressedButtonColor(context));
            BUTTON_NORMAL_DISABLE.setColor(DISABLE_COLOR);
            BUTTON_NORMAL_DISABLE_FOCUSED.setColor(DISABLE_COLOR);
			FUNCTIONAL_NORMAL.setColor(getResources().getColor(R.color.button_functional_normal));
			FUNCTIONAL_SELECTED.setColor(getResources().getColor(R.color.button_functional_selected));
			WORKING_NORMAL.setColor(getResources().getColor(R.color.button_working_normal));
			WORKING_SELECTED.setColor(getResources().getColor(R.color.button_working_selected));
			JAMMED_NORMAL.setColor(getResources().getColor(R.color.button_jammed_normal));
			JAMMED_SELECTED.setColor(getResources().getColor(R.color.button_jammed_selected));

			GradientDrawable user_normal = new GradientDrawable();
			GradientDrawable user_selected = new GradientDrawable();

			user_normal.setColor(getResources().getColor(R.color.button_user_normal));
			user_selected.setColor(getResources().getColor(R.color.button_user_selected));

			// Border color for the user style, drawn by createDrawableWifthBorder as a one-pixel
			// outline over the fill.
			final int borderColor = 0xFF484848;

			USER_NORMAL = createDrawableWifthBorder(user_normal, borderColor);
			USER_SELECTED = createDrawableWifthBorder(user_selected, borderColor);

			TRANSPARENT_NORMAL.setColor(getResources().getColor(R.color.button_transparent_normal));
			TRANSPARENT_SELECTED.setColor(getResources().getColor(R.color.button_transparent_selected));

			StateListDrawable def = new StateListDrawable();

			// StateListDrawable uses the first entry whose states all match, so order matters
			// here. Entries for an unfocused window come first, then pressed, then
			// enabled-and-focused, then enabled, then focused, with the empty set as the fallback.
			// Example: an enabled button pressed in a focused window fails the first two entries,
			// because they need no window focus, and matches the pressed entry, so it shows
			// BUTTON_PRESSED. An enabled, focused button that is not pressed reaches
			// BUTTON_SELECTED.
			def.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_window_focused }, BUTTON_NORMAL.getConstantState().newDrawable());
			def.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_window_focused }, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());
			def.addState(new int[] { android.R.attr.state_pressed }, BUTTON_PRESSED.getConstantState().newDrawable());
			def.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, BUTTON_SELECTED.getConstantState().newDrawable());
			def.addState(new int[] { android.R.attr.state_enabled }, BUTTON_NORMAL.getConstantState().newDrawable());
			// Reached only by a disabled, focused button in a focused window, because every
			// enabled case has already matched above.
			def.addState(new int[] { android.R.attr.state_focused }, BUTTON_NORMAL_DISABLE_FOCUSED.getConstantState().newDrawable());
			def.addState(new int[] { }, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());

			BACKGROUND_DEFAULT = def;

			// The functional, jammed, working and user lists repeat the default order and share
			// its pressed and disabled fills; only their normal and focused colors differ.
			StateListDrawable functional = new StateListDrawable();

			functional.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_window_focused }, FUNCTIONAL_NORMAL.getConstantState().newDrawable());
			functional.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_window_focused }, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());
			functional.addState(new int[] { android.R.attr.state_pressed }, BUTTON_PRESSED.getConstantState().newDrawable());
			functional.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, FUNCTIONAL_SELECTED.getConstantState().newDrawable());
			functional.addState(new int[] { android.R.attr.state_enabled }, FUNCTIONAL_NORMAL.getConstantState().newDrawable());
			functional.addState(new int[] { android.R.attr.state_focused }, BUTTON_NORMAL_DISABLE_FOCUSED.getConstantState().newDrawable());
			functional.addState(new int[] { }, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());

			BACKGROUND_FUNCTIONAL = functional;

			StateListDrawable jammed = new StateListDrawable();

			jammed.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_window_focused }, JAMMED_NORMAL.getConstantState().newDrawable());
			jammed.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_window_focused }, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());
			jammed.addState(new int[] { android.R.attr.state_pressed }, BUTTON_PRESSED.getConstantState().newDrawable());
			jammed.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, JAMMED_SELECTED.getConstantState().newDrawable());
			jammed.addState(new int[] { android.R.attr.state_enabled }, JAMMED_NORMAL.getConstantState().newDrawable());
			jammed.addState(new int[] { android.R.attr.state_focused }, BUTTON_NORMAL_DISABLE_FOCUSED.getConstantState().newDrawable());
			jammed.addState(new int[] { }, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());

			BACKGROUND_JAMMED = jammed;

			StateListDrawable working = new StateListDrawable();

			working.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_window_focused }, WORKING_NORMAL.getConstantState().newDrawable());
			working.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_window_focused }, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());
			working.addState(new int[] { android.R.attr.state_pressed }, BUTTON_PRESSED.getConstantState().newDrawable());
			working.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, WORKING_SELECTED.getConstantState().newDrawable());
			working.addState(new int[] { android.R.attr.state_enabled }, WORKING_NORMAL.getConstantState().newDrawable());
			working.addState(new int[] { android.R.attr.state_focused }, BUTTON_NORMAL_DISABLE_FOCUSED.getConstantState().newDrawable());
			working.addState(new int[] { }, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());

			BACKGROUND_WORKING = working;

			StateListDrawable user = new StateListDrawable();

			user.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_window_focused }, USER_NORMAL.getConstantState().newDrawable());
			user.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_window_focused }, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());
			user.addState(new int[] { android.R.attr.state_pressed }, BUTTON_PRESSED.getConstantState().newDrawable());
			user.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, USER_SELECTED.getConstantState().newDrawable());
			user.addState(new int[] { android.R.attr.state_enabled }, USER_NORMAL.getConstantState().newDrawable());
			user.addState(new int[] { android.R.attr.state_focused }, BUTTON_NORMAL_DISABLE_FOCUSED.getConstantState().newDrawable());
			user.addState(new int[] { }, BUTTON_NORMAL_DISABLE.getConstantState().newDrawable());

			BACKGROUND_USER = user;

			// Unlike the other lists, a disabled transparent button keeps TRANSPARENT_NORMAL
			// instead of DISABLE_COLOR, and a focused disabled one shows TRANSPARENT_SELECTED.
			StateListDrawable transparent = new StateListDrawable();

			transparent.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_window_focused }, TRANSPARENT_NORMAL.getConstantState().newDrawable());
			transparent.addState(new int[] { -android.R.attr.state_enabled, -android.R.attr.state_window_focused }, TRANSPARENT_NORMAL.getConstantState().newDrawable());
			transparent.addState(new int[] { android.R.attr.state_pressed }, BUTTON_PRESSED.getConstantState().newDrawable());
			transparent.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, TRANSPARENT_SELECTED.getConstantState().newDrawable());
			transparent.addState(new int[] { android.R.attr.state_enabled }, TRANSPARENT_NORMAL.getConstantState().newDrawable());
			transparent.addState(new int[] { android.R.attr.state_focused }, TRANSPARENT_SELECTED.getConstantState().newDrawable());
			transparent.addState(new int[] { }, TRANSPARENT_NORMAL.getConstantState().newDrawable());

			BACKGROUND_TRANSPARENT = transparent;
		}

		// Runs for every instance, after the shared statics exist.
		_measures.setMeasures(left, top, width, height);

		// This call goes through the ColorStateList overload, so the int override below is not
		// reached and _isCustomTextColor stays false.
		this.setTextColor(context.getResources().getColorStateList(R.color.button_text));
        // Each button gets its own copy of the default background; the other styles are not
        // applied here.
        this.setBackgroundDrawable(BACKGROUND_DEFAULT.getConstantState().newDrawable());
        this.setContentOrientation(Orientation.Horizontal);
	}

    // <editor-fold desc="Generic">

    /**
     * Устанавливает стиль шрифта для текста, отображаемого на кнопке.
     *
     * @param font Используемый шрифт
     *
     * @see #getFont()
     */
	public void setFont(Font font) {
        this._font = font;
        // Applies at once to the current text. Text set later keeps the typeface and size but not
        // the font's spans.
        this.applyFont();
    }

    /**
     * Получает стиль шрифта, используемый для текста, отображаемого на кнопке.
     *
     * @return Используемый шрифт
     *
     * @see #setFont(ru.alleno.apwnd.controls.graphics.Font)
     */
    public Font getFont() {
        return this._font;
    }

    /**
     * Получает выбрана ли кнопка другими методами для управления.
     * При создании кнопки всегда возвращает <code>false</code>.
     *
     * @return Cостояние выбора
     *
     * @see #setSelected(boolean)
     */
    public boolean getSelected() {
        return _isSelected;
    }

    /**
     * Устанавливает выбрана ли кнопка другими методами для управления.
     * При необходимости изменяет внешний вид кнопки.
     *
     * @param isSelected Новое состояние выбора
     *
     * @see #getSelected()
     */
    @Override
    public void setSelected(boolean isSelected) {
        // Stored first because super.setSelected can refresh the drawable state, and
        // onCreateDrawableState reads this flag.
        this._isSelected = isSelected;

        super.setSelected(this._isSelected);
    }

    // </editor-fold>

    @Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asks the base class for room for SELECTED_STATE_SET's single entry beyond extraSpace.
		// That gives mergeDrawableStates a free slot for state_selected when _isSelected is true;
		// otherwise the base state is returned unchanged.
		int[] result = super.onCreateDrawableState(extraSpace + SELECTED_STATE_SET.length);
        return _isSelected ? mergeDrawableStates(result, SELECTED_STATE_SET) : result;
	}

	/**
	 * Reuses the text as a Spannable when it already is one, and otherwise wraps a copy. Either
	 * way the font's spans can be added and the result written back as editable text.
	 */
	private void applyFont() {
        Spannable spannable;

		if (this.getText() instanceof Spannable) {
			spannable = (Spannable) this.getText();
		} else {
			spannable = new SpannableString(this.getText().toString());
		}

        if (_font != null) {
            this.setTypeface(_font.getTypeface());
            // Converts the font's base size from its own unit to pixels using the display metrics,
            // then sets it in pixels so no second scaling happens.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(_font.getFontSizeUnit(), _font.getFontSizeBase(), SystemInfo.getDisplayMetrics(this.getContext())));

            _font.fillSpannable(spannable);
        } else {
            this.setTypeface(null);
            // Without a font the size falls back to 6 points. For example, with an xdpi of 160
            // this is 6 × 160 / 72 ≈ 13.3 px.
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6, SystemInfo.getDisplayMetrics(this.getContext())));
        }

		// Runs in both branches, so clearing the font still resets the typeface and size and
		// rewrites the text.
		this.setText(spannable, BufferType.EDITABLE);
	}

	/**
	 * Stacks the given fill under a rectangle drawn only as a one-pixel stroke in borderColor.
	 * LayerDrawable draws its layers in array order, so the border stays on top of the fill.
	 */
	protected static Drawable createDrawableWifthBorder(Drawable drawable, int borderColor) {
		ShapeDrawable selected = new ShapeDrawable();

		selected.setShape(new RectShape());
		selected.getPaint().setStyle(Paint.Style.STROKE);
		selected.getPaint().setColor(borderColor);
		selected.getPaint().setStrokeWidth(1);

		Drawable[] layers = { drawable, selected };

		return new LayerDrawable(layers);
	}

    /**
     * Получает ориентацию содержимого ({@link android.widget.TextView}) кнопки.
     *
     * @return Ориентация содержимого
     *
     * @see #setContentOrientation(Button.Orientation)
     */
	public Orientation getContentOrientation() {
		return _contentOrientation;
	}

    /**
     * Устанавливает ориентацию содержимого ({@link android.widget.TextView}) кнопки.
     *
     * @param value Ориентация содержимого
     *
     * @see #getContentOrientation()
     */
    public void setContentOrientation(Orientation value) {
		_contentOrientation = value;
	}

	@Override
	public void setTextColor(int color){
		// Records the color after applying it, so _customTextColor holds the last int color set
		// through this overload.
		super.setTextColor(color);
		_isCustomTextColor = true;
		_customTextColor = color;
	}
}
