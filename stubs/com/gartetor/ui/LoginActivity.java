/*
 * Stand-in for the product's sign-in screen, which is not rebuilt: it shows the school it was
 * opened with and the school and area ids saved for sign-in.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.document.SchoolInfo;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SchoolInfo school = (SchoolInfo) getIntent().getSerializableExtra("schoolInfo");
		TextView text = new TextView(this);
		text.setText((school == null ? "" : school.getName()) + " schoolId="
				+ SaveLoginInfo.getSchoolId(this) + " areaId=" + SaveLoginInfo.getAreaId(this));
		setContentView(text);
	}
}
