/*
 * Stand-in for the online PDF reader (a renderer, not rebuilt): it shows the extras it was opened
 * with, and its "读完" button ends the reading with RESULT_OK.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ReadOnlinePdf extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		Bundle extras = getIntent().getExtras();
		for (String key : extras.keySet()) {
			text.append(key + "=" + extras.get(key) + "\n");
		}
		Button done = new Button(this);
		done.setText("读完");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});
		layout.addView(text);
		layout.addView(done);
		setContentView(layout);
	}
}
