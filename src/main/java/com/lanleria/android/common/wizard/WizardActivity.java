/*
 * Parses page elements from an xml resource into title and text pairs and shows them one at a
 * time, with Next moving forward and OK or Close finishing. runFromXML is the entry point: it
 * starts the activity with the resource id as an extra, only once, and tracks that with a
 * preference flag.
 */
package com.lanleria.android.common.wizard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanleria.android.common.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A first-run wizard: the pages of an xml resource (page elements with a title and a text) shown
 * one by one. Next goes on, OK on the last page or Close at any time ends it.
 */
public class WizardActivity extends Activity {
	private static final String EXTRA_XML = "wizardXml";
	private static final String WIZARD_SHOWN = "wizardShown";

	/**
	 * Each entry is {title, text}, in document order.
	 */
	private final List<String[]> pages = new ArrayList<String[]>();
	/**
	 * Index of the page on screen; Next shows page + 1.
	 */
	private int page;

	/** Starts the wizard of the xml resource, once per install. */
	public static void runFromXML(Context context, int xmlId) {
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.prefFileName), Context.MODE_PRIVATE);
		if (settings.getBoolean(WIZARD_SHOWN, false)) {
			return;
		}
		// The flag is set before the start, so a wizard that is closed at once still never
		// returns.
		settings.edit().putBoolean(WIZARD_SHOWN, true).commit();
		context.startActivity(new Intent(context, WizardActivity.class).putExtra(EXTRA_XML, xmlId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wizardlayout);
		// Without the extra, R.xml.wizard is read.
		XmlResourceParser parser = getResources().getXml(getIntent().getIntExtra(EXTRA_XML, R.xml.wizard));
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("page")) {
					pages.add(new String[] { attribute(parser, "title"), attribute(parser, "text") });
				}
			}
		} catch (XmlPullParserException e) {
			// A broken resource stops the screen instead of showing fewer pages.
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			parser.close();
		}
		findViewById(R.id.wizardNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(page + 1);
			}
		});
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.wizardOk).setOnClickListener(close);
		findViewById(R.id.wizardClose).setOnClickListener(close);
		// At least one page element is needed; with none, pages.get(0) throws.
		showPage(0);
	}

	/** An attribute's text, whether given as a string resource or as plain text. */
	private String attribute(XmlResourceParser parser, String name) {
		int id = parser.getAttributeResourceValue(null, name, 0);
		// A string reference yields a nonzero resource id and the localized string; otherwise the
		// raw attribute text is used.
		return id != 0 ? getString(id) : parser.getAttributeValue(null, name);
	}

	private void showPage(int index) {
		page = index;
		String[] current = pages.get(index);
		setTitle(current[0]);
		((TextView) findViewById(R.id.wizardView)).setText(current[1]);
		// On the last page Next is hidden and OK is shown, so Next can never step past the end.
		boolean last = index == pages.size() - 1;
		findViewById(R.id.wizardNext).setVisibility(last ? View.GONE : View.VISIBLE);
		findViewById(R.id.wizardOk).setVisibility(last ? View.VISIBLE : View.GONE);
	}
}
