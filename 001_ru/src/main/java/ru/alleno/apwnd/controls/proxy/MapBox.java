/*
 * Adapts the base map view to the wrapper layer. It adds a switchable border background,
 * comma-separated style keywords, and enabled state, border and geometry set from XML
 * initialization. setBorder changes the border flag and the background drawable together. Both the
 * style constructor and XmlInitialize call it.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.view.View;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;

public class MapBox extends ru.alleno.apwnd.controls.MapBox implements IWrapped {
    private long _wrapperPtr = 0;
    /**
     * _border starts false, matching the default background that the constructor sets.
     */
    private boolean _border;

    //#region Constructors

    public MapBox(Context context, int x, int y, int width, int height) {
        super(context, x, y, width, height);
        // The default background is set even without a border.
        setBackgroundResource(R.drawable.mapbox_background_default); // default
        // Setting a background drawable can apply that drawable's padding to the view, so the
        // padding is reset to zero afterwards.
        setPadding(0, 0, 0, 0);
    }

    public MapBox(Context context) {
        this(context, 0, 0, 0, 0);
    }

    public MapBox(Context context, int x, int y, int width, int height, String styles) {
        this(context, x, y, width, height);

        // Tokens are split on commas without trimming and matched in English or Russian, ignoring
        // case. Unknown tokens have no effect.
        String[] array = styles.split(",");

        for(String style : array) {
            if (style.equalsIgnoreCase("Disabled") || style.equalsIgnoreCase("Выключен")) {
                setEnabled(false);
            } else if (style.equalsIgnoreCase("Border") || style.equalsIgnoreCase("Рамка")) {
                setBorder(true);
            }
        }
    }

    //#endregion

    //#region IControl

    public void show(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        // Reports false for both GONE and INVISIBLE.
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

    public void setBorder(boolean value) {
        // The flag is stored so that hasBorder can report it; the drawable itself is never read
        // back.
        _border = value;
        if (value)
            setBackgroundResource(R.drawable.mapbox_background_border);
        else
            setBackgroundResource(R.drawable.mapbox_background_default);
    }

    public boolean hasBorder() {
        return _border;
    }

    //#endregion

    //#region Initialization

    public void XmlInitializeSize(
            int X,
            int Y,
            int Width,
            int Height
    ) {
        getMeasures().setMeasures(X, Y, Width, Height);
    }

    public void XmlInitialize(
            boolean enabled,
            boolean border
    ) {
        setEnabled(enabled);
        setBorder(border);
    }

    //#endregion

    //#region IWrapped

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    //#endregion
}
