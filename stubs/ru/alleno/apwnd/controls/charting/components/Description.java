// Stand-in for the repackaged chart library (not served by any registry): the chart's title,
// drawn at its bottom right corner.
package ru.alleno.apwnd.controls.charting.components;

public class Description {
    private String mText = "";
    private float mTextSize = 8f;
    private float mYOffset = 5f;

    public void setText(String text) {
        mText = text != null ? text : "";
    }

    public String getText() {
        return mText;
    }

    /** In dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    /** Distance from the bottom edge, in dp. */
    public void setYOffset(float offset) {
        mYOffset = offset;
    }

    public float getYOffset() {
        return mYOffset;
    }
}
