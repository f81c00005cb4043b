/*
 * Builds the whole screen once in onCreate from its starting intent, putting the "title" extra
 * into the title view and loading the "url" extra into the WebView.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.gartetor.R;

/**
 * A web page ("url") under a title bar showing "title".
 */
public class TitledWebViewer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, or findViewById cannot find the title and web views.
		setContentView(R.layout.titled_web_viewer);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
	}
}
