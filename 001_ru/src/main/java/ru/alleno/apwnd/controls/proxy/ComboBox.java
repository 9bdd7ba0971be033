package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import ru.alleno.apwnd.controls.ComboBoxBase;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.EventType;
import ru.alleno.apwnd.events.LongClickEventListener;
import ru.alleno.apwnd.events.ViewEventListener;

/**
 * Encapsulates ComboBoxBase with Wrapped related meta (registers events here etc.)
 */
public class ComboBox extends ComboBoxBase implements IWrapped {

    //region Interface fields

    private long _wrapperPtr = 0;

    //endregion


    //region Dialogue event receiving related fields

    private boolean _suppressOnSelectionChanged = false;

    //region Class ColoredTextIdComboBoxItem

    public class ColoredTextIdComboBoxItem extends ColoredTextComboBoxItem {
        /**
         * Caller-supplied identifier stored alongside the item text; duplicates are not checked.
         */
        private int _id;

        public ColoredTextIdComboBoxItem(int id, CharSequence text) {
            super(text);
            _id = id;
        }

        public int getId() {
            return _id;
        }
    }

    //endregion

    //endregion


    //region Create/Destroy (Ctor, Dtor)

    public ComboBox(Context context, int x, int y, int width, int height) {
        // Listener instances attach themselves to this control and are not kept.
        super(context, x, y, width, height);
        new ViewEventListener<>(this);
        new LongClickEventListener(this);
    }

    public ComboBox(Context context) {
        this(context, 0, 0, 0, 0);
    }

    //endregion


    //region Initialize

    /**
     * Initializes control properties with data, loaded from xml file.
     *
     * @param enabled          Is enabled.
     * @param currentIndex     Current index.
     * @param leftFlatMarker   Is left flat marker.
     * @param isFlat           Is flat.
     */
    public void XmlInitialize(boolean enabled, int currentIndex, boolean leftFlatMarker, boolean isFlat) {
        // Selection events are suppressed while XML state is applied, so the initial index does
        // not notify the wrapper as a user change. The flag is not reset if a setter throws.
        _suppressOnSelectionChanged = true;
        this.setEnabled(enabled);
        this.setSelection(currentIndex);
        this.setLeftFlatMarker(leftFlatMarker);
        this.setFlat(isFlat);
        _suppressOnSelectionChanged = false;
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


    //region ComboBox

    //region ComboBoxBase

    /**
     * Sets the visibility of the control.
     *
     * @param visible Visible or not (boolean).
     */
    public void show(boolean visible) {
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
        // The style is reapplied after the enabled state changes so the visuals match the new
        // state.
        ApplyStyle();
    }

    /**
     * Adds item to list.
     *
     * @param id   Identifier.
     * @param text Text.
     * @return Always true.
     */
    public boolean addItem(int id, String text) {
        ColoredTextIdComboBoxItem id_text = new ColoredTextIdComboBoxItem(id, text);
        // Always reports success; the base addItem result is not checked.
        addItem(id_text);
        return true;
    }

    /**
     * Adds color item to list.
     *
     * @param id   Identifier.
     * @param text Text.
     * @param r Red.
     * @param g Green.
     * @param b Blue.
     */
    public void addItem(int id, String text, int r, int g, int b) {
        ColoredTextIdComboBoxItem id_color_text = new ColoredTextIdComboBoxItem(id, text);
        // Color.rgb keeps only the low 8 bits of each channel, e.g. r=300 acts as 44.
        id_color_text.setTextColor(Color.rgb(r, g, b));
        addItem(id_color_text);
    }

    /**
     * Adds element to array.
     *
     * @param text Text.
     * @return Always true.
     */
    public boolean addItem(String text) {
        // Items added without an id get id 0, so several items may share it.
        return addItem(0, text);
    }

    /**
     * Gets the flat state of control.
     *
     * @return Is flat.
     */
    public boolean isFlat() {
        return getStyle() == Style.Flat;
    }

    /**
     * Sets the flat state of control.
     *
     * @param flat Is flat.
     */
    public void setFlat(boolean flat) {
        setStyle(flat ? Style.Flat : Style.Normal);
    }

    /**
     * Gets item at the position.
     *
     * @param position Item position.
     * @return Element text.
     */
    public String getItemText(int position) {

        // Out-of-range positions return an empty string rather than throwing.
        String result = "";

        // Valid positions are 0 through getCount()-1; e.g. with 3 items, position 3 is rejected.
        if(position >= 0 && position < this.getCount()) {
            this.getItemAtPosition(position);
            result = this.getItemAtPosition(position).getText().toString();
        }

        return result;
    }

    /**
     * Sets item text at the position.
     *
     * @param position      Item position.
     * @param text Text.
     */
    public void setItemText(int position, String text) {

        // Out-of-range positions are silently ignored.
        if(position >= 0 && position < this.getCount()) {
            this.getItemAtPosition(position).setText(text);
        }
    }

    /**
     * Sets item text color at the position.
     *
     * @param position      Item position.
     * @param r Red.
     * @param g Green.
     * @param b Blue.
     */
    public void setItemTextColor(int position, int r, int g, int b) {

        if(position >= 0 && position < this.getCount()) {
            this.getItemAtPosition(position).setTextColor(Color.rgb(r, g, b));
        }
    }

    //endregion

    //endregion


    //region IWrapped

    /**
     * Gets pointer to the control's wrapper.
     *
     * @return Control's wrapper pointer.
     */
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    //endregion


    //region Dialogue event receiving-related functions

    //region On pressed

    @Override
    public boolean performClick() {
        // The wrapper is notified before the base click handling runs.
        EventHelper.NotifyEvent(getWrapperPtr(), EventType.Press);
        return super.performClick();
    }

    //endregion

    //region On selection changed

    @Override
    protected void onSelectionChanged(int position) {
        // This override is the single place where selection notifications are gated by the
        // suppression flag.
        if(!_suppressOnSelectionChanged)
            EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnSelectionChange);
    }

    /**
     * Sets selected item at the position.
     *
     * @param position      Position.
     * @return Result.
     */
    public boolean setSelectionIndex(int position) {

        // Returns false when position is at or past the item count; only the upper bound is
        // checked here.
        boolean result = false;

        if(position < this.getCount()) {
            this.setSelection(position);
            result = true;
        }

        return result;
    }

    //endregion

    //endregion
}
