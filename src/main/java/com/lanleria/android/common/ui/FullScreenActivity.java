/*
 * Makes an activity fill the screen without a title bar. The window feature must be requested
 * before any content is set, so subclasses call super.onCreate before setContentView.
 */
package com.lanleria.android.common.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * An activity shown full screen, without a title.
 */
public class FullScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
