/*
 * Builds the caller's display data: name and phone from the contact lookup, optional status and
 * photo from a companion package's content provider, and the contact photo as a fallback. Every
 * value goes into one map under fixed string keys. Its priority of 0 sorts it ahead of the
 * fetchers that return 1.
 */
package com.lanleria.fullcallersinfo.content.fetcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.lanleria.fullcallersinfo.ContactEntry;
import com.lanleria.fullcallersinfo.ContactLookup;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFetcher implements IContentFetcher {

	public static final String FETCHER_NAME = "contactFetcher";
	private static final String TAG = ContactFetcher.class.getSimpleName();

	@Override
	public String getFetcherName() {
		return FETCHER_NAME;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public Map<String, Object> fetchContent(Context context, CallerInfo callerInfo) {
		Map<String, Object> result = new HashMap<String, Object>();
		
		// The lookup result is used for its name, type and id; the name is stored as is, even when
		// null.
		ContactEntry contact = ContactLookup.lookupByCallerInfo(context, callerInfo);

		result.put("personName", contact.mName);
		result.put("personPhone", callerInfo.getPhone());

		Bitmap personPhoto = null;

		// The provider is queried only when the companion package's activity resolves, so no query
		// goes to a provider that is absent.
		if (existLanleriaEmotions(context)) {
			// The phone number is passed as the only selection argument, with no selection string;
			// how it is matched is up to the provider.
			Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.lanleria.emotions.provider/user"), null, null, new String[] { callerInfo.getPhone() }, null);
			// Only the first row is read; an empty cursor leaves the result without any status or
			// provider photo.
			if(cursor.moveToFirst()) {
				String user_data = cursor.getString(cursor.getColumnIndexOrThrow("user_data"));
				String status = null;
				int eid = -1;
				long statusUpdated = -1;
				try {
					JSONObject jsonStatus = new JSONObject(user_data);
					status = jsonStatus.getString("status");
					statusUpdated = jsonStatus.getLong("updated_time");
					eid = jsonStatus.getInt("eid");
				} catch (JSONException e) {
					// Any missing or malformed field discards all three values, because a parsed
					// status is reset here. For example, JSON with "status" but no "updated_time"
					// adds none of the three status keys.
					status = null;
				}
				if (status != null) {
					result.put("emotion_status", status);
					result.put("emotion_status_updated", statusUpdated);
					result.put("emotion_id", eid);
				}
				byte[] image_bitmap = cursor.getBlob(cursor.getColumnIndexOrThrow("image_bitmap"));
				if (image_bitmap != null) {
					personPhoto = BitmapFactory.decodeByteArray(image_bitmap, 0, image_bitmap.length);
					// The empty outline colour is stored only when a provider photo blob was
					// present.
					result.put("outlineColor", "");
				}
			}
			cursor.close();
		}

		// The contact photo is loaded only for a phone contact (a SIM entry's id is no contact id)
		// and only when no emotions photo was decoded.
		if ("phone".equals(contact.mType)) {
			if (personPhoto == null) {
				personPhoto = getPersonPhoto(context, Long.parseLong(contact.mId));
			}
		}
		// The key is always present, and its value is null when neither source gave a photo.
		result.put("personPhoto", personPhoto);
		return result;
	}

	/**
	 * True when the explicit component resolves to at least one activity, which means the package
	 * is installed.
	 */
	public static boolean existLanleriaEmotions(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_RUN);
		intent.setComponent(new ComponentName("com.lanleria.emotions", "com.lanleria.emotions.activities.MainMenuActivity"));
		PackageManager packageManager = ctx.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		return activities.size() > 0;
	}

	/**
	 * Returns null when loading fails for any reason; the exception is logged rather than thrown.
	 */
	public Bitmap getPersonPhoto(Context context, long contactId) {
		Bitmap loadedBitmap = null;
		try {
			ContentResolver cr = context.getContentResolver();
			Uri query = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
			InputStream inputStream = Contacts.openContactPhotoInputStream(cr, query);
			loadedBitmap = BitmapFactory.decodeStream(inputStream);
			if (inputStream != null) inputStream.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return loadedBitmap;
	}
}
