/*
 * Chart box control that swaps its background resource between a default look and a bordered look.
 * It can be configured from a comma-separated style string or from XML-style initializers.
 * Visibility and enabled state are exposed through show/isVisible and getDisabled/setDisabled.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.view.View;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;

public class ChartBox extends ru.alleno.apwnd.controls.ChartBox implements IWrapped {
    public ChartBox(Context context, int left, int top, int width, int height) {
        super(context, left, top, width, height);

        setBackgroundResource(R.drawable.chartbox_background_default);
        setPadding(0,0,0,0);
    }

    public ChartBox(Context context) {
        this(context, 0, 0, 0, 0);
    }

    public ChartBox(Context context, int left, int top, int width, int height, String style) {
        this(context, left, top, width, height);
        // Each term is compared case-insensitively with an English or Russian keyword for disabled
        // or border. Terms are not trimmed, so " Border" does not match, and unknown terms are
        // ignored.
        String[] terms = style.split(",");
        for (String term : terms) {
            if (term.equalsIgnoreCase("Disabled") ||
                    term.equalsIgnoreCase("Выключен")) {
                setEnabled(false);
            } else if (term.equalsIgnoreCase("Border") ||
                    term.equalsIgnoreCase("Рамка")) {
                setBorder(true);
            }
        }
    }

    public void show(boolean visible) {
        // GONE frees the layout space; isVisible is false for GONE and INVISIBLE alike.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public boolean getDisabled() {
        return !isEnabled();
    }

    public void setDisabled(boolean disabled) {
        setEnabled(!disabled);
    }

    private boolean _border = false;

    public void setBorder(boolean border) {
        // Recorded so hasBorder can report the choice without inspecting the background.
        _border = border;
        if (border) {
            setBackgroundResource(R.drawable.chartbox_background_border);
        } else {
            setBackgroundResource(R.drawable.chartbox_background_default);
        }
    }

    /**
     * Reports the border state last set through setBorder.
     */
    public boolean hasBorder() {
        return _border;
    }

    private long _wrapperPtr = 0;

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    public void XmlInitializeSize(int x, int y, int width, int height) {
        getMeasures().setMeasures(x, y, width, height);
    }

    public void XmlInitialize(boolean enabled, boolean border) {
        setEnabled(enabled);
        setBorder(border);
    }
}
