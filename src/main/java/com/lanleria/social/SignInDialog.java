/*
 * All three facades share this WebView flow. Each builds the dialog with its own callback prefix
 * and turns the URL it is handed into a result or a failure. Cancelling the dialog is the only
 * path that hands on null.
 */
package com.lanleria.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a service's web sign-in page in a WebView. When the page sends the browser to the
 * callback address, the dialog closes and hands that URL on; a cancelled dialog hands on null.
 */
public class SignInDialog extends Dialog {

	public interface Listener {
		void onCallback(String url);
	}

	public SignInDialog(Context context, String url, final String callback, final Listener listener) {
		super(context);
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The match is on the prefix, so a callback that carries query parameters still
				// matches; any other address loads in the WebView as usual.
				if (!url.startsWith(callback)) return false;
				// Cleared before dismissing, so the cancel listener can no longer report null once
				// the URL has been delivered.
				setOnCancelListener(null);
				dismiss();
				listener.onCallback(url);
				return true;
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCallback(null);
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}
}
