/*
 * Collects linked extras for a caller from the local database: up to three pictures, two statuses,
 * note content and a mail theme, each text value with its update time. It returns an empty map
 * when the contact has no id. The same priority, 1, as DBContentFetcher.
 */
package com.lanleria.fullcallersinfo.content.fetcher;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanleria.fullcallersinfo.ContactEntry;
import com.lanleria.fullcallersinfo.ContactLookup;
import com.lanleria.fullcallersinfo.DBAdapter;

import java.util.HashMap;
import java.util.Map;

public class ContactLinksContentFetcher implements IContentFetcher {

	public static final String FETCHER_NAME = "ContactLinksContentFetcher";

	@Override
	public String getFetcherName() {
		return FETCHER_NAME;
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public Map<String, Object> fetchContent(Context context, CallerInfo callerInfo) {
		ContactEntry contact = ContactLookup.lookupByCallerInfo(context, callerInfo);
		
		Map<String, Object> data = new HashMap<String, Object>();
		// A contact without an id has no linked rows, so the database is not opened at all.
		if (contact.mId != null) {
			DBAdapter dbAdapter = new DBAdapter(context);
			// Every read happens between Open and Close, and the map is filled only after closing,
			// so the connection is released before any result handling.
			dbAdapter.Open();
			// The code reads indexes 0 to 2, so the array must have at least three slots; empty
			// slots are skipped below.
			Bitmap[] pics = dbAdapter.getLast3FbPictures(contact.mId, contact.mType);
			String fb_status = dbAdapter.getLinkedFbStatus(contact.mId, contact.mType);
			long fb_status_updated = dbAdapter.getLinkedFbStatusUpdated(contact.mId, contact.mType);
			String tw_status = dbAdapter.getLinkedTwStatus(contact.mId, contact.mType);
			long tw_status_updated = dbAdapter.getLinkedTwStatusUpdated(contact.mId, contact.mType);
			String evernote_content = dbAdapter.getEvernoteContentForContact(contact.mId, contact.mType);
			long evernote_content_updated = dbAdapter.getEvernoteContentUpdatedForContact(contact.mId, contact.mType);
			String gmail_theme = dbAdapter.getEmailTheme(contact.mId, contact.mType);
			long gmail_theme_updated = dbAdapter.getLinkedEmailUpdated(contact.mId, contact.mType);
			dbAdapter.Close();
			if (pics[0] != null) {
				data.put("pic1", pics[0]);
			}
			if (pics[1] != null) {
				data.put("pic2", pics[1]);
			}
			if (pics[2] != null) {
				data.put("pic3", pics[2]);
			}

			// A timestamp is added only together with its text. If a status is null, neither key
			// appears, even when an update time was stored.
			if (fb_status != null) {
				data.put("facebook_status", fb_status);
				data.put("facebook_status_updated", fb_status_updated);
			}
			if (tw_status != null) {
				data.put("twitter_status", tw_status);
				data.put("twitter_status_updated", tw_status_updated);
			}
			if (evernote_content != null) {
				data.put("evernote_content", evernote_content);
				data.put("evernote_content_updated", evernote_content_updated);
			}
			if (gmail_theme != null) {
				data.put("gmail_theme", gmail_theme);
				data.put("gmail_theme_updated", gmail_theme_updated);
			}
		}
		
		return data;
	}

}
