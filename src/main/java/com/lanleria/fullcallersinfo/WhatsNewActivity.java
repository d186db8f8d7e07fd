/*
 * Plugs this app into the shared what's-new screen, supplying the whatsNewText HTML resource and
 * ConfigurationActivity as the main class.
 */
package com.lanleria.fullcallersinfo;

import android.app.Activity;

import com.lanleria.android.common.ui.AbstractWhatsNewActivity;

public class WhatsNewActivity extends AbstractWhatsNewActivity{

	@Override
	protected int getHTMLText() {
		return R.string.whatsNewText;
	}

	@Override
	protected Class<? extends Activity> getMainClass() {
		return ConfigurationActivity.class;
	}

}
