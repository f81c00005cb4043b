/*
 * Stand-in for the book reader (the renderer that ConstantModule.ReaderExAction names), which can't
 * be had here: it shows the path of the book file it was asked to open (extra "path").
 */
package com.gartetor.reader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ReaderEx extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("ReaderEx: " + getIntent().getStringExtra("path"));
		setContentView(text);
	}
}
