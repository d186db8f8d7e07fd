/*
 * Contact picker over phone and SIM contacts: a tap returns the entry's id and type as the extras
 * "contactId" and "contactType" with RESULT_OK and closes the screen; each row is titled with its
 * type, and a long press does nothing.
 */
package com.lanleria.fullcallersinfo.ui;

import android.app.Activity;
import android.content.Intent;

import com.lanleria.fullcallersinfo.ContactEntry;

public class SelectContactActivity extends PhoneContactsViewActivity {

	@Override
	protected void onContactSelected(ContactEntry e) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("contactId", e.mId);
		resultIntent.putExtra("contactType", e.mType);

		setResult(Activity.RESULT_OK, resultIntent);

		finish();
	}
	
	@Override
	protected String getContactTitle(ContactEntry contactEntry) {
		return contactEntry.mType;
	}

	@Override
	protected void onContactLongClick(ContactEntry e) {
		// do nothing
	}
}
