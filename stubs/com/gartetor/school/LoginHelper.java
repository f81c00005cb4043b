/*
 * Stand-in for the product's sign-in helper, which asks the portal for the web-app string of the
 * chosen area, school and user. Sign-in is not rebuilt: it only logs the request.
 */
package com.gartetor.school;

import android.content.Context;

import com.gartetor.util.L;

public class LoginHelper {

	private static final LoginHelper instance = new LoginHelper();

	public static LoginHelper getInstance() {
		return instance;
	}

	public void getWebAppString(int areaId, int schoolId, String username, Context context) {
		L.i("LoginHelper", "getWebAppString area " + areaId + " school " + schoolId + " user "
				+ username);
	}
}
