package ru.alleno.apprint;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView, which also keeps its picture listener and remembers the last WebView
 * given a chrome client, so a test can reach a WebView the code keeps to itself and deliver what
 * a real one sends once the page is drawn. Registered for all tests (robolectric.properties).
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {

	static volatile RecordingWebViewShadow last;

	@RealObject
	WebView webView;

	WebView.PictureListener pictureListener;

	@Implementation
	protected void setPictureListener(WebView.PictureListener listener) {
		pictureListener = listener;
	}

	@Override
	@Implementation
	protected void setWebChromeClient(WebChromeClient client) {
		super.setWebChromeClient(client);
		last = this;
	}
}
