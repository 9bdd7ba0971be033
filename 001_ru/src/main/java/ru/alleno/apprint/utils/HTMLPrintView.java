/*
 * Renders an HTML string in a WebView and tells a subclass when loading reaches 100 percent. The
 * constructor takes the given CustomWebView or builds a new WebView and attaches the chrome and
 * view clients below. It also turns on JavaScript and image loading and turns off caching and
 * zoom, with a scale of 100. print loads the markup, and onProgressChanged calls onRendered
 * whenever progress reports 100.
 */
package ru.alleno.apprint.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.alleno.apprint.CustomWebView;

public abstract class HTMLPrintView {

    private WebView _webView;

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected HTMLPrintView(Context context, CustomWebView parentView) {
        // With a null parent, rendering happens in a new WebView created from the context.
        if (parentView == null) {
            _webView = new WebView(context);
        } else {
            _webView = parentView;
        }
        _webView.setWebChromeClient(new WebChromeClientExtender());
        _webView.setWebViewClient(new WebViewClientExtender());

        _webView.setHorizontalScrollBarEnabled(false);
        _webView.setVerticalScrollBarEnabled(false);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setBlockNetworkImage(false);
        _webView.getSettings().setLoadsImagesAutomatically(true);
        _webView.getSettings().setSupportMultipleWindows(false);
        _webView.getSettings().setBuiltInZoomControls(false);
        _webView.getSettings().setSupportZoom(false);
        // Zoom and overview mode are off and the initial scale is fixed at 100 percent, so the
        // page is not zoomed to fit the view.
        _webView.getSettings().setUseWideViewPort(true);
        _webView.getSettings().setAppCacheEnabled(false);
        _webView.getSettings().setAllowFileAccess(true);
        _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        _webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        _webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        _webView.getSettings().setLoadWithOverviewMode(false);
        _webView.setInitialScale(100);
    }

    public void print(String data, String encoding) {
        // With a null base URL the page has no origin for relative links; encoding names the
        // charset of data.
        _webView.loadDataWithBaseURL(null, data, "text/html", encoding, null);
    }

    /**
     * Called from onProgressChanged each time progress reports 100; subclasses act on the finished
     * page here.
     */
    protected abstract void onRendered();

    private class WebChromeClientExtender extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Every JavaScript alert, confirm and prompt is confirmed at once and reported as
            // handled, so no dialog appears and scripts are not held up.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                onRendered();
            }
        }
    }

    private class WebViewClientExtender extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded into the same view, so links never open outside it.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // HTTP authentication requests are answered with null credentials, and no login prompt
            // is shown.
            handler.proceed(null, null);
        }
    }
}
