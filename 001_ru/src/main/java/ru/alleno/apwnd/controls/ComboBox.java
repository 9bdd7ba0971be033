/*
 * Drop-down selector whose choices are objects of its own inner item class, kept in a list and
 * exposed through a private adapter; outside adapters are refused. Item changes, font changes,
 * coloring and style changes all end in notifyDataSetChanged, so the spinner asks the adapter
 * again and each item rebuilds its closed and drop-down rows, with the control's font applied on
 * the way. The look comes from template bitmaps whose marker colors are replaced per state by
 * branding and resource colors, then wrapped with an optional tap-and-hold sign layer. A separate
 * selected flag feeds the drawable state so the selected entries of those state lists can match.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.graphics.ColorUtils;
import ru.alleno.apwnd.graphics.ManagedBitmaps;
import ru.alleno.apwnd.system.SystemInfo;
import ru.alleno.apwnd.utils.BrandingHelper;

@SuppressWarnings("deprecation")
public class ComboBox extends Spinner {

    public ComboBox(Context context) {
        super(context);
        Init();
    }

    public ComboBox(Context context, int Left, int Top, int Width, int Height) {
        this(context);
        _measures.setMeasures(Left, Top, Width, Height);
    }

    /**
     * Builds the Normal-style background: the same template resource is recolored seven times, and
     * each array maps the five template colors, in order, to one state's colors. On
     * extra-high-density screens the density check picks the larger xhdpi artwork.
     */
    private void Init() {
        int resourcesID;
        if (SystemInfo.getDisplayDensity(getContext()) >= DisplayMetrics.DENSITY_XHIGH) {
            resourcesID = R.drawable.xhdpi_combobox;
        }
        else {
            resourcesID = R.drawable.combobox;
        }
        int[] templateColors = {Color.parseColor("#FF00FF"), Color.parseColor("#990099"), Color.parseColor("#770077"), Color.parseColor("#AA00AA"), Color.parseColor("#550055")};
        Drawable normal = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourcesID, templateColors, new int[]{getResources().getColor(R.color.combobox_normal_main), getResources().getColor(R.color.combobox_button_main), BrandingHelper.getPrimaryColor(getContext()), getResources().getColor(R.color.combobox_devider_main), getResources().getColor(R.color.combobox_border_main)});
        Drawable pressed = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourcesID, templateColors, new int[]{BrandingHelper.getAccientColor(getContext()), BrandingHelper.getAccientColor(getContext()), BrandingHelper.getPrimaryColor(getContext()), getResources().getColor(R.color.combobox_devider_pressed), getResources().getColor(R.color.combobox_border_pressed)});
        Drawable disable = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourcesID, templateColors, new int[]{getResources().getColor(R.color.combobox_main_disable), getResources().getColor(R.color.combobox_button_disable), getResources().getColor(R.color.combobox_arrow_disable), getResources().getColor(R.color.combobox_devider_disable), getResources().getColor(R.color.combobox_border_disable)});
        Drawable focused = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourcesID, templateColors, new int[]{ColorUtils.changeBrightness((ColorUtils.isDarkColor(BrandingHelper.getAccientColor(getContext()))? BrandingHelper.BRI_FACTOR : -BrandingHelper.BRI_FACTOR), BrandingHelper.getAccientColor(getContext())), ColorUtils.changeBrightness(ColorUtils.isDarkColor(BrandingHelper.getAccientColor(getContext())) ? BrandingHelper.BRI_FACTOR : -BrandingHelper.BRI_FACTOR, BrandingHelper.getAccientColor(getContext())), BrandingHelper.getPrimaryColor(getContext()), getResources().getColor(R.color.combobox_devider_focused), getResources().getColor(R.color.combobox_border_focused)});
        Drawable normal_selected = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourcesID, templateColors, new int[]{getResources().getColor(R.color.combobox_main_normal_selected), getResources().getColor(R.color.combobox_button_normal_selected), BrandingHelper.getPrimaryColor(getContext()), getResources().getColor(R.color.combobox_devider_normal_selected), getResources().getColor(R.color.combobox_border_normal_selected)});
        Drawable disable_selected = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourcesID, templateColors, new int[]{getResources().getColor(R.color.combobox_main_disable_selected), getResources().getColor(R.color.combobox_button_disable_selected), getResources().getColor(R.color.combobox_arrow_disable_selected), getResources().getColor(R.color.combobox_devider_disable_selected), getResources().getColor(R.color.combobox_border_disable_selected)});
        Drawable pressed_selected = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourcesID, templateColors, new int[]{BrandingHelper.getAccientColor(getContext()), BrandingHelper.getAccientColor(getContext()), BrandingHelper.getPrimaryColor(getContext()), getResources().getColor(R.color.combobox_devider_pressed_selected), getResources().getColor(R.color.combobox_border_pressed_selected)});
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the order matters: the
        // window-unfocused entries come first, and pressed with selected must come before plain
        // pressed or pressed_selected would never be shown.
        stateListDrawable.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled, android.R.attr.state_selected}, normal_selected);
        stateListDrawable.addState(new int[]{-android.R.attr.state_window_focused, -android.R.attr.state_enabled, android.R.attr.state_selected}, disable_selected);
        stateListDrawable.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled}, normal);
        stateListDrawable.addState(new int[]{-android.R.attr.state_window_focused, -android.R.attr.state_enabled}, disable);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, pressed_selected);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, focused);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, normal_selected);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, disable_selected);
        stateListDrawable.addState(new int[]{}, disable);
        setBackgroundDrawable(stateListDrawable);
        _tapAndHoldSign = (BitmapDrawable)getResources().getDrawable(R.drawable.gestures_tapandhold_sign);
        _tapAndHoldSign.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // Captured before setStyle runs, so it keeps this state list; ApplyStyle reuses it for
        // Normal style after Flat has replaced the background.
        _defaultBackground = getBackground();
        setClickable(true);
        setStyle(ComboBox.Style.Flat);
        // Calls the superclass directly because the overridden setAdapter below always throws.
        super.setAdapter(_adapter);
    }

    //region Font implementation
    private Font _font = null;

    public void setFont(Font font) {
        _font = font;
        invalidateItems();
    }

    public Font getFont() {
        return _font;
    }

    /**
     * Handles the font the same way as for a single text view: the size is converted to pixels
     * from the font's unit, or 6 pt when no font is set. The text is then set back as editable so
     * the font's spans are kept.
     */
    private void applyFont(TextView v) {
        Spannable spannable;
        if (v.getText() instanceof Spannable) {
            spannable = (Spannable) v.getText();
        } else {
            spannable = new SpannableString(v.getText().toString());
        }
        if (_font != null) {
            v.setTypeface(_font.getTypeface());
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TypedValue.applyDimension(_font.getFontSizeUnit(), _font.getFontSizeBase(),
                            SystemInfo.getDisplayMetrics(getContext())));
            _font.fillSpannable(spannable);
        } else {
            v.setTypeface(null);
            v.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 6,
                            SystemInfo.getDisplayMetrics(getContext())));
        }
        v.setText(spannable, TextView.BufferType.EDITABLE);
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
     * Adds state_selected when the flag is set, which the selected entries of the state lists
     * built in Init need in order to match.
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

    public ViewMeasures getMeasures() {
        return _measures;
    }

    private int _selectedPosition = 0;
    /**
     * Backing list for the adapter; positions and item ids equal the list indexes.
     */
    private ArrayList<ComboBoxItem> _items = new ArrayList<ComboBoxItem>();
    /**
     * Adapter over _items: each row view comes from the item itself and is then given this
     * control's font.
     */
    private BaseAdapter _adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return _items.size();
        }

        @Override
        public Object getItem(int position) {
            return _items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item's view is cast to TextView, so every item's getView must return one. It is
            // forced to a single line and cut with an ellipsis at the end.
            TextView v = (TextView) _items.get(position).getView(convertView, parent);
            applyFont(v);

            v.setSingleLine();
            v.setEllipsize(TextUtils.TruncateAt.END);
            // getView is also called for measured items, so this position is not used to check
            // the drop-down row.
            _selectedPosition = position;
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows must be LinearLayouts holding a CheckedTextView with id text1; the
            // row at the current selection is shown checked.
            LinearLayout view = (LinearLayout) _items.get(position).getDropDownView(convertView, parent);
            CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
            applyFont(checkedTextView);
            checkedTextView.setChecked(position == getSelectedItemPosition());
            return view;
        }
    };

    /**
     * Items can only arrive through insertItem and the other item methods, so replacing the
     * adapter is refused.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new UnsupportedOperationException();
    }

    /**
     * Makes the spinner request its views again, which reapplies the font and the item colors.
     */
    public void invalidateItems() {
        _adapter.notifyDataSetChanged();
    }

    /**
     * Each item is an inner object bound to the ComboBox that created it, and one created by
     * another ComboBox is rejected. index follows ArrayList.add rules, so it must lie between 0
     * and the current count.
     */
    public void insertItem(int index, ComboBoxItem item) {
        if (item.getOwner() != this)
            throw new InvalidParameterException("ComboBox can attach only its own ComboBoxItems");
        _items.add(index, item);
        invalidateItems();
    }

    public void addItem(ComboBoxItem item) {
        // Appends by inserting at the current size, so the same ownership check applies.
        insertItem(_items.size(), item);
    }

    /**
     * Returns false and leaves the views alone when the item is not in the list.
     */
    public boolean removeItem(ComboBoxItem item) {
        boolean result;
        if (result = _items.remove(item))
            invalidateItems();
        return result;
    }

    public void clear() {
        _items.clear();
        invalidateItems();
    }

    /**
     * The item is read through AdapterView.getItemAtPosition, which returns null for a negative
     * index; removing null changes nothing, and null is returned. An index past the end throws
     * from the list.
     */
    public ComboBoxItem removeItemAt(int index) {
        ComboBoxItem result = getItemAtPosition(index);
        removeItem(result);
        return result;
    }

    /**
     * Narrows the return type; the cast holds because the adapter only holds ComboBoxItems.
     */
    @Override
    public ComboBoxItem getItemAtPosition(int position) {
        return (ComboBoxItem) super.getItemAtPosition(position);
    }

    @Override
    public ComboBoxItem getSelectedItem() {
        return (ComboBoxItem) super.getSelectedItem();
    }

    public enum Style {
        Normal,
        Flat
    }

    private Style _style = Style.Normal;
    private boolean _isLeftFlatMarker = false;

    /**
     * A null style falls back to Normal; every call rebuilds the background and the padding.
     */
    public void setStyle(Style style) {
        _style = (style == null ? Style.Normal : style);
        ApplyStyle();
    }

    /**
     * Builds the background as two layers: the style drawable, and either the tap-and-hold sign or
     * an empty drawable. It then corrects the right padding by the difference from the previous
     * call.
     */
    protected void ApplyStyle() {
        Drawable _background;
        int resourceID;

        final int GESTURES_MARGIN = -27;
        // Flat style recolors the left or right marker artwork. Normal and disabled use the
        // outline resource and pressed and focused use the filled one, each mapping three template
        // colors.
        if (_style == Style.Flat) {
            final int resourceID_fill;
            if (isLeftFlatMarker()) {
                resourceID = R.drawable.combobox_flat_left;
                resourceID_fill = R.drawable.combobox_flat_left_fill;
            }
            else {
                resourceID = R.drawable.combobox_flat_right;
                resourceID_fill = R.drawable.combobox_flat_right_fill;
            }

            int[] templateColors = {Color.parseColor("#FF00FF"), Color.parseColor("#770077"), Color.parseColor("#550055")};
            Drawable normal = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourceID, templateColors, new int[]{getResources().getColor(R.color.combobox_button_main), BrandingHelper.getPrimaryColor(getContext()), getResources().getColor(R.color.combobox_border_main)});
            Drawable disabled = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourceID, templateColors, new int[]{getResources().getColor(R.color.combobox_button_disable), getResources().getColor(R.color.combobox_arrow_disable), getResources().getColor(R.color.combobox_border_disable)});
            Drawable pressed = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourceID_fill, templateColors, new int[]{BrandingHelper.getAccientColor(getContext()), BrandingHelper.getPrimaryColor(getContext()), getResources().getColor(R.color.combobox_border_pressed)});
            Drawable focused = ManagedBitmaps.getDrawableFromTemplateRes(getContext(), resourceID_fill, templateColors, new int[]{ColorUtils.changeBrightness((ColorUtils.isDarkColor(BrandingHelper.getAccientColor(getContext())) ? BrandingHelper.BRI_FACTOR : -BrandingHelper.BRI_FACTOR), BrandingHelper.getAccientColor(getContext())), BrandingHelper.getPrimaryColor(getContext()), getResources().getColor(R.color.combobox_border_focused)});
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled}, normal);
            stateListDrawable.addState(new int[]{-android.R.attr.state_window_focused, -android.R.attr.state_enabled}, disabled);
            // Pressed comes before focused so a pressed, focused control shows the pressed look;
            // the empty state set at the end catches every other case as disabled.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled}, focused);
            stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
            stateListDrawable.addState(new int[]{}, disabled);
            _background = stateListDrawable;
        } else {
            _background = _defaultBackground;
        }
        Drawable[] layers = new Drawable[2];
        layers[0] = _background;
        // The sign layer shows only when the tap-and-hold bit is set and the control is enabled at
        // the moment of this call; otherwise an empty drawable keeps the layer count at two.
        layers[1] = ((_gesturesSigns & GESTURE_SIGN_TAPANDHOLD) == GESTURE_SIGN_TAPANDHOLD) ? (!isEnabled() ? getResources().getDrawable(R.drawable.empty) : _tapAndHoldSign) : getResources().getDrawable(R.drawable.empty);
        LayerDrawable background = new LayerDrawable(layers);
        background.setId(1, BACKGROUND_ID_TAPANDHOLD);
        int tapAndHoldSignPadding = 0;
        if ((_gesturesSigns & GESTURE_SIGN_TAPANDHOLD) == GESTURE_SIGN_TAPANDHOLD) {
            // Insets the sign layer with negative values: for a sign 40 px high the top inset is
            // -(40 - 27) = -13, with -27 on the left and -10 on the right.
            background.setLayerInset(1, GESTURES_MARGIN, -(_tapAndHoldSign.getIntrinsicHeight() + GESTURES_MARGIN), -10, 0);
            // Reserves room for the sign: a sign 40 px wide gives 49, so the right padding grows
            // by 49 - 27 = 22.
            tapAndHoldSignPadding = _tapAndHoldSign.getIntrinsicWidth() + 9;
        }
        setBackgroundDrawable(background);
        // Replaces the amount added by the previous ApplyStyle call, so repeated calls do not
        // accumulate.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() - _signPaddingApplied + tapAndHoldSignPadding + GESTURES_MARGIN, getPaddingBottom());
        // With no sign the stored amount is -27, so the first call without a sign lowers the right
        // padding by 27 and later calls keep it there.
        _signPaddingApplied = tapAndHoldSignPadding + GESTURES_MARGIN;
        invalidateItems();
    }

    /**
     * @return Current Style of ComboBox
     */
    public Style getStyle() {
        return _style;
    }

    /**
     * When the argument is true the left flat resources are used; the style is then rebuilt.
     */
    public void setLeftFlatMarker(boolean isRight) {
        _isLeftFlatMarker = isRight;
        ApplyStyle();
    }

    public boolean isLeftFlatMarker() {
        return _isLeftFlatMarker;
    }

    private boolean _supportsItemColoring = true;

    /**
     * @param value - should custom colors of ComboBoxItems be applied or not
     */
    public void setSupportsItemColoring(boolean value) {
        // Refreshes the adapter so each item's color is reapplied under the new setting.
        _supportsItemColoring = value;
        invalidateItems();
    }

    /**
     * @return true - if custom colors of ComboBoxItems are applied;
     */
    public boolean isSupportsItemColoring() {
        return _supportsItemColoring;
    }

    /**
     * Gesture sign values are bit flags tested with &; 2 is the tap-and-hold bit and 0 shows no
     * sign.
     */
    public static final int GESTURE_SIGN_NONE = 0;
    public static final int GESTURE_SIGN_TAPANDHOLD = 2;
    private Drawable _defaultBackground;
    private BitmapDrawable _tapAndHoldSign;
    private int _gesturesSigns = GESTURE_SIGN_NONE;
    /**
     * Id given to layer index 1 of the composite background, the sign layer.
     */
    private static final int BACKGROUND_ID_TAPANDHOLD = 1;
    /**
     * Right padding added by the previous ApplyStyle call, kept so the next call can subtract it.
     */
    private int _signPaddingApplied = 0;

    public int getGesturesSigns() {
        return _gesturesSigns;
    }

    /**
     * Rebuilds only when the value changes, so setting the same value again leaves the padding
     * untouched.
     */
    public void setGestureSigns(int value) {
        if (value != _gesturesSigns) {
            _gesturesSigns = value;
            ApplyStyle();
        }
    }

    /**
     * Inner, non-static class, so every item carries the ComboBox it was created from; insertItem
     * relies on this to reject foreign items.
     */
    public abstract class ComboBoxItem {
        public ComboBox getOwner() {
            return ComboBox.this;
        }

        public abstract View getDropDownView(View convertView, ViewGroup parent);

        public abstract View getView(View convertView, ViewGroup parent);
    }

    /**
     * Item to be added into ComboBox.
     * Provides text string and color that bounded to this string.
     * The color is applied only if ComboBox item coloring is supported - otherwise text displays with black color or white (for flat combobox).
     */
    public class ColoredTextComboBoxItem extends ComboBoxItem {

        /**
         * When coloring is off, closed rows fall back to black in Normal style and white in Flat
         * style; drop-down rows always fall back to black.
         */
        private static final int DEFAULTTEXTCOLOR = Color.BLACK;
        private static final int FLATDEFAULTTEXTCOLOR = Color.WHITE;
        /**
         * Single TextView that holds the text and is returned as the closed row on every call.
         */
        private TextView _view;
        private int _color = DEFAULTTEXTCOLOR;

        public ColoredTextComboBoxItem(CharSequence text, int textColor) {
            _view = new TextView(getContext());
            setText(text);
            setTextColor(textColor);

        }

        public ColoredTextComboBoxItem(CharSequence text) {
            this(text, DEFAULTTEXTCOLOR);
        }

        /**
         * Empty text with the default black color.
         */
        public ColoredTextComboBoxItem() {
            this("");
        }

        /**
         * Ignores convertView and returns the same stored view, recolored with the style-dependent
         * fallback each time the adapter asks.
         */
        @Override
        public View getView(View convertView, ViewGroup parent) {
            ApplyColor(_view, (getStyle() == Style.Flat ? FLATDEFAULTTEXTCOLOR : DEFAULTTEXTCOLOR));
            return _view;
        }

        /**
         * Reuses convertView when one is given and otherwise inflates the item layout. The text is
         * copied from the stored view on each call, so a setText change shows after the next
         * adapter refresh.
         */
        @Override
        public View getDropDownView(View convertView, ViewGroup parent) {
            LinearLayout view;
            if (convertView != null) {
                view = (LinearLayout) convertView;
            } else {
                LayoutInflater inflater =
                        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = (LinearLayout) inflater.inflate(R.layout.combobox_item, parent, false);
            }

            CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(android.R.id.text1);
            checkedTextView.setText(getText(), TextView.BufferType.EDITABLE);
            ApplyColor(checkedTextView, DEFAULTTEXTCOLOR);
            Log.i("ColoredCombobox", "getDropDownView: ");
            return view;
        }

        public CharSequence getText() {
            return _view.getText();
        }

        public void setText(CharSequence text) {
            _view.setText(text, TextView.BufferType.EDITABLE);
        }

        public int getTextColor() {
            return _color;
        }

        /**
         * Applies the color at once with the black fallback; getView later reapplies it with the
         * white fallback in Flat style.
         */
        public void setTextColor(int color) {
            _color = color;
            ApplyColor(_view, DEFAULTTEXTCOLOR);
        }

        /**
         * Uses the item's own color only while the owning ComboBox supports item coloring.
         */
        private void ApplyColor(TextView textView, int defaultTextColor) {
            if (isSupportsItemColoring()) {
                textView.setTextColor(_color);
            } else {
                textView.setTextColor(defaultTextColor);
            }
        }
    }
}
