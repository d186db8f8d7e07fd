/*
 * Test helper that points the content resolver at PhoneDataProvider and fills it with contacts,
 * e-mails, calls, SMS and SIM entries. register must run first so that the authorities resolve to
 * that provider. Every filling method then goes through insert, which builds ContentValues from
 * alternating key/value arguments and returns the new row's id. contact makes two inserts and uses
 * the contact's returned id as the phone row's contact_id.
 */
package com.lanleria.fullcallersinfo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.device.PhoneDataProvider;

/** Test helper: registers the device stand-in and puts the phone's data in through the resolver. */
public class Phone {
	public static void register() {
		Robolectric.setupContentProvider(PhoneDataProvider.class, PhoneDataProvider.AUTHORITIES);
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Arguments alternate key, value, so an odd count throws at keysAndValues[i + 1]. Integer
	 * values are widened to long and byte arrays are stored as blobs. Anything else is cast to
	 * String, so a null value is stored as null and any other type throws ClassCastException.
	 */
	private static long insert(Uri uri, Object... keysAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			String key = (String) keysAndValues[i];
			if (value instanceof byte[]) values.put(key, (byte[]) value);
			else if (value instanceof Long || value instanceof Integer) values.put(key, ((Number) value).longValue());
			else values.put(key, (String) value);
		}
		// The row uri that insert returns must end in the numeric id; for example, .../contacts/5
		// gives 5.
		return Long.parseLong(resolver().insert(uri, values).getLastPathSegment());
	}

	/** A small PNG picture, as a contact's photo. */
	public static byte[] photo() {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A contact with one phone number, and a photo when one is given; returns its id. */
	public static long contact(String name, String number, byte[] photo) {
		// photo may be null, and is then stored as a null entry rather than left out; the contact
		// row goes in first because its id links the phone row.
		long id = insert(ContactsContract.Contacts.CONTENT_URI, "display_name", name, "photo", photo);
		insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "contact_id", id, "data1", number);
		return id;
	}

	public static void email(long contactId, String address) {
		insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, "contact_id", contactId, "data1", address);
	}

	public static void call(String number, String cachedName, int type, long date) {
		// Every call gets a fixed duration of 10, and the int type is stored as a long.
		insert(CallLog.Calls.CONTENT_URI, "number", number, "name", cachedName, "type", type, "date", date, "duration", 10);
	}

	/** box is "inbox" or "sent". */
	public static void sms(String box, String address, String body, long date) {
		insert(Uri.parse("content://sms/" + box), "address", address, "body", body, "date", date);
	}

	public static void sim(String name, String number) {
		insert(Uri.parse("content://icc/adn"), "name", name, "number", number);
	}

	/** Delivers the broadcasts sent so far. */
	public static void idle() {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The next service start that the app asked for, or null. */
	public static Intent nextStartedService() {
		return org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}
}
