/*
 * Adapts the base group box to the wrapper layer. It exposes the title as a String and builds an
 * enabled/disabled title colour pair. It maps the show and disabled flags onto Android visibility
 * and enabled state. XmlInitialize and XmlInitializeSize each set enabled state and title, or
 * geometry, in a single call.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;

public class GroupBox extends ru.alleno.apwnd.controls.GroupBox implements IWrapped {
    private long _wrapperPtr = 0;

    public GroupBox(Context context) {
        super(context);
    }

    public GroupBox(Context context, int x, int y, int width, int height) {
        super(context, x, y, width, height);
    }

    @Override
    public String getTitle() {
        // The base title is a CharSequence, and toString turns it into a plain String for the
        // caller.
        return super.getTitle().toString();
    }

    public void setTitle(String text) {
        super.setTitle(text);
    }

    public void setTextColor(int color) {
        // ColorStateList picks the first state spec that matches. An enabled box therefore gets
        // the given colour, and a disabled one gets the group_box_title_text_disabled resource
        // colour.
        ColorStateList cl = new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_enabled },
                        new int[] {-android.R.attr.state_enabled},
                },
                new int[] {
                        color,
                        getContext().getResources().getColor(R.color.group_box_title_text_disabled)
                }
        );
        super.setTitleTextColor(cl);
    }

    //#region IControl

    public void show(boolean show) {
        // GONE hides the box and frees its layout space. isVisible then reports false, as it also
        // does for INVISIBLE.
        setVisibility(show ? View.VISIBLE : View.GONE);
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

    //#endregion

    //#region IWrapped

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    public void XmlInitialize(
            boolean enabled,
            String text
    ) {
        setEnabled(enabled);
        setTitle(text);
    }

    public void XmlInitializeSize(
            int X,
            int Y,
            int Width,
            int Height
    ) {
        getMeasures().setMeasures(X, Y, Width, Height);
    }

    //#endregion
}
