package ru.alleno.apprint;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView keeps no picture listener; this one does, so a test can deliver the
 * "new picture" a real WebView sends once the page is drawn.
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {

	static volatile RecordingWebViewShadow lastWithPictureListener;

	@RealObject
	WebView webView;

	WebView.PictureListener pictureListener;

	@Implementation
	protected void setPictureListener(WebView.PictureListener listener) {
		pictureListener = listener;
		lastWithPictureListener = this;
	}
}
