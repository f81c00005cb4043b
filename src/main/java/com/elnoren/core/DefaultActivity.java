package com.elnoren.core;

import android.app.Activity;

/**
 * The plain activity base of the application's screens.
 */
public class DefaultActivity extends Activity {
}
