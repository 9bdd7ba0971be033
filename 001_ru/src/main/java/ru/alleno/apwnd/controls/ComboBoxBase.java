package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.graphics.Font;
import ru.alleno.apwnd.controls.graphics.Utils;
import ru.alleno.apwnd.system.SystemInfo;

/**
 * Control for selecting only <b>text</b> items.<br>
 * To provide your items to control, you need to <br>
 * 1) Create items objects<br>
 * 2) add it to control by using {@link #addItem(ColoredTextComboBoxItem)}<br>
 * If you change your items structure, not only items visual representation, you can call {@link #invalidateItems()} method.<br>
 * To operate with selected item (get current selected position or descriptor)<br>
 * call corresponding methods: {@link #getSelectedItemPosition()}, {@link #getSelectedItem()}<br>
 * Also, to process selection change you can override {@link #onSelectionChanged(int)}
 */
public abstract class ComboBoxBase extends TextView {

    /**
     * Not used by the shown code.
     */
    private static final int GESTURES_MARGIN = -27;
    private static final int BACKGROUND_ID_TAPANDHOLD = 1;

    public static final int GESTURE_SIGN_NONE = 0;
    /**
     * Bit flag, so it can be tested with a mask against the value passed to setGestureSigns.
     */
    public static final int GESTURE_SIGN_TAPANDHOLD = 1 << 1; //2

    /**
     * Style-look of boxes
     */
    public enum Style {
        /**
         * Standard look
         */
        Normal,
        /**
         * Style for usage on top panels (no borders, etc.)
         */
        Flat
    }

    /**
     * This class representing a item to add in the box.
     */
    public abstract class ComboBoxItem {
        /**
         * Returns the owner ComboBox, which stores this item
         *
         * @return Owner box
         */
        public ComboBoxBase getOwner() {
            return ComboBoxBase.this;
        }
    }

    /**
     * This class represents a item to add into box. Each item has text (
     * {@link #setText(CharSequence)}, {@link #getText()}) , and text color (
     * {@link #setTextColor(int)}, {@link #getTextColor()}).
     */
    public class ColoredTextComboBoxItem extends ComboBoxItem {

        /**
         * Package-visible so the dialog can paint items black when item coloring is off.
         */
        static final int DEFAULTTEXTCOLOR = Color.BLACK;
        private static final int FLATDEFAULTTEXTCOLOR = Color.WHITE;
        private int _color = DEFAULTTEXTCOLOR;
        CharSequence _text;

        /**
         * Create a new ColoredTextComboBoxItem
         *
         * @param text Text to set as title for this item
         */
        public ColoredTextComboBoxItem(CharSequence text) {
            this(text, DEFAULTTEXTCOLOR);
        }

        /**
         * Create a new ColoredTextComboBoxItem
         *
         * @param text      Text to set as title for this item
         * @param textColor Color to set as title color for this item (can be changed later by
         *                  {@link #setTextColor(int)}.
         */
        public ColoredTextComboBoxItem(CharSequence text, int textColor) {
            super();
            setText(text);
            setTextColor(textColor);
        }

        /**
         * Returns the title of this item
         *
         * @return Title of item
         */
        public CharSequence getText() {
            return _text;
        }

        /**
         * Set a new title for this item
         *
         * @param text New title for this item
         */
        public void setText(CharSequence text) {
            _text = text;
        }

        /**
         * Returns the color of this item's title
         *
         * @return Color of item
         */
        public int getTextColor() {
            return _color;
        }

        /**
         * Sets a new color of title
         *
         * @param color New color for this item
         */
        public void setTextColor(int color) {
            _color = color;
        }
    }

    /**
     * Merged into the drawable state by onCreateDrawableState while the box is selected.
     */
    private static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};

    private Font _font = null;
    private boolean _isSelected = false;
    private Drawable _defaultBackground;
    private int _textColor = 0;
    private int _gesturesSigns = GESTURE_SIGN_NONE;
    private ViewMeasures _measures = new ViewMeasures(this);
    private ArrayList<ColoredTextComboBoxItem> _items = new ArrayList<>();
    private ComboBoxDialogSelectItem _dialogSelection;
    private Style _style = Style.Normal;
    private boolean _isLeftFlatMarker = false;
    /**
     * Starts at 0 even when the box is empty. getSelectedItem returns null until a valid position
     * exists.
     */
    private int _selectedItemPosition;
    private boolean _supportsItemColoring = true;

    /**
     * Creates a new ComboBoxBase instance for your own combo box control
     *
     * @param context Context, where to add instance (required)
     */
    public ComboBoxBase(Context context) {
        super(context);
        Init();
    }

    /**
     * Creates a new ComboBoxBase instance for your own combo box control
     *
     * @param context Context, where to add instance (required)
     * @param left    Left position of combo box in context
     * @param top     Top position of combo box in context
     * @param width   Width of combo box
     * @param height  Height of combo box
     */
    public ComboBoxBase(Context context, int left, int top, int width, int height) {
        this(context);

        // Runs after Init() inside this(context), so the style set here overrides whatever Init
        // left.
        setTextColor(getContext().getResources().getColorStateList(R.color.control_text));
        _textColor = super.getCurrentTextColor();

        setSingleLine();
        setMovementMethod(ScrollingMovementMethod.getInstance());

        Utils.TextView_setSelectorTextColorDef(this);
        _measures.setMeasures(left, top, width, height);
    }

    /**
     * Every text is turned into a Spannable so the font spans can be applied. A null text is
     * shown as empty text. A Spannable keeps the requested buffer type, and any other text is
     * stored as SPANNABLE.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        Spannable spText =
                (text instanceof Spannable) ? (Spannable) text : new SpannableString(text == null ? "" : text.toString());
        if (_font != null)
            _font.fillSpannable(spText);

        super.setText(spText, (text instanceof Spannable) ? type : TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns count of items already added to the box
     *
     * @return Items count
     */
    public int getCount() {
        return _items.size();
    }

    /**
     * Return selected items control position
     *
     * @return Selected items control position
     */
    public int getSelectedItemPosition() {
        return _selectedItemPosition;
    }

    private void Init() {
        _defaultBackground = getBackground();
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBox();
            }
        });
        setSingleLine();

    }

    /**
     * The dialog object is created once and reused. Each show builds a new dialog and adapter over
     * the live item list, so a later invalidateItems refreshes the shown rows.
     */
    private void onClickBox() {

        ComboBoxDialogSelectItem.OnClickCallback clickCallback = new ComboBoxDialogSelectItem.OnClickCallback() {
            @Override
            public void onClick(int position) {
                setSelection(position);
            }
        };

        if (_dialogSelection == null) {
            _dialogSelection = new ComboBoxDialogSelectItem();
        }
        _dialogSelection.show(this.getContext(), _font, _supportsItemColoring, _items, _selectedItemPosition, clickCallback);
    }

    /**
     * Set new font descriptor for the control
     *
     * @param font Font descriptor
     */
    public void setFont(Font font) {
        // An open dialog is closed, because its rows were styled with the old font.
        _font = font;
        applyFont();

        if (_dialogSelection != null) {
            _dialogSelection.hide();
        }
    }

    /**
     * Returns current font descripor, used by control
     *
     * @return Font descriptor
     */
    public Font getFont() {
        return _font;
    }

    /**
     * Apply the font to the text, if it was assigned
     */
    private void applyFont() {
        // Запоминаем текущий текст (преобразование в спан)
        Spannable spText = (super.getText() instanceof Spannable) ? (Spannable) super.getText()
                : new SpannableString(super.getText().toString());

        if (_font != null) {
            setTypeface(_font.getTypeface());
            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    TypedValue.applyDimension(_font.getFontSizeUnit(), _font.getFontSizeBase(),
                            SystemInfo.getDisplayMetrics(getContext())));
            _font.fillSpannable(spText);
        } else {
            setTypeface(null);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT,
                    6.0F, SystemInfo.getDisplayMetrics(getContext())));
        }

        // This passes through the overridden setText, so the font spans are applied a second time.
        setText(spText, TextView.BufferType.EDITABLE);
    }

    /**
     * Returns selected state of the box
     *
     * @return Selected state
     */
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

        // Extra room is asked for because state_selected may be merged into the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + SELECTED_STATE_SET.length);
        if (_isSelected) {
            drawableState = mergeDrawableStates(drawableState, SELECTED_STATE_SET);
        }
        return drawableState;
    }

    public ViewMeasures getMeasures() {
        return _measures;
    }

    protected abstract void onSelectionChanged(int newSelectedPosition);

    /**
     * This method forces the selection dialog, if it was created, to refresh its items.
     */

    public void invalidateItems() {
        if (_dialogSelection != null) {
            _dialogSelection.invalidateItems();
        }
    }

    /**
     * Inserts item into the box. The item must belong to this box.
     * This method invalidate all items in the box
     *
     * @param position Position in the box to insert item
     * @param item     Item to insert
     */
    public void insertItem(int position, ColoredTextComboBoxItem item) {
        if (item.getOwner() != this) {
            throw new InvalidParameterException("ComboBox can attach only its own ComboBoxItems");
        }
        _items.add(position, item);
        if (position <= _selectedItemPosition && _selectedItemPosition < _items.size() - 1)
            _selectedItemPosition++;
        invalidateItems();
    }

    /**
     * Adds item into ComboBox
     *
     * @param item Item to add
     */
    public void addItem(ColoredTextComboBoxItem item) {
        insertItem(_items.size(), item);
    }

    /**
     * Removes item from ComboBox.
     * Invalidates items if the item was removed.
     *
     * @param item Item to remove
     * @return true, if the item was removed
     */
    public boolean removeItem(ColoredTextComboBoxItem item) {
        int index = _items.indexOf(item);
        if (_items.remove(item)) {
            if (index < _selectedItemPosition)
                _selectedItemPosition--;
            else if (index == _selectedItemPosition)
                _selectedItemPosition = -1;
            invalidateItems();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes all items, exists in the box
     * Method does call an invalidation of the control
     *
     */
    public void clear() {
        _items.clear();
        _selectedItemPosition = 0;
        invalidateItems();
    }

    /**
     * Removes item at position, exists in the box
     * Method does call an invalidation of the control
     *
     * @param position Item position
     * @return ComboBoxItem instance, if removed
     */
    public ColoredTextComboBoxItem removeItemAt(int position) {
        ColoredTextComboBoxItem item = getItemAtPosition(position);
        removeItem(item);
        return item;
    }

    /**
     * Returns the list item position instance.
     *
     * @param position Item position to return.
     * @return ColoredTextComboBoxItem instance for edit in control
     */
    public ColoredTextComboBoxItem getItemAtPosition(int position) {
        return _items.get(position);
    }

    /**
     * Returns the selected item object in the box
     *
     * @return ColoredTextComboBoxItem instance for edit in control
     */
    public ColoredTextComboBoxItem getSelectedItem() {
        return (_selectedItemPosition >= 0 && _selectedItemPosition < _items.size())
                ? _items.get(_selectedItemPosition)
                : null;
    }

    /**
     * Apply style to the box. Style must be one of the {@link Style} enumeration values;
     * null means {@link Style#Normal}.
     *
     * @param style Target style-look of the box
     */
    public void setStyle(Style style) {
        _style = (style == null) ? Style.Normal : style;
        ApplyStyle();
    }

    protected void ApplyStyle() {

        if (_style == Style.Flat) {
            setBackgroundResource(R.drawable.ripple_effect);
        } else {
            setBackgroundResource(R.drawable.selectionbox_bkg);
        }

        // With the tap-and-hold flag set, a corner badge is drawn with the arrow. The last
        // argument is false when the arrow goes at the start of the text and true when it goes at
        // the end.
        if (isLeftFlatMarker()) {
            if ((_gesturesSigns & GESTURE_SIGN_TAPANDHOLD) == GESTURE_SIGN_TAPANDHOLD)
                Utils.TextView_setStartOrEndSelectorDrawable(this, R.drawable.ic_combo_box,
                        R.drawable.ic_menu_corner_badge, false);
            else
                Utils.TextView_setStartOrEndSelectorDrawable(this, R.drawable.ic_combo_box, false);
        } else {
            if ((_gesturesSigns & GESTURE_SIGN_TAPANDHOLD) == GESTURE_SIGN_TAPANDHOLD)
                Utils.TextView_setStartOrEndSelectorDrawable(this, R.drawable.ic_combo_box,
                        R.drawable.ic_menu_corner_badge, true);
            else
                Utils.TextView_setStartOrEndSelectorDrawable(this, R.drawable.ic_combo_box, true);
        }

        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        Utils.setViewPaddingDef(this);
    }

    /**
     * Returns style-look of the box
     *
     * @return style-look of the box (value from {@link Style} enumeration)
     */
    public Style getStyle() {
        return _style;
    }

    /**
     * Set the box to draw its drop-down arrow at the start of the text instead of the end
     *
     * @param isLeftFlatMarker true to draw the arrow at the start
     */
    public void setLeftFlatMarker(boolean isLeftFlatMarker) {
        _isLeftFlatMarker = isLeftFlatMarker;
        ApplyStyle();
    }

    /**
     * Returns if current box is set to draw its drop-down arrow at the start of the text
     * instead of the end
     *
     * @return true, if the arrow is drawn at the start
     */
    public boolean isLeftFlatMarker() {
        return _isLeftFlatMarker;
    }

    public void setSupportsItemColoring(boolean supportsItemColoring) {
        _supportsItemColoring = supportsItemColoring;
        invalidateItems();
    }

    public int getGesturesSigns() {
        return _gesturesSigns;
    }

    /**
     * The style is applied again only when the flags actually change.
     */
    public void setGestureSigns(int gesturesSigns) {
        if (gesturesSigns != _gesturesSigns) {
            _gesturesSigns = gesturesSigns;
            ApplyStyle();
        }
    }

    /**
     * Defines, will be items colored (if their colors are setted) or black always
     *
     * @return true, if items are colored
     */
    public boolean isSupportsItemColoring() {
        return _supportsItemColoring;
    }

    /**
     * Out-of-range positions are ignored without notice. The text color changes only when coloring
     * is on, and otherwise keeps its last value.
     */
    public void setSelection(int position) {

        if (position < 0 || position >= _items.size()) return;

        _selectedItemPosition = position;
        ColoredTextComboBoxItem itm = _items.get(position);
        setText(itm.getText());
        if (_supportsItemColoring)
            setTextColor(itm.getTextColor());
        onSelectionChanged(position);
    }
}
