/*
 * Wraps the base button with icon, background and color handling. Bitmaps passed to setIcon are
 * kept as given and copied, or tinted through BrandingHelper, into a working set. applyIcon turns
 * that set into an IconDrawable. When the text is empty it layers the icon into the background;
 * otherwise it attaches the icon as a compound drawable beside, above or below the text.
 * updateView recomputes padding first and then the icon, and runs on resize and in the padding,
 * orientation and icon-mode setters. Colored backgrounds are state lists built from normalColor
 * and pressedColor, and the overridden setBackgroundDrawable records each background so applyIcon
 * can restore it.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.ClickableEventListener;
import ru.alleno.apwnd.events.LongClickEventListener;
import ru.alleno.apwnd.graphics.ColorUtils;
import ru.alleno.apwnd.graphics.IconDrawable;
import ru.alleno.apwnd.system.Utils;
import ru.alleno.apwnd.utils.BrandingHelper;

public class Button extends ru.alleno.apwnd.controls.Button implements IWrapped {

    private long _wrapperPtr = 0;
    /**
     * Bitmaps exactly as passed to setIcon, kept so each applyIcon can rebuild the working set
     * from scratch instead of tinting images that were already tinted.
     */
    private Bitmap[] _iconOriginal = null; // Input
    /**
     * Working bitmaps that are actually drawn: mutable ARGB_8888 copies of _iconOriginal, or their
     * brand-tinted versions. Null means no icon, which makes updateView skip applyIcon and
     * calculatePadding keep the current padding.
     */
    private Bitmap[] _iconCurrent = null; // Modified icon

    /**
     * Extra gap counted between icon and text in vertical layout, both when sizing the icon and
     * when computing padding.
     */
    private int _contentPadding = 0;
    /**
     * Inner padding used in vertical layout instead of the view's own padding; see
     * calculatePadding and calculateIconBounds.
     */
    private Rect _l9Padding = new Rect(0, 0, 0, 0);
    /**
     * True draws the icon with IconDrawable.DrawMethod.Resize, false with Crop; it also selects
     * which padding calculateIconBounds subtracts.
     */
    private boolean _sizableIcon = false;
    /**
     * True (ICONPOSITION_BEFORE) puts the icon left of or above the text, false right of or below
     * it.
     */
    private boolean _iconPosition = true;

    /**
     * Values for setType; any value not listed gets the default background.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_FUNCTIONAL = 1;
    public static final int TYPE_WORKING = 2;
    public static final int TYPE_JAMMED = 3;
    public static final int TYPE_USER = 4;
    public static final int TYPE_TRANSPARENT = 5;
    public static final int TYPE_FLAT = 6;
    public static final boolean ICONPOSITION_BEFORE = true;
    public static final boolean ICONPOSITION_AFTER = false;

    /**
     * Last background passed through the overridden setBackgroundDrawable, already layered with
     * the tablebox overlay. applyIcon reuses it so that icon changes keep the button style.
     */
    private Drawable _backgroundDrawableDefault = null;

    /**
     * Fill colors for the normal and pressed states, used by the setColor and setCornerRadius
     * backgrounds and by contrastyTextColor to derive readable text colors.
     */
    int normalColor;
    int pressedColor;

    public Button(Context context, int left, int top, int width, int height) {
        super(context, left, top, width, height);
        // The listeners are constructed with this button and are not kept in a field.
        new ClickableEventListener<Button>(this);
        new LongClickEventListener(this);

        // Colors are loaded before setType, because setType computes the contrasting text colors
        // from them.
        normalColor = BrandingHelper.getButtonColor(getContext());
        pressedColor = BrandingHelper.getPressedButtonColor(getContext());

        setType(TYPE_NORMAL);

    }

    public Button(Context context) {
        this(context, 0, 0, 0, 0);
    }

    @SuppressWarnings("UnusedParameters")
    public void XmlInitialize(boolean enabled, String text, boolean border) {
        setEnabled(enabled);
        setText(text);
    }

    public void XmlInitializeSize(int x, int y, int w, int h) {
        getMeasures().setMeasures(x, y, w, h);
    }

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    @SuppressWarnings("deprecation")
    @Override
    public String getText() {
        // Returns a plain String copy of the editable text buffer.
        return super.getText().toString();
    }

    public void setText(String text) {
        super.setText(text, TextView.BufferType.EDITABLE);

        // Re-applied because empty text puts the icon into the background while non-empty text
        // makes it a compound drawable, so a text change can move the icon between the two.
        if (_iconCurrent != null) {
            applyIcon();
        }
    }

    public boolean getSizableIcon() { //Resize/Crop
        return _sizableIcon;
    }

    public void setSizableIcon(boolean sizableIcon) {
        this._sizableIcon = sizableIcon;
        // Both the draw method and the padding subtracted in calculateIconBounds change, so
        // padding and icon are recomputed.
        updateView();
    }

    public int getContentPadding() {
        return _contentPadding;
    }

    public void setContentPadding(int contentPadding) {
        this._contentPadding = contentPadding;
        updateView();
    }

    public Rect getL9Padding() {
        return _l9Padding;
    }

    public void setL9Padding(int left, int top, int right, int bottom) {
        setL9Padding(new Rect(left, top, right, bottom));
    }

    /**
     * The Rect is stored as given, not copied, so later edits by the caller affect the next layout
     * pass; calculatePadding may also hand this same object to setPadding.
     */
    public void setL9Padding(Rect l9Padding) {
        this._l9Padding = l9Padding;
        updateView();
    }

    public void show(boolean show) {
        // GONE releases the layout space; isVisible reports false for both GONE and INVISIBLE.
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setIcon(Bitmap[] images) {
        // Order matters: plantOriginalIcon sizes _iconCurrent to the new array before applyIcon,
        // whose branded path writes into that array by index.
        _iconOriginal = images;

        plantOriginalIcon();

        applyIcon();
    }

    private void plantOriginalIcon() {
        if (_iconOriginal != null) {
            int count = _iconOriginal.length;
            _iconCurrent = new Bitmap[count];
            for (int i = 0; i < count; i++) {
                // copy creates a new mutable ARGB_8888 bitmap for each entry, so the caller's
                // bitmaps stay untouched.
                _iconCurrent[i] = _iconOriginal[i].copy(Bitmap.Config.ARGB_8888, true);
            }
        }
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Rebuilds the working bitmaps from the originals on every call, so switching branding off
     * brings back untinted copies. It then chooses between icon-only mode and text mode based on
     * the current text.
     */
    private void applyIcon() {
        if (_iconOriginal != null) {
            if (!getUsingBrand()) {
                plantOriginalIcon();
            } else {
                // Tinted results replace entries in place; the array already has the original's
                // length because setIcon planted it first.
                for (int i = 0; i < _iconOriginal.length; i++) {
                    _iconCurrent[i] = BrandingHelper.modifyBySrcIn(getContext(), _iconOriginal[i]);
                }
            }
        }
        IconDrawable iconDrawable = new IconDrawable(_iconCurrent);
        iconDrawable.setDrawMethod(getSizableIcon() ? IconDrawable.DrawMethod.Resize : IconDrawable.DrawMethod.Crop);

        int area = getMeasuredHeight();
        // Fits the icon set to the measured height. The returned index picks the bitmap that
        // calculateIconBounds sizes, and it treats a negative index as no icon and returns empty
        // bounds.
        int index = iconDrawable.adjustToHeight(area, true);

        // Icon-only mode: with empty text the icon is drawn as part of the background, so compound
        // drawables are cleared first.
        if (super.getText().toString().length() == 0) {
            super.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            Drawable background = null;
            if (_backgroundDrawableDefault != null)
                background = _backgroundDrawableDefault.getConstantState().newDrawable();

            Drawable d = iconDrawable;

            // Layer order is background, overlay, icon, so the icon is drawn on top; without a
            // stored default the icon alone becomes the background.
            if (background != null)
                d = new LayerDrawable(new Drawable[]{background, getResources().getDrawable(R.drawable.tablebox_background), iconDrawable});

            // super is called to bypass the override, which would otherwise wrap this layer again
            // and record it as the new default.
            super.setBackgroundDrawable(d);

        } else {

            // Text mode needs explicit bounds because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, uses the drawable's current bounds.
            Rect iconBounds = calculateIconBounds(iconDrawable, index);

            iconDrawable.setBounds(iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom);

            Drawable d = iconDrawable;

            // Horizontal content places the icon left or right of the text and vertical content
            // above or below it, chosen by _iconPosition.
            if (getContentOrientation() == Orientation.Horizontal) {
                if (_iconPosition) {
                    super.setCompoundDrawables(d, null, null, null);
                } else {
                    super.setCompoundDrawables(null, null, d, null);
                }
            } else {
                if (_iconPosition) {
                    super.setCompoundDrawables(null, d, null, null);
                } else {
                    super.setCompoundDrawables(null, null, null, d);
                }
            }

            // Restores the plain default background, again through super so it is not wrapped a
            // second time.
            super.setBackgroundDrawable(_backgroundDrawableDefault);
        }
    }


    /**
     * Switches tinting through BrandingHelper.modifyBySrcIn on or off and rebuilds the icon at
     * once.
     */
    public void setUsingBrand(boolean usingBrand){
        _usingBrand = usingBrand;
        applyIcon();
    }

    public boolean getUsingBrand(){
        return _usingBrand;
    }



    /**
     * Width always comes from the chosen bitmap's own width; only the height depends on
     * orientation. Example for vertical layout: height 100, text height 20, content padding 4 and
     * a sizable icon with L9 top and bottom of 8 each gives 100 - 20 - 4 - 16 = 60. A negative
     * result is clamped to 0.
     */
    private Rect calculateIconBounds(IconDrawable iconDrawable, int index) {
        Rect result;
        if (index < 0) {
            result = new Rect(0, 0, 0, 0);
        } else {
            Bitmap[] imageSet = iconDrawable.getBitmaps();
            // NOTE: Source bitmap may have different sized, target area remains unchanged

            Bitmap bm = imageSet[index];
            int intrinsicWidth = bm.getWidth();

            if (getContentOrientation() == Orientation.Horizontal) {
                // Horizontal layout lets the icon use the full view height.
                result = new Rect(0, 0, intrinsicWidth, getHeight());
            } else {
                int textHeight = Utils.getTextSize(getContext(), getText(), getFont(), -1, 2).y;
                // Sizable icons subtract the L9 padding; cropped icons subtract the view's own
                // padding, which updateView has just set through applyPadding.
                int iconHeight = getHeight() - textHeight - getContentPadding() -
                        (getSizableIcon() ? getL9Padding().top + getL9Padding().bottom : getPaddingTop() + getPaddingBottom());
                if (iconHeight <= 0) {
                    iconHeight = 0;
                }
                result = new Rect(0, 0, intrinsicWidth, iconHeight);
            }
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateView();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(Drawable background) {
        Drawable[] drawables = {
                background,
                getResources().getDrawable(R.drawable.tablebox_background)};
        Drawable l = new LayerDrawable(drawables);
        _backgroundDrawableDefault = l;

        super.setBackgroundDrawable(l);
    }

    public Bitmap[] getIcon() {
        return _iconCurrent;
    }

    public void setIconPosition(boolean position) {
        _iconPosition = position;
        // Re-applies the icon only when one exists.
        if (_iconCurrent != null)
            applyIcon();
    }

    public boolean getIconPosition() {
        return _iconPosition;
    }

    public void setContentOrientation(int contentOrientation) {
        // The int is an index into Orientation.values(), so a value outside that range throws
        // ArrayIndexOutOfBoundsException. Layout is refreshed only when the orientation actually
        // changes.
        if (Orientation.values()[contentOrientation] != getContentOrientation()) {
            _contentOrientation = Orientation.values()[contentOrientation];
            updateView();
        }
    }

    public int getContentOrientationInteger() {
        // Inverse of setContentOrientation: returns the orientation's ordinal index.
        return _contentOrientation.ordinal();
    }

    public boolean getDisabled() {
        return !isEnabled();
    }

    public void setDisabled(boolean disabled) {
        setEnabled(!disabled);
        applyIcon();
    }


    /**
     * Clears any custom text color and derives the text colors from normalColor and pressedColor
     * before picking the background. Each BACKGROUND_* template is cloned through its constant
     * state, so buttons do not share one drawable instance.
     */
    public void setType(int type) {

        _isCustomTextColor = false;

        setContrastyTextColor(true);

        if (type == TYPE_FLAT) {
            // Flat buttons take the theme's borderless selectable background, resolved to a
            // resource id, instead of a color drawable.
            int attrRes = android.R.attr.selectableItemBackgroundBorderless;
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(attrRes, typedValue, true);
            setBackgroundResource(typedValue.resourceId);
        } else {

            if (type == TYPE_FUNCTIONAL)
                setBackgroundDrawable(BACKGROUND_FUNCTIONAL.getConstantState().newDrawable());
            else if (type == TYPE_WORKING)
                setBackgroundDrawable(BACKGROUND_WORKING.getConstantState().newDrawable());
            else if (type == TYPE_JAMMED)
                setBackgroundDrawable(BACKGROUND_JAMMED.getConstantState().newDrawable());
            else if (type == TYPE_USER)
                setBackgroundDrawable(BACKGROUND_USER.getConstantState().newDrawable());
            else if (type == TYPE_TRANSPARENT)
                setBackgroundDrawable(BACKGROUND_TRANSPARENT.getConstantState().newDrawable());
            else if (type == TYPE_FLAT)
                setBackgroundDrawable(BACKGROUND_TRANSPARENT.getConstantState().newDrawable());
            else
                setBackgroundDrawable(BACKGROUND_DEFAULT.getConstantState().newDrawable());
        }

        // In icon-only mode the icon lives inside the background, so it must be layered onto the
        // new background again; flat buttons skip this.
        if( super.getText().toString().length() == 0 && type != TYPE_FLAT)
            applyIcon();
    }

    /**
     * Any string containing '<' is treated as drawable XML; otherwise it is a case-insensitive
     * name from the fixed list below. Both success paths attach the drawable at the left with
     * intrinsic bounds, whatever the orientation or icon position. When XML parsing yields null or
     * the name is unknown, applyIcon restores the bitmap icon instead.
     */
    public void setVectorImage(String image){
        if(image.contains("<")){
            Drawable d = ru.alleno.apwnd.controls.graphics.Utils.getDrawableFromXml(getContext(), image);
            if(d != null){
                setCompoundDrawablesWithIntrinsicBounds(d,null,null,null);
            }else{
                applyIcon();
            }
        }else {

            int resId = 0;
            switch (image.toLowerCase()) {
                case "close":
                    resId = R.drawable.ic_button_close;
                    break;
                case "up":
                    resId = R.drawable.ic_button_up;
                    break;
                case "down":
                    resId = R.drawable.ic_button_down;
                    break;
                case "left":
                    resId = R.drawable.ic_button_left;
                    break;
                case "right":
                    resId = R.drawable.ic_button_right;
                    break;

                case "up1":
                    resId = R.drawable.ic_button_up1;
                    break;
                case "down1":
                    resId = R.drawable.ic_button_down1;
                    break;
                case "left1":
                    resId = R.drawable.ic_button_left1;
                    break;
                case "right1":
                    resId = R.drawable.ic_button_right1;
                    break;

                case "up2":
                    resId = R.drawable.ic_button_up2;
                    break;
                case "down2":
                    resId = R.drawable.ic_button_down2;
                    break;
                case "left2":
                    resId = R.drawable.ic_button_left2;
                    break;
                case "right2":
                    resId = R.drawable.ic_button_right2;
                    break;

                case "expand":
                    resId = R.drawable.ic_button_more;
                    break;
                case "collapse":
                    resId = R.drawable.ic_button_less;
                    break;
                case "info":
                    resId = R.drawable.ic_button_info;
                    break;
                case "bell":
                    resId = R.drawable.ic_button_bell;
                    break;
                case "refresh":
                    resId = R.drawable.ic_button_refresh;
                    break;
                case "back":
                    resId = R.drawable.ic_button_back;
                    break;
                case "location":
                    resId = R.drawable.ic_button_location;
                    break;
            }
            if (resId != 0)
                setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(),resId), null, null, null);
            else {
                applyIcon();
            }
        }
    }

    /**
     * Ignored for the main button, whose colors come from branding. The state list picks the first
     * entry whose states all match, so order matters: two window-unfocused entries, then pressed,
     * enabled with focus, enabled, focused, and last an empty set. The empty set matches anything
     * and must stay at the end. Text color is not recomputed here.
     */
    public void setColor(int normalColor, int pressedColor){
        if(!_mainButton) {
            _isCustomColor = true;
            this.normalColor = normalColor;
            this.pressedColor = pressedColor;

            Drawable background_default;

            GradientDrawable button_normal = new GradientDrawable();
            GradientDrawable button_selected = new GradientDrawable();
            GradientDrawable button_pressed = new GradientDrawable();
            GradientDrawable button_normal_disabled = new GradientDrawable();
            GradientDrawable button_normal_disabled_focused = new GradientDrawable();

            // Selected uses a fixed resource color and both disabled entries use DISABLE_COLOR;
            // only the normal and pressed colors follow the arguments.
            button_normal.setColor(this.normalColor);
            button_selected.setColor(getResources().getColor(R.color.button_selected));
            button_pressed.setColor(this.pressedColor);
            button_normal_disabled.setColor(DISABLE_COLOR);
            button_normal_disabled_focused.setColor(DISABLE_COLOR);

            // This reads the _cornerRadius field, so setCornerRadius must assign it before
            // delegating here.
            button_normal.setCornerRadius(_cornerRadius);
            button_selected.setCornerRadius(_cornerRadius);
            button_pressed.setCornerRadius(_cornerRadius);
            button_normal_disabled.setCornerRadius(_cornerRadius);
            button_normal_disabled_focused.setCornerRadius(_cornerRadius);

            StateListDrawable d = new StateListDrawable();

            // Non focused states
            d.addState(new int[]{
                            android.R.attr.state_enabled,
                            -android.R.attr.state_window_focused
                    },
                    button_normal.getConstantState().newDrawable()
            );

            d.addState(new int[]{
                            -android.R.attr.state_enabled,
                            -android.R.attr.state_window_focused
                    },
                    button_normal_disabled.getConstantState().newDrawable()
            );

            // Focused states
            d.addState(new int[]{
                            android.R.attr.state_pressed
                    },
                    button_pressed.getConstantState().newDrawable()
            );

            d.addState(new int[]{
                            android.R.attr.state_enabled,
                            android.R.attr.state_focused
                    },
                    button_selected.getConstantState().newDrawable()
            );
            d.addState(new int[]{
                            android.R.attr.state_enabled

                    },
                    button_normal.getConstantState().newDrawable()
            );
            d.addState(new int[]{
                            android.R.attr.state_focused
                    },
                    button_normal_disabled_focused.getConstantState().newDrawable()
            );
            // Example: an enabled, pressed button in a focused window fails the first two entries,
            // which need the window unfocused, and gets the pressed color. A disabled, unfocused
            // button in a focused window falls through to this catch-all.
            d.addState(new int[]{ },
                    button_normal_disabled.getConstantState().newDrawable()
            );

            background_default = d;

            setBackgroundDrawable(background_default);
        }
    }

    /**
     * True derives contrasting colors from normalColor and pressedColor. False uses the custom
     * text color only for a non-main button that has one, and otherwise the button_text color
     * list.
     */
    public void setContrastyTextColor(boolean enable){
        if(enable){
            contrastyTextColor();
        }else{
            if(_isCustomTextColor && !_mainButton){
                setTextColor(_customTextColor);
            }else{
                setTextColor(getResources().getColorStateList(R.color.button_text));
            }
        }
    }

    private void contrastyTextColor(){
        // ColorStateList also takes the first matching row, so pressed must come before enabled; a
        // pressed, enabled button gets the pressed contrast color.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed}, // pressed
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
        };

        int[] colors = new int[] {
                ColorUtils.calcContrastColor(pressedColor),
                ColorUtils.calcContrastColor(normalColor),
                getResources().getColor(R.color.control_text_disabled),
        };

        ColorStateList myList = new ColorStateList(states, colors);
        setTextColor(myList);
    }

    public void setCornerRadius(int cornerRadius){
        // Assigned first so the setColor path sees the new radius.
        this._cornerRadius = cornerRadius;

        // Non-main buttons with custom colors rebuild through setColor so those colors are kept.
        // All other buttons rebuild the same state list from the current normalColor and
        // pressedColor.
        if(_isCustomColor && !_mainButton){
            setColor(normalColor,pressedColor);
        }else {

            GradientDrawable button_normal = new GradientDrawable();
            GradientDrawable button_selected = new GradientDrawable();
            GradientDrawable button_pressed = new GradientDrawable();
            GradientDrawable button_normal_disabled = new GradientDrawable();
            GradientDrawable button_normal_disabled_focused = new GradientDrawable();

            button_normal.setColor(normalColor);
            button_selected.setColor(getResources().getColor(R.color.button_selected));
            button_pressed.setColor(pressedColor);
            button_normal_disabled.setColor(DISABLE_COLOR);
            button_normal_disabled_focused.setColor(DISABLE_COLOR);

            button_normal.setCornerRadius(cornerRadius);
            button_selected.setCornerRadius(cornerRadius);
            button_pressed.setCornerRadius(cornerRadius);
            button_normal_disabled.setCornerRadius(cornerRadius);
            button_normal_disabled_focused.setCornerRadius(cornerRadius);

            StateListDrawable d = new StateListDrawable();

            // Non focused states
            d.addState(new int[]{
                            android.R.attr.state_enabled,
                            -android.R.attr.state_window_focused
                    },
                    button_normal.getConstantState().newDrawable()
            );

            d.addState(new int[]{
                            -android.R.attr.state_enabled,
                            -android.R.attr.state_window_focused
                    },
                    button_normal_disabled.getConstantState().newDrawable()
            );

            // Focused states
            d.addState(new int[]{
                            android.R.attr.state_pressed
                    },
                    button_pressed.getConstantState().newDrawable()
            );

            d.addState(new int[]{
                            android.R.attr.state_enabled,
                            android.R.attr.state_focused
                    },
                    button_selected.getConstantState().newDrawable()
            );
            d.addState(new int[]{
                            android.R.attr.state_enabled

                    },
                    button_normal.getConstantState().newDrawable()
            );
            d.addState(new int[]{
                            android.R.attr.state_focused
                    },
                    button_normal_disabled_focused.getConstantState().newDrawable()
            );
            d.addState(new int[]{ },
                    button_normal_disabled.getConstantState().newDrawable()
            );

            Drawable background_default = d;

            // Set back drawable
            setBackgroundDrawable(background_default.getConstantState().newDrawable());
        }
    }



    private void updateView(){
        // Padding must come first, because calculateIconBounds reads getPaddingTop and
        // getPaddingBottom for non-sizable icons.
        applyPadding();

          if(_iconCurrent != null) {
              applyIcon();

          }
    }

    private void applyPadding(){
        Rect pad = calculatePadding();
        setPadding(pad.left, pad.top, pad.right, pad.bottom);
    }

    /**
     * Without an icon the current padding is kept, and horizontal layout clears all padding. In
     * vertical layout, when text, active bitmap and content padding fit inside the height minus
     * the L9 top and bottom, the content is pushed toward the icon side by padding the opposite
     * edge.
     */
    private Rect calculatePadding() {
        Rect result;

        if (_iconCurrent == null) {
            result = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        } else {

            Point textSize = Utils.getTextSize(getContext(), getText(), getFont(), -1, 2);
            Rect textBounds = new Rect(0, 0, textSize.x, textSize.y);

            IconDrawable d = new IconDrawable(_iconCurrent);
            Bitmap currentImageSource = d.getActiveBitmap();

            if (getContentOrientation() == Orientation.Horizontal) {
                result = new Rect(0, 0, 0, 0);
            } else {

                int contentHeight = textBounds.height() + +currentImageSource.getHeight() + getContentPadding();
                int workAreaHeight = getHeight() - (getL9Padding().top + getL9Padding().bottom);

                if(workAreaHeight > contentHeight) {

                    int topPadding = 0;
                    int bottomPadding = 0;

                    // Example: height 120, L9 top and bottom 10, text 20, bitmap 40 and content
                    // padding 5 give content 65 and work area 100. With the icon before, bottom
                    // padding is 120 - (10 + 65) = 45; with it after, top padding is 120 - (10 +
                    // 65) = 45.
                    if(getIconPosition())
                        bottomPadding = getHeight() - (getL9Padding().top + contentHeight);
                    else
                        topPadding = getHeight() - (getL9Padding().bottom + contentHeight);

                    if (getIconPosition())
                        result = new Rect(getL9Padding().left, getL9Padding().top, getL9Padding().right, bottomPadding);
                    else
                        result = new Rect(getL9Padding().left, topPadding, getL9Padding().right, getL9Padding().bottom);
                }else{
                    // When the content does not fit, the stored L9 Rect itself is returned and
                    // applied.
                    result = getL9Padding();
                }
            }
        }

        return result;
    }

    public boolean isMainButton() {
        return _mainButton;
    }
    /**
     * Switching on loads the main-button branding colors, updates the text color and rebuilds the
     * background through setCornerRadius. That call takes its non-custom branch because
     * _mainButton is already true, and the custom flags are cleared afterwards. Switching off
     * changes only the flag and keeps the current colors.
     */
    public void setMainButton(boolean mainButton) {
        _mainButton = mainButton;
        if(mainButton) {
            normalColor = BrandingHelper.getMainButtonColor(getContext());
            pressedColor = BrandingHelper.getPressedMainButtonColor(getContext());
            contrastyTextColor();
            setCornerRadius(_cornerRadius);

            _isCustomTextColor = false;
            _isCustomColor = false;
        }
        updateView();
    }
}
