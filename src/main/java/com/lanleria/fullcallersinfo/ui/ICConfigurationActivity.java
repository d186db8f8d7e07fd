/*
 * Lets the user choose which kind of information each of six on-screen blocks shows. Each block
 * view is mapped to a preference key "block1" to "block6". sBlockValues and sBlockTitles are
 * parallel arrays, so index i pairs a stored value with its label. On start the theme's background
 * image is applied and every block shows the title of its saved value. Tapping a block records it
 * in mClicked and opens one shared list dialog, whose choice updates both that block's label and
 * its preference.
 */
package com.lanleria.fullcallersinfo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanleria.fullcallersinfo.R;
import com.lanleria.fullcallersinfo.content.ui.ThemeHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ICConfigurationActivity extends Activity {

	SharedPreferences mSettings;
	AlertDialog.Builder mBuilder;
	/**
	 * Maps each block view to its preference key; mClicked holds the view whose dialog is open so
	 * the shared listener knows which key to write.
	 */
	HashMap<View, String> mBlocks = new HashMap<View, String>();
	View mClicked = null;

	/**
	 * Must keep the same length and order as sBlockTitles; the first six entries also serve as the
	 * default values for block1 to block6.
	 */
	static String sBlockValues[] = {"last_missed", "contact_photo",
									"last_income", "last_outgoing", 
									"last_sms_in", "last_sms_out", 
									"facebook_status", "facebook_photos", 
									"twitter_status", "evernote", 
									"emotion_status", "gmail"};

	static String sBlockTitles[] = {"Last missed", "Contact photo",
									"Last income", "Last outgoing", 
									"Last incoming sms", "Last outgoing sms", 
									"Facebook status", "Facebook photos", 
									"Twitter status", "Evernote", 
									"Emotion status", "Gmail Inbox"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icconfig);
		mSettings = getSharedPreferences(getString(R.string.prefFileName), MODE_PRIVATE);

		ThemeHolder.getInstance().load(this);
        Map<String, String> mainScreenCfg = ThemeHolder.getInstance().getMainScreenParam();

        // The image named by the theme is read from assets under "gfx/"; an IOException leaves the
        // layout's own background, and the stream is closed in the finally block either way.
        String bg = mainScreenCfg.get("background");
        if (bg != null) {
            InputStream is = null;
            try {
                is = getAssets().open("gfx/" + bg);
                Drawable d = Drawable.createFromStream(is, null);
                findViewById(R.id.mainLayout).setBackgroundDrawable(d);
            }
            catch (IOException e) {

            }
            finally {
                if (is != null) try { is.close(); } catch (IOException e) { }
            }
        }

		setupBlocks();
	}

	private void setupBlocks() {
		mBlocks.put(findViewById(R.id.blockView1), "block1");
		mBlocks.put(findViewById(R.id.blockView2), "block2");
		mBlocks.put(findViewById(R.id.blockView3), "block3");
		mBlocks.put(findViewById(R.id.blockView4), "block4");
		mBlocks.put(findViewById(R.id.blockView5), "block5");
		mBlocks.put(findViewById(R.id.blockView6), "block6");

		mBuilder = new AlertDialog.Builder(this);
		// The chosen index addresses both arrays: for example, which = 4 stores "last_sms_in"
		// under the clicked block's key and shows "Last\nincoming\nsms", with spaces turned into
		// line breaks.
		mBuilder.setItems(sBlockTitles, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((TextView)mClicked).setText(sBlockTitles[which].replace(" ", "\n"));
				mSettings.edit().putString(mBlocks.get(mClicked), sBlockValues[which]).commit();
			}
		});
		Iterator<View> itk = mBlocks.keySet().iterator();
		while (itk.hasNext()) {
			View v = itk.next();
			String blockString = mBlocks.get(v);
			// Takes the character at index 5 of the key, so "block3" gives 3 and its default
			// becomes sBlockValues[2], "last_income"; this reads only a single digit.
			Integer blockIndex = Integer.parseInt(blockString.substring(5, 6));

			String blockValue = mSettings.getString(blockString, sBlockValues[blockIndex-1]);
			// Finds the title whose value matches the stored one; if none matches, the view keeps
			// the text from its layout.
			for (int i = 0; i < sBlockValues.length; ++i) {
				if (blockValue.compareTo(sBlockValues[i]) == 0) {
					((TextView)v).setText(sBlockTitles[i].replace(" ", "\n"));
					break;
				}
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped view is stored before the dialog is shown so the item listener
					// writes the right block.
					mClicked = v;
					mBuilder.create().show();
				}
			});
		}
	}

}
