/*
 * Adapts the base label to the wrapper layer. It parses comma-separated style keywords, applies
 * values from XML initialization, reports its text as a String and builds an enabled/disabled
 * colour pair. It also exposes the four text alignments as boolean properties. Style keywords are
 * accepted in English or Russian, ignoring case. The boolean alignment setters share one fallback,
 * DEFAULTALIGN, which is applied when the current alignment is switched off.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.ClickableEventListener;

public class Label extends ru.alleno.apwnd.controls.Label implements IWrapped {
    /**
     * Fallback alignment, used when an alignment property is cleared while that alignment is
     * active.
     */
    private static TextAlign DEFAULTALIGN = TextAlign.LEFTNOWRAP;

    /**
     * Each style has an English and a Russian keyword, and both are compared with
     * equalsIgnoreCase.
     */
    private static String CENTER_ENG = "AlignCenter";
    private static String CENTER_RUS = "ВыравниваниеПоЦентру";

    private static String LEFT_ENG = "AlignLeft";
    private static String LEFT_RUS = "ВыравниваниеВлево";

    private static String RIGHT_ENG = "AlignRight";
    private static String RIGHT_RUS = "ВыравниваниеВправо";

    private static String LEFTNOWRAP_ENG = "AlignLeftNoWordWrap";
    private static String LEFTNOWRAP_RUS = "ВыравниваниеВлевоБезПереносаСлов";

    private long _wrapperPtr = 0;

    //#region Constructors

    public Label(Context context, int x, int y, int width, int height) {
        super(context, x, y, width, height);

        // The listener is built with this label and is not stored in a field.
        new ClickableEventListener<>(this);
    }

    public Label(Context context) {
        this(context, 0, 0, 0, 0);
    }

    public Label(Context context, int x, int y, int width, int height, String styles) {
        this(context, x, y, width, height);

        // Tokens are not trimmed. So "Border, Disabled" matches Border but not " Disabled".
        // Unknown tokens are ignored.
        String[] stylesArray = styles.split(",");

        for(String style : stylesArray) {
            // Tokens apply in order, so a later alignment replaces an earlier one. For example,
            // "AlignRight,AlignCenter" leaves the label at CENTER.
            if(style.equalsIgnoreCase(CENTER_ENG)  || style.equalsIgnoreCase(CENTER_RUS)) {
                setTextAlign(TextAlign.CENTER);
            } else if(style.equalsIgnoreCase(LEFT_ENG)  || style.equalsIgnoreCase(LEFT_RUS)) {
                setTextAlign(TextAlign.LEFT);
            } else if(style.equalsIgnoreCase(RIGHT_ENG) || style.equalsIgnoreCase(RIGHT_RUS)) {
                setTextAlign(TextAlign.RIGHT);
            } else if(style.equalsIgnoreCase(LEFTNOWRAP_ENG) || style.equalsIgnoreCase(LEFTNOWRAP_RUS)) {
                setTextAlign(TextAlign.LEFTNOWRAP);
            } else if(style.equalsIgnoreCase("Disabled")  || style.equalsIgnoreCase("Выключен")) {
                setEnabled(false);
            } else if(style.equalsIgnoreCase("Border")  || style.equalsIgnoreCase("Рамка")) {
                setBorder(true);
            }
        }
    }

    //#endregion

    public void XmlInitialize(
            boolean enabled,
            String text,
            boolean border,
            boolean alignCenter,
            boolean alignLeft,
            boolean alignRight,
            boolean alignLeftNoWordWrap
    ) {
        setEnabled(enabled);
        setText(text);
        setBorder(border);

        // The checks run in the order center, left, right, so when several flags are true the last
        // one wins. When all are false, the alignment set before this call stays.
        if(alignCenter)
            setTextAlign(TextAlign.CENTER);

        if (alignLeft)
            setTextAlign(TextAlign.LEFT);

        if (alignRight)
            setTextAlign(TextAlign.RIGHT);
    }

    public void XmlInitializeSize(
            int X,
            int Y,
            int Width,
            int Height
    ) {
        getMeasures().setMeasures(X, Y, Width, Height);
    }

    //#region IControl

    @Override
    public String getText() {
        return super.getText().toString();
    }

    public void setText(String value) {
        // The EDITABLE buffer type stores the text as an Editable, and getText converts it back to
        // a String.
        super.setText(value, TextView.BufferType.EDITABLE);
    }

    @Override
    public void setTextColor(int color) {
        // The first matching state wins. An enabled label uses the given colour, and a disabled
        // one uses control_text_light_disabled.
        ColorStateList cl = new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_enabled },
                        new int[] {-android.R.attr.state_enabled},
                },
                new int[] {
                        color,
                        getContext().getResources().getColor(R.color.control_text_light_disabled)
                }
        );
        super.setTextColor(cl);
    }

    public void show(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible ()
    {
        return getVisibility() == View.VISIBLE;
    }

    public boolean getDisabled ()
    {
        return !isEnabled();
    }

    public void setDisabled (boolean disabled)
    {
        setEnabled(!disabled);
    }

    //#endregion

    //#region Fields

    public boolean isLeftAlign() {
        return getTextAlign() == TextAlign.LEFT;
    }

    public void setLeftAlign(boolean value) {
        // Only a real change is applied. Setting true switches to LEFT. Setting false while LEFT
        // is active falls back to DEFAULTALIGN. Setting false while another alignment is active
        // does nothing.
        if (isLeftAlign() != value) {
            setTextAlign(value ? TextAlign.LEFT : DEFAULTALIGN);
        }
    }

    public boolean isRightAlign() {
        return getTextAlign() == TextAlign.RIGHT;
    }

    public void setRightAlign(boolean value) {
        if (isRightAlign() != value) {
            // Same rule as the left setter: clearing RIGHT only takes effect while RIGHT is the
            // current alignment.
            setTextAlign(value ? TextAlign.RIGHT : DEFAULTALIGN);
        }
    }

    public boolean isCenterAlign() {
        return getTextAlign() == TextAlign.CENTER;
    }

    public void setCenterAlign(boolean value) {
        if (isCenterAlign() != value) {
            setTextAlign(value ? TextAlign.CENTER : DEFAULTALIGN);
        }
    }

    public boolean isLeftNoWrapAlign() {
        return getTextAlign() == TextAlign.LEFTNOWRAP;
    }

    public void setLeftNoWrapAlign(boolean value) {
        // Here the fallback is LEFTNOWRAP itself, so clearing this property while it is set leaves
        // the alignment unchanged.
        if (isLeftNoWrapAlign() != value) {
            setTextAlign(value ? TextAlign.LEFTNOWRAP : DEFAULTALIGN);
        }
    }

    //#endregion

    //#region IWrapped

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    //#endregion
}
