/*
 * Hosts a WebView that fills this frame, with JavaScript and file access enabled and caching
 * turned off, and exposes loadUrl and loadData on it. Link clicks and finished page loads are
 * passed to the protected hooks onClickTheLink and onPageFinished so subclasses can react to them.
 * A nested scale listener turns pinch gestures into single zoomIn or zoomOut steps on the WebView.
 * While disabled, touch, key and trackball input is swallowed and a disabled tint is painted over
 * the content. The selected flag is merged into the drawable state so selector backgrounds can
 * show it.
 */
package ru.alleno.apwnd.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import ru.alleno.apwnd.R;

public class HTMLDocument extends FrameLayout
{
    /**
     * Counts consecutive scale events in one direction: positive while spreading, negative while
     * pinching. Reaching plus or minus five fires one zoom step and resets the count to zero.
     */
    private int _zoomScale = 0;
    private boolean _isSelected = false;
    private ViewMeasures _measures;
    private WebView _webView;
    private ScaleGestureDetector zoomDetector;

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            float scaleFactor = detector.getScaleFactor();

            // A change of direction first drops a count of the other sign to zero, so a reversal
            // starts over; for example, -3 followed by a spreading event gives 1, not -2.
            if (scaleFactor >= 1)
            {
                if (_zoomScale < 0)
                {
                    _zoomScale = 0;
                }
                _zoomScale++;
            }
            else
            {
                if (_zoomScale > 0)
                {
                    _zoomScale = 0;
                }
                _zoomScale--;
            }

            // Five events in one direction make one step. For example, five scale factors of 1.02
            // take the count from 1 to 5, which calls zoomIn and resets it to 0.
            if (_zoomScale >= 5)
            {
                _webView.zoomIn();
                _zoomScale = 0;
            }
            else if (_zoomScale <= -5)
            {
                _webView.zoomOut();
                _zoomScale = 0;
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // The count is zeroed at the start and end of each gesture so leftovers never carry
            // into the next pinch.
            _zoomScale = 0;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            _zoomScale = 0;
        }
    }

    public HTMLDocument(Context context)
    {
        super(context);
        _measures = new ViewMeasures(this);
        this.zoomDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
        this._webView = new WebView(this.getContext())
        {
            @Override
            protected void onDraw(Canvas canvas)
            {
                super.onDraw(canvas);
                // When disabled, the WebView paints the disabled colour over its own content so
                // the page looks greyed out.
                if (!this.isEnabled())
                {
                    canvas.drawColor(getContext().getResources().getColor(R.color.control_disabled));
                }
            }
        };

        _webView.getSettings().setAppCacheEnabled(false);
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The built-in zoom controls are off because zooming comes from the scale detector fed in
        // dispatchTouchEvent.
        _webView.getSettings().setBuiltInZoomControls(false);
        _webView.getSettings().setAllowFileAccess(true);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.setWebChromeClient(new WebChromeClient());
        _webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true always stops the WebView from navigating on its own. The link
                // loads here only when onClickTheLink agrees, which lets a subclass block or
                // handle it.
                if (onClickTheLink(url))
                {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                HTMLDocument.this.onPageFinished(url);
            }
        });
        // -1 is MATCH_PARENT for both width and height, so the WebView fills the frame.
        addView(_webView, new LayoutParams(-1, -1));

    }

    public boolean getSelected()
    {
        return this._isSelected;
    }

    private static final int[] SELECTED_STATE_SET =
    {
        android.R.attr.state_selected
    };

    @Override
    public void setSelected(boolean selected)
    {

        // The flag is stored before super.setSelected because that call refreshes the drawable
        // state, and onCreateDrawableState reads _isSelected.
        this._isSelected = selected;
        super.setSelected(this._isSelected);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        // One extra slot is reserved so mergeDrawableStates has room to add state_selected.
        final int[] drawableState = super.onCreateDrawableState(extraSpace
                + SELECTED_STATE_SET.length);

        if (this._isSelected)
        {
            mergeDrawableStates(drawableState, SELECTED_STATE_SET);
        }

        return drawableState;
    }


    public HTMLDocument(Context context, int left, int top, int width, int height)
    {
        this(context);
        // The measures are applied after this(context) has created _measures.
        _measures.setMeasures(left, top, width, height);
    }

    public ViewMeasures getMeasures()
    {
        return this._measures;
    }

    public void loadUrl(String url)
    {
        _webView.loadUrl(url);
    }

    public void loadData(String data, String mimeType, String encoding)
    {
        _webView.loadData(data, mimeType, encoding);
    }

    protected void onPageFinished(String url)
    {

    }

    /**
     * By default every clicked link is followed.
     */
    protected boolean onClickTheLink(String url)
    {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        _webView.setEnabled(enabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // While disabled, touches are intercepted so the WebView does not receive them.
        return !this.isEnabled();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event)
    {
        // While disabled, key events are consumed before the input method sees them.
        if (!this.isEnabled())
        {
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        if (!this.isEnabled())
        {
            return true;
        }
        return super.onTrackballEvent(event);
    }

    /**
     * While enabled, every touch goes to the zoom detector and straight to the WebView, bypassing
     * the normal child dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (!this.isEnabled())
        {
            return true;
        }
        // The detector sees every event before the WebView does, so pinch counting runs alongside
        // normal WebView touch handling.
        zoomDetector.onTouchEvent(ev);
        return _webView.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!this.isEnabled())
        {
            canvas.drawColor(getContext().getResources().getColor(R.color.control_disabled));
        }
    }

}
