/*
 * Wraps an AlertDialog.Builder. Each setter passes its values to the builder and returns this, and
 * show builds and displays the dialog from what was set. Nothing besides the builder is stored or
 * checked.
 */
package com.gartetor.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The application's dialog: a message or a content view, and a positive and a negative button
 * (a null listener just closes it). The setters chain.
 */
public class CustomerDialog {

	/**
	 * Collects every setting; the dialog itself exists only once show runs.
	 */
	private final AlertDialog.Builder builder;

	public CustomerDialog(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public CustomerDialog setMessage(int resId) {
		builder.setMessage(resId);
		return this;
	}

	public CustomerDialog setMessage(String message) {
		builder.setMessage(message);
		return this;
	}

	public CustomerDialog addContentView(View view) {
		builder.setView(view);
		return this;
	}

	public CustomerDialog setPositiveButton(int textId,
			DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(textId, listener);
		return this;
	}

	public CustomerDialog setNegativeButton(int textId,
			DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(textId, listener);
		return this;
	}

	/**
	 * Each call builds and shows a new dialog from the same settings.
	 */
	public void show() {
		builder.show();
	}
}
