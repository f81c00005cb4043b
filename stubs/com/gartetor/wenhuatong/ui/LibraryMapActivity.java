/*
 * Stand-in for the unit map screen (a Baidu map renderer, not here): it shows the name and the
 * coordinates of the unit it was given in "corp_info".
 */
package com.gartetor.wenhuatong.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.gartetor.wenhuatong.document.CorpInfo;

public class LibraryMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CorpInfo corpInfo = getIntent().getParcelableExtra("corp_info");
		TextView text = new TextView(this);
		text.setText(corpInfo.getName() + "\n纬度 " + corpInfo.getLatitude() + "，经度 "
				+ corpInfo.getLongitude());
		setContentView(text);
	}
}
