/*
 * Stand-in for the product's sign-in screen, which is not rebuilt: it shows the school it was
 * opened with and the school and area ids saved for sign-in; its "登录" button ends it with
 * RESULT_OK, as a successful sign-in would.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
		Button signIn = new Button(this);
		signIn.setText("登录");
		signIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(text);
		layout.addView(signIn);
		setContentView(layout);
	}
}
