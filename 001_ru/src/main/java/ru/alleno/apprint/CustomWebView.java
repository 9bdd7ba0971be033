package ru.alleno.apprint;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView, который отдаёт размеры прокручиваемого содержимого (у WebView они protected):
 * по ним принтеры считают число страниц.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }
}
