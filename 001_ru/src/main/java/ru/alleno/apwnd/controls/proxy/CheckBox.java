package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.CheckBoxBase;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.ClickableEventListener;
import ru.alleno.apwnd.events.LongClickEventListener;

/**
 * Encapsulates CheckBoxBase with Wrapped related meta (registers events here etc.)
 */
public class CheckBox extends CheckBoxBase implements IWrapped {

    /**
     * Fallback alignment used when left or right alignment is switched off; it is LEFT, so
     * clearing left alignment while already left leaves the text left.
     */
    private static TextAlign DEFAULTALIGN = TextAlign.LEFT;

    //region Interface fields

    private long _wrapperPtr = 0;

    //endregion


    //region Create/Destroy (Ctor, Dtor)

    public CheckBox(Context context, int x, int y, int width, int height) {
        // The listeners are created only for their side effect of attaching themselves to this
        // control; the instances are not kept.
        super(context, x, y, width, height);
        new ClickableEventListener<>(this);
        new LongClickEventListener(this);
    }

    public CheckBox(Context context) {
        this(context, 0, 0, 0, 0);
    }

    //endregion


    //region Initialize

    /**
     * Initializes control properties with data, loaded from xml file.
     *
     * @param enabled     Is enabled.
     * @param text        Text.
     * @param border      Has border (not applied).
     * @param isChecked   Is checked.
     * @param isLeftAlign Is left text align.
     */
    public void XmlInitialize(boolean enabled, String text, boolean border, boolean isChecked, boolean isLeftAlign, boolean isRightAlign, boolean isRightBox) {
        // Order matters: setLeftAlign runs before setRightAlign, so when both flags are true the
        // text ends up right-aligned, and when both are false it ends up at the default alignment.
        setEnabled(enabled);
        setText(text);
        setChecked(isChecked);
        setLeftAlign(isLeftAlign);
        setRightAlign(isRightAlign);
        setRightBox(isRightBox);
    }

    /**
     * Initialize control size with data, loaded from xml file.
     *
     * @param x     X-coord.
     * @param y     Y-coord.
     * @param width Width.
     * @param height Height.
     */
    public void XmlInitializeSize(int x, int y, int width, int height) {
        getMeasures().setMeasures(x, y, width, height);
    }

    //endregion


    //region CheckBox

    /**
     * Gets text label from control.
     *
     * @return Returns a text label.
     */
    public String getText() {
        // Returns a String copy of the displayed text, never the underlying CharSequence.
        return super.getText().toString();
    }

    /**
     * Sets a text label to the control.
     *
     * @param text Text label.
     */
    public void setText(String text) {
        // The text is stored as an editable buffer, so the CharSequence returned by the base
        // getText can be changed in place.
        super.setText(text, TextView.BufferType.EDITABLE);
    }

    /**
     * Sets the control text color.
     * @param color Color.
     */
    public void setTextColor(int color) {
        // Two states: the given color applies while enabled, and the fixed disabled color applies
        // otherwise. The rule with the negated attribute matches any state without state_enabled.
        ColorStateList csl = new ColorStateList(
            new int[][] { new int[] { android.R.attr.state_enabled }, new int[] { -android.R.attr.state_enabled } },
            new int[] {color, getContext().getResources().getColor(R.color.control_text_light_disabled)}
        );
        super.setTextColor(csl);
    }

    /**
     * Sets the visibility of the control.
     *
     * @param visible Visible or not (boolean).
     */
    public void show(boolean visible) {
        // Hiding uses GONE, so the control gives up its layout space instead of just becoming
        // invisible.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Gets the visibility of the control.
     *
     * @return Is visible (boolean).
     */
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Gets the disabled state of control.
     *
     * @return Is disabled.
     */
    public boolean getDisabled() {
        return !isEnabled();
    }

    /**
     * Sets the disabled state of control.
     *
     * @param disabled Is disabled.
     */
    public void setDisabled(boolean disabled) {
        setEnabled(!disabled);
    }

    /**
     * Does it displays the text to the left of control image.
     *
     * @return Text is displayed to the left.
     */
    public boolean isLeftAlign() {
        return this.getTextAlign() == TextAlign.LEFT;
    }

    /**
     * Sets the text to be displayed to the left of control image.
     *
     * @param leftAlign Display the text to the left.
     */
    public void setLeftAlign(boolean leftAlign) {
        // Only changes alignment when the requested state differs. Turning left off falls back to
        // DEFAULTALIGN, which is also LEFT, so it has no visible effect.
        if (this.isLeftAlign() != leftAlign)
            this.setTextAlign(leftAlign ? TextAlign.LEFT : DEFAULTALIGN);
    }

    /**
     * Does it displays the text to the right of control image.
     *
     * @return Text is displayed to the right.
     */
    public boolean isRightAlign() {
        return this.getTextAlign() == TextAlign.RIGHT;
    }

    /**
     * Sets the text to be displayed to the right of control image.
     *
     * @param rightAlign Display the text to the right.
     */
    public void setRightAlign(boolean rightAlign) {
        // Turning right alignment off resets to DEFAULTALIGN, which overrides any other alignment;
        // turning it off while it is not active changes nothing.
        if (this.isRightAlign() != rightAlign)
            this.setTextAlign(rightAlign ? TextAlign.RIGHT : DEFAULTALIGN);
    }

    /**
     * Does it displays the box to the right of text.
     *
     * @return Box is displayed to the right.
     */
    public boolean isRightBox() {
        return this.getCheckBoxAlign() == CheckBoxAlign.RIGHT;
    }

    /**
     * Sets the box to be displayed  to the right of text.
     *
     * @param rightBox Display the box to the right.
     */
    public void setRightBox(boolean rightBox) {
        this.setCheckBoxAlign(rightBox ? CheckBoxAlign.RIGHT : CheckBoxAlign.LEFT);
    }

    //endregion


    //region IWrapped

    /**
     * Gets pointer to the control's wrapper.
     *
     * @return Control's wrapper pointer.
     */
    public long getWrapperPtr() {
        // Always 0 within this class; nothing shown here assigns it.
        return _wrapperPtr;
    }

    //endregion
}
