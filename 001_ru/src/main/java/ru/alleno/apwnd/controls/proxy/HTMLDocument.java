/*
 * Wraps the base HTML document view for the wrapper layer. It shows a bordered or plain background
 * and loads pages either by URL or from a string. Page completion and link clicks go to
 * EventHelper under this object's wrapper pointer. A new document starts with a border, and
 * XmlInitialize can then reset the enabled state and the border.
 */
package ru.alleno.apwnd.controls.proxy;

import android.content.Context;
import android.view.View;

import ru.alleno.apwnd.R;
import ru.alleno.apwnd.controls.IWrapped;
import ru.alleno.apwnd.events.EventHelper;
import ru.alleno.apwnd.events.EventType;

public class HTMLDocument extends ru.alleno.apwnd.controls.HTMLDocument implements IWrapped {
    private long _wrapperPtr = 0;
    private boolean _border = false;

    public HTMLDocument(Context context, int x, int y, int width, int height) {
        super(context, x, y, width, height);
        // setBorder also stores the flag, so hasBorder reports true until the border is changed.
        setBorder(true); // default
    }

    public HTMLDocument(Context context) {
        this(context, 0, 0, 0, 0);
    }

    public void XmlInitialize(boolean enabled, boolean border) {
        setEnabled(enabled);
        setBorder(border);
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

    public void show(boolean show) {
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

    //#region Fields

    public void setBorder(boolean value) {
        _border = value;
        if (value)
            setBackgroundResource(R.drawable.htmldocument_background_border);
        else
            setBackgroundResource(R.drawable.htmldocument_background_default);
    }

    public boolean hasBorder() {
        // Both border and default drawables are non-null, so the last setBorder value is reported.
        return _border;
    }

    //#endregion

    public void open(String url) {
        loadUrl(url);
    }

    public void setText(String text) {
        // An XML declaration and a CRLF are put before the markup. The combined string is then
        // loaded as text/html in UTF-8.
        loadData("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n" + text, "text/html", "UTF-8");
    }

    @Override
    protected void onPageFinished(String url) {
        super.onPageFinished(url);
        // The base handler runs first, and then the OnLoadCompleted event carries the wrapper
        // pointer.
        EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnLoadCompleted);

    }

    @Override
    protected boolean onClickTheLink(String url) {
        super.onClickTheLink(url);

        // The url is sent with the OnClickTheLink event; the base handler's result is discarded.
        Object res = EventHelper.NotifyEvent(getWrapperPtr(), EventType.OnClickTheLink, url);
        // A Boolean answer is inverted: true from the handler returns false, and false returns
        // true. Null or any other type falls through to true.
        if (res instanceof Boolean) {
            return !((Boolean) res);
        }

        return true;
    }

    //#region IWrapped

    @Override
    public long getWrapperPtr() {
        return _wrapperPtr;
    }

    //#endregion
}
