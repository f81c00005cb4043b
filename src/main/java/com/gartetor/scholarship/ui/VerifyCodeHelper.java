/*
 * init must run before the other methods, because both views start null and are looked up once
 * from the given view. The picture is fetched on a new thread per call and handed back to the
 * view's thread through post.
 */
package com.gartetor.scholarship.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.util.NetUtil;

/**
 * The verify-code views of a form: the picture of the code the scholarship server issued to this
 * session, and the box the user types it into.
 */
public class VerifyCodeHelper {

	private EditText etVerifyCode;
	private ImageView ivVerifyCode;

	public void init(View view) {
		// Both ids must exist in the given view. findViewById returns null otherwise, and the
		// later calls would then throw.
		etVerifyCode = (EditText) view.findViewById(R.id.etVerifyCode);
		ivVerifyCode = (ImageView) view.findViewById(R.id.ivVerifyCode);
	}

	public String getVerifyCode() {
		// Leading and trailing spaces are dropped, so " ab12 " is sent as "ab12".
		return etVerifyCode.getText().toString().trim();
	}

	/** Fetches a new code picture in the background and shows it; the view must be attached. */
	public void getVerifyCodeImage() {
		new Thread() {
			@Override
			public void run() {
				byte[] data = NetUtil.getBytesAndCookie(ScholarshipWebInterfaces.VERIFY_CODE_URL);
				// A null fetch gives a null bitmap, and so do bytes BitmapFactory cannot decode;
				// either way the view's picture is cleared.
				final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				// View methods must run on the thread that owns the view, so setImageBitmap is
				// posted there instead of being called from the worker thread.
				ivVerifyCode.post(new Runnable() {
					@Override
					public void run() {
						ivVerifyCode.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}
}
