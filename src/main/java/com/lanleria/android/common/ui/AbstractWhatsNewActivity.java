/*
 * Shows a subclass's HTML release notes. From how the screen was started and a saved flag, it
 * decides whether to skip straight to the main screen.
 */
package com.lanleria.android.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.lanleria.android.common.R;

/**
 * Shows what is new in this version as HTML, with a "don't show again" box and an OK button. Started
 * by the launcher, OK opens the application's main screen, and once the box was ticked the main
 * screen opens at once; started from within the app, it always shows and OK returns there.
 */
public abstract class AbstractWhatsNewActivity extends Activity {
	/**
	 * Preference key in the app's preference file. OK stores the box's state under it, so
	 * unticking the box later brings the screen back at launch.
	 */
	private static final String DONT_SHOW_AGAIN = "whatsNewDontShowAgain";

	/** The string resource holding the HTML text. */
	protected abstract int getHTMLText();

	/** The screen that OK, or a ticked box, leads to. */
	protected abstract Class<? extends Activity> getMainClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences settings = getSharedPreferences(getString(R.string.prefFileName), MODE_PRIVATE);
		// Only a launcher start carries ACTION_MAIN; other starts never read the flag, and OK just
		// returns.
		final boolean launched = Intent.ACTION_MAIN.equals(getIntent().getAction());
		if (launched && settings.getBoolean(DONT_SHOW_AGAIN, false)) {
			openMain();
			return;
		}
		setTitle(R.string.whatsNewActivityTitle);
		setContentView(R.layout.whats_new);
		((WebView) findViewById(R.id.webview)).loadData(getString(getHTMLText()), "text/html; charset=utf-8", "utf-8");
		final CheckBox dontShowAgain = (CheckBox) findViewById(R.id.dontShowAgain);
		findViewById(R.id.dialogOkButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously, so the flag is stored before the next screen opens.
				settings.edit().putBoolean(DONT_SHOW_AGAIN, dontShowAgain.isChecked()).commit();
				if (launched) {
					openMain();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * Finishing after starting the main screen keeps this screen off the back stack.
	 */
	private void openMain() {
		startActivity(new Intent(this, getMainClass()));
		finish();
	}
}
