/*
 * Stand-in for the Weibo share screen (another program's API, not here): it shows the text,
 * link and picture it was given to post.
 */
package com.gartetor.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class WeiboShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("content") + "\n" + getIntent().getStringExtra("url")
				+ "\nimg=" + getIntent().getStringExtra("img"));
		setContentView(text);
	}
}
