/*
 * Shows one unit's details from the Parcelable CorpInfo in the launching intent and closes on the
 * back button. The three text views get the unit's name, short name and description exactly as
 * they are.
 */
package com.gartetor.wenhuatong.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.wenhuatong.document.CorpInfo;
import com.gartetor.wenhuatong.wuxi.R;

/**
 * A culture unit's own screen: its name, short name and description, from the "corpInfo" extra.
 */
public class LibraryActivity extends DefaultActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_library);
		// The caller must put a CorpInfo under "corpInfo"; ViewUtilTest passes an empty one.
		CorpInfo corpInfo = getIntent().getParcelableExtra("corpInfo");
		((TextView) findViewById(R.id.tvTitle)).setText(corpInfo.getName());
		((TextView) findViewById(R.id.tvShortName)).setText(corpInfo.getShortname());
		((TextView) findViewById(R.id.tvDescription)).setText(corpInfo.getDescription());
		Button btnBack = (Button) findViewById(R.id.btnBack);
		// The back button is made visible here. It is the only view with this listener, so onClick
		// finishes without checking the id.
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
