/*
 * Wraps the base text box as a text input whose options come from a comma-separated style string
 * or from a set of XML flags, mapped onto alignment, case transformation, password masking,
 * multi-line mode, read-only mode, Enter handling and input validators. An optional right-hand
 * icon (microphone or clear) is chosen by actualizeDrawable from two flags, the enabled state and
 * whether the text is empty. actualizeDrawable is rerun after each text change, each flag change
 * and setDisabled. While at least one flag is set, a touch listener acts on a release over the
 * icon: the microphone raises OnMicrophoneClick through EventHelper with getWrapperPtr(), and the
 * clear icon empties the text and asks for the soft keyboard. Each text change also raises
 * OnTextChanged.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.EventType;
import ru.alleno.apwnd.events.ViewEventListener;

public class TextBox extends ru.alleno.apwnd.controls.TextBox implements IWrapped {
    /**
     * Each style has an English and a Russian spelling, both matched case-insensitively by the
     * styles constructor.
     */
    private static String CENTER_ENG = "AlignCenter";
    private static String CENTER_RUS = "ВыравниваниеПоЦентру";
    private static String LEFT_ENG = "AlignLeft";
    private static String LEFT_RUS = "ВыравниваниеВлево";
    private static String RIGHT_ENG = "AlignRight";
    private static String RIGHT_RUS = "ВыравниваниеВправо";
    private static String LOWERCASE_ENG = "LowerCase";
    private static String LOWERCASE_RUS = "НижнРегистр";
    private static String UPPERCASE_ENG = "UpperCase";
    private static String UPPERCASE_RUS = "ВерхнРегистр";
    private static String MULTILINE_ENG = "Multiline";
    private static String MULTILINE_RUS = "Многострочный";
    private static String PASSWORD_ENG = "Password";
    private static String PASSWORD_RUS = "Пароль";
    private static String READONLY_ENG = "ReadOnly";
    private static String READONLY_RUS = "ТолькоЧтение";
    private static String WANTRETURN_ENG = "WantReturn";
    private static String WANTRETURN_RUS = "НуженВозврКарет";
    /**
     * Case transformation restored when setLowerCase or setUpperCase is called with false.
     */
    private static ru.alleno.apwnd.controls.TextBox.TextTransformation DEFAULTTEXTTRANSFORMATION =
        ru.alleno.apwnd.controls.TextBox.TextTransformation.NONE;

    private long _wrapperPtr = 0;
    @Override
    public long getWrapperPtr() { return _wrapperPtr; }

    private boolean _isMicrophone = false;
    private boolean _isClearable = false;

    private Drawable _imgMicrophoneCached = null;
    private Drawable _imgClearCached = null;


    public TextBox(Context context, int left, int top, int width, int height) {
        super(context, left, top, width, height);
        // The listener is built with this box and no reference to it is kept here.
        new ViewEventListener<TextBox>(this);
    }

    public TextBox(Context context) {
        this(context, 0, 0, 0, 0);
    }

    public TextBox(Context context, int left, int top, int width, int height, String styles) {
        this(context, left, top, width, height);

        // Styles are separated by commas and trimmed, so "Password, alignright" turns on password
        // masking and right alignment. Unknown tokens are ignored, and a null string throws
        // NullPointerException. When tokens conflict, the later one wins: "AlignLeft,AlignCenter"
        // ends centered.
        String[] styleArr = styles.split(",");

        for (String tmpStyle : styleArr) {
            String style = tmpStyle.trim();
            if (style.equalsIgnoreCase(CENTER_ENG) ||
                style.equalsIgnoreCase(CENTER_RUS)) {
                setTextAlign(TextAlign.CENTER);
            }
            else if (style.equalsIgnoreCase(LEFT_ENG) ||
                     style.equalsIgnoreCase(LEFT_RUS)) {
                setTextAlign(TextAlign.LEFT);
            }
            else if (style.equalsIgnoreCase(RIGHT_ENG) ||
                     style.equalsIgnoreCase(RIGHT_RUS)) {
                setTextAlign(TextAlign.RIGHT);
            }
            else if (style.equalsIgnoreCase(LOWERCASE_ENG) ||
                     style.equalsIgnoreCase(LOWERCASE_RUS)) {
                setLowerCase(true);
            }
            else if (style.equalsIgnoreCase(UPPERCASE_ENG) ||
                     style.equalsIgnoreCase(UPPERCASE_RUS)) {
                setUpperCase(true);
            }
            else if (style.equalsIgnoreCase(MULTILINE_ENG) ||
                     style.equalsIgnoreCase(MULTILINE_RUS)) {
                setSingleLine(false);
            }
            else if (style.equalsIgnoreCase(PASSWORD_ENG) ||
                     style.equalsIgnoreCase(PASSWORD_RUS)) {
                setPassword(true);
            }
            else if (style.equalsIgnoreCase(READONLY_ENG) ||
                     style.equalsIgnoreCase(READONLY_RUS)) {
                setReadOnly(true);
            }
            else if (style.equalsIgnoreCase(WANTRETURN_ENG) ||
                     style.equalsIgnoreCase(WANTRETURN_RUS)) {
                setHandleEnter(true);
            }
            else if (style.equalsIgnoreCase("Disabled") ||
                     style.equalsIgnoreCase("Выключен")) {
                setEnabled(false);
            }
        }
    }

    public void XmlInitialize(boolean enabled, String text, boolean ah, boolean av, boolean center, boolean left, boolean right,
            boolean lowerCase, boolean upperCase, boolean multiline, boolean password, boolean readOnly, boolean wantReturn,
            boolean numerical, boolean numericSign, int precision, int maxLength) {

        setEnabled(enabled);
        setText(text);

        // When several alignment flags are true, right wins because it is applied last.
        if(center) setTextAlign(ru.alleno.apwnd.controls.TextBox.TextAlign.CENTER);
        if(left) setTextAlign(ru.alleno.apwnd.controls.TextBox.TextAlign.LEFT);
        if(right) setTextAlign(ru.alleno.apwnd.controls.TextBox.TextAlign.RIGHT);

        // lowerCase takes precedence over upperCase. If both are false, the current transformation
        // is left unchanged rather than reset.
        if(lowerCase) setLowerCase(lowerCase);
        else if(upperCase) setUpperCase(upperCase);

        setSingleLine(!multiline);
        setPassword(password);
        setReadOnly(readOnly);
        setHandleEnter(wantReturn);
        // Always called, so a maxLength of 0 or less replaces any earlier length filter with null.
        setStringFormat(maxLength);
        // A false numerical flag does not remove a mask validator set earlier, and a negative
        // precision is ignored by setNumberFormat.
        if (numerical) setNumberFormat(precision, numericSign);
    }

    public void XmlInitializeSize(int x, int y, int width, int height){
        getMeasures().setMeasures(x, y, width, height);
    }

    public String getTextStr() { return super.getText().toString(); }

    public void setText(String text)
    {
        // EDITABLE makes the stored text an Editable buffer, so it can still be typed into after
        // being set programmatically.
        super.setText(text, BufferType.EDITABLE);
    }

    public void show(boolean value){
        setVisibility(value ? VISIBLE : GONE);
    }

    public boolean isVisible(){
        return (getVisibility() == VISIBLE);
    }

    public boolean getDisabled(){
        return !isEnabled();
    }

    public void setDisabled(boolean value){
        setEnabled(!value);
        // Refreshes the icon so that a disabled box drops it and a re-enabled box shows it again.
        actualizeDrawable();
    }

    /**
     * Clamps start at 0, and start and stop at the text length. A start above stop is passed
     * through unchanged.
     */
    @Override
    public void setSelection(int start, int stop)
    {
        if (start < 0)
            start = 0;
        int length = getTextStr().length();
        if (start > length)
            start = length;
        if (stop > length)
            stop = length;
        // For the text "abc", setSelection(-2, 10) becomes (0, 3). A negative stop is passed on
        // unclamped.
        super.setSelection(start, stop);
    }

    public void setNumberFormat(int precision, boolean numericSign){
        // A negative precision leaves any existing mask validator in place.
        if(precision >= 0) {
            setMaskValidator( new NumberMaskValidator(numericSign, precision));
        }
    }

    public void setNumberFormat(int precision){ setNumberFormat(precision, false); }

    public void setNumberFormat(boolean numericSign){
        setNumberFormat(0, numericSign);
    }

    public void setNumberFormat() {
        setNumberFormat(0, false);
    }


    public void setStringFormat(int maxLength){
        // A positive limit installs a standard LengthFilter. Zero or less passes null instead of a
        // filter.
        setValidator(maxLength > 0 ? new InputFilter.LengthFilter(maxLength) : null);
    }

    public void setStringFormat(){
        setStringFormat(0);
    }

    public boolean isLowerCase() {
        return getTextTransformation() == ru.alleno.apwnd.controls.TextBox.TextTransformation.LOWERCASE;
    }

    public void setLowerCase(boolean value) {
        // Passing false resets to NONE even when the current transformation is UPPERCASE, so
        // setUpperCase(true) followed by setLowerCase(false) leaves no transformation.
        setTextTransformation(value ? ru.alleno.apwnd.controls.TextBox.TextTransformation.LOWERCASE
                : DEFAULTTEXTTRANSFORMATION);
    }

    public boolean isUpperCase() {
        return getTextTransformation() == ru.alleno.apwnd.controls.TextBox.TextTransformation.UPPERCASE;
    }

    public void setUpperCase(boolean value) {
        setTextTransformation(value ? ru.alleno.apwnd.controls.TextBox.TextTransformation.UPPERCASE
                : DEFAULTTEXTTRANSFORMATION);
    }

    public boolean isPassword() {
        // Compares by identity against the shared singleton, so it matches exactly what
        // setPassword(true) installs.
        return getTransformationMethod() ==
            PasswordTransformationMethod.getInstance();
    }

    public void setPassword(boolean value) {
        setTransformationMethod(value ? PasswordTransformationMethod.getInstance() : null);
    }

    public boolean isLeftAlign() { return getTextAlign() == ru.alleno.apwnd.controls.TextBox.TextAlign.LEFT; }

    public boolean isRightAlign() { return getTextAlign() == ru.alleno.apwnd.controls.TextBox.TextAlign.RIGHT; }

    public boolean isCenterAlign() { return getTextAlign() == ru.alleno.apwnd.controls.TextBox.TextAlign.CENTER; }

    public boolean isMultiline() { return !isSingleLine(); }

    private Drawable getMicrophoneImage() {
        // Loaded once per box and reused. The same instance must be returned each time, because
        // the touch handler and trySetDrawableRight compare drawables by reference.
        if (_imgMicrophoneCached != null) {
            return _imgMicrophoneCached;
        }
        _imgMicrophoneCached = ru.alleno.apwnd.controls.graphics.Utils.drawableFromRes(
                getContext(), R.drawable.ic_mic);
        return _imgMicrophoneCached;
    }

    private Drawable getClearImage() {
        // Cached for the same reason as the microphone image: drawables are compared by reference.
        if (_imgClearCached != null) {
            return _imgClearCached;
        }
        _imgClearCached = ru.alleno.apwnd.controls.graphics.Utils.drawableFromRes(
                getContext(), R.drawable.ic_text_clear);
        return _imgClearCached;
    }

    // True when the touch falls on the right compound drawable
    private boolean isTapOnIcon(MotionEvent event) {
        boolean isTapped = false;
        Drawable icon = getDrawableRight();
        if (icon != null) {
            int iconStart = getWidth() - getPaddingRight();
            int iconWidth = icon.getBounds().width();
            // The tap zone runs from the icon's left edge to the right edge of the view. With
            // width 400, right padding 16 and an icon 48 wide, any x of 336 or more counts.
            if (event.getX() >= iconStart - iconWidth) {
                isTapped = true;
            }
        }
        return isTapped;
    }

    private void updateOnTouchListener() {
        // With neither flag set, the listener is removed entirely so touches reach the field as
        // usual.
        if (!(_isMicrophone || _isClearable)) {
            setOnTouchListener(null);
            return;
        }

        // Each call installs a fresh listener. The listener reads the flags and the current icon
        // at touch time, so it does not capture stale state.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isTapOnIcon = isTapOnIcon(event);
                // Only the release counts as a click. Down and move events over the icon are still
                // consumed through the return value.
                if (isTapOnIcon && event.getAction() == MotionEvent.ACTION_UP) {
                    // The icon actually shown decides the action. With both flags set, an empty
                    // box shows the microphone and a non-empty one shows the clear icon.
                    if (_isMicrophone &&
                            getDrawableRight() == getMicrophoneImage()) {
                        EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnMicrophoneClick);
                        requestFocus();
                    } else if (_isClearable &&
                            getDrawableRight() == getClearImage()) {
                        // Emptying the text triggers onTextChanged, which swaps the icon to the
                        // microphone or removes it, depending on the flags.
                        setText("");
                        requestFocus();
                        InputMethodManager imm =
                            (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(TextBox.this, InputMethodManager.SHOW_IMPLICIT);
                    } else {
                        requestFocus();
                    }
                }
                // Returning true for touches in the icon zone keeps the text field from handling
                // them as cursor placement.
                return isTapOnIcon;
            }
        });
    }

    public void setMicrophone(boolean value) {
        _isMicrophone = value;
        // The icon is refreshed before the listener is updated, so the listener's identity checks
        // see the new icon.
        actualizeDrawable();
        updateOnTouchListener();
    }

    public boolean getMicrophone() {
        return _isMicrophone;
    }

    public void setClearable(boolean value) {
        _isClearable = value;
        actualizeDrawable();
        updateOnTouchListener();
    }

    public boolean getClearable() {
        return _isClearable;
    }

    private Drawable getDrawableRight() {
        // Compound drawables come back in the order left, top, right, bottom; index 2 is the right
        // one.
        return getCompoundDrawables()[2];
    }

    private void trySetDrawableRight(Drawable img) {
        // Skips the call when that instance is already shown. Setting it clears the left, top and
        // bottom drawables.
        if (getDrawableRight() != img) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }
    }

    private void clearAllDrawables() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Picks the right-hand icon from the enabled state, the two flags and whether the text is
     * empty. A disabled box never shows an icon. With both flags set, an empty box shows the
     * microphone and a non-empty one shows the clear icon. If neither flag is set, the icon is
     * removed.
     */
    private void actualizeDrawable() {
        if (!isEnabled()) {
            if (getDrawableRight() != null) {
                clearAllDrawables();
            }
            return;
        }

        if (_isMicrophone && _isClearable) {
            if (getTextStr().isEmpty()) {
                trySetDrawableRight(getMicrophoneImage());
            } else {
                trySetDrawableRight(getClearImage());
            }
        } else if (_isMicrophone) {
            trySetDrawableRight(getMicrophoneImage());
        } else if (_isClearable) {
            if (getTextStr().isEmpty()) {
                if (getDrawableRight() != null) {
                    clearAllDrawables();
                }
            } else {
                trySetDrawableRight(getClearImage());
            }
        } else if (getDrawableRight() != null) {
            clearAllDrawables();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // The base handling runs first. Then the icon is refreshed for the new text, and only
        // after that is the change event raised.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        actualizeDrawable();
        EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnTextChanged);
    }
}
