/*
 * A WebViewClient that loads every link in the same WebView, returning true after loadUrl. On any
 * load error it shows Functions.serverDownMessage using the context given at construction.
 */
package com.etsy.common;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages' links inside the app's WebView, and tells the user when a page can't be
 * reached.
 */
public class CustomWebViewClient extends WebViewClient {
	private Context context;

	public CustomWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Functions.serverDownMessage(context);
	}
}
