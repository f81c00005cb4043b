/*
 * Stand-in for the product's speech recognition screen, which can't be had here: the text typed
 * into its box (id android:id/edit) is returned as the recognised "result".
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SpeechActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		final EditText text = new EditText(this);
		text.setId(android.R.id.edit);
		Button ok = new Button(this);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", text.getText().toString()));
				finish();
			}
		});
		layout.addView(text);
		layout.addView(ok);
		setContentView(layout);
	}
}
