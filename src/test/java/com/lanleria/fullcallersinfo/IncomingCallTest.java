/*
 * Robolectric tests of the caller-info flow. Each test seeds contacts, the call log, sent messages
 * or mail through the Phone helper or a test Gmail provider. It then fires the broadcast for a
 * ringing or outgoing call and checks the row that DBAdapter stored for the number, plus the
 * activity or service that was started. setUp gives every test one contact and one missed call for
 * NUMBER, so the expected last_missed is always that call's timestamp. The last test drives
 * CallRegFunc directly against a screen built by hand and checks which thread fills it and how the
 * photo is looked up.
 */
package com.lanleria.fullcallersinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleria.fullcallersinfo.ui.RingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
	private static final String NUMBER = "+79160000001";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.register();
		Phone.contact("Anna Smirnova", NUMBER, null);
		Phone.call(NUMBER, "Anna Smirnova", CallLog.Calls.MISSED_TYPE, 1765800000000L);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		Phone.idle();
	}

	private void ringing(String number) {
		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra("incoming_number", number));
	}

	private Map<String, Object> stored(String number) {
		// Open and Close wrap each read; the finally block closes the database even when the query
		// throws.
		DBAdapter db = new DBAdapter(app).Open();
		try {
			return db.selectCallerInfo(number);
		} finally {
			db.Close();
		}
	}

	@Test
	public void ringingStoresTheCallAndOpensRingActivity() {
		// The message to another number sits between the two for NUMBER, so the newest message to
		// NUMBER ("Later", 1765800900000) must win over the newest message overall.
		Phone.sms("sent", NUMBER, "Earlier", 1765800300000L);
		Phone.sms("sent", "+79160000002", "Elsewhere", 1765800600000L);
		Phone.sms("sent", NUMBER, "Later", 1765800900000L);
		ringing(NUMBER);

		Map<String, Object> row = stored(NUMBER);
		assertEquals(1765800000000L, row.get("last_missed"));
		assertEquals(1765800900000L, row.get("last_out_sms"));
		assertEquals("Later", row.get("last_out_sms_content"));
		// Reading firstTime with a default of true only yields false if the ring wrote the key.
		assertFalse(app.getSharedPreferences(app.getString(R.string.prefFileName), Context.MODE_PRIVATE).getBoolean("firstTime", true));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(RingActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(NUMBER, opened.getStringExtra("PHONE_NUMBER"));
		// A missing extra would read as 0, so a positive value shows the call time was set.
		assertTrue(opened.getLongExtra("CALL_TIME", 0) > 0);
		assertEquals("T", opened.getStringExtra("First"));
		assertEquals("false", opened.getStringExtra("Volume"));
	}

	@Test
	public void anOutgoingCallIsStoredNowAndTheEndOfACallUpdatesTheWidget() throws Exception {
		long before = System.currentTimeMillis();
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
		// last_outgoing comes from the clock when the broadcast arrives, so it must be no earlier
		// than the time taken just before.
		assertTrue((Long) stored(NUMBER).get("last_outgoing") >= before);

		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		// Waits 1.5 s, so the widget's UpdateService need not start at once when the call goes
		// idle.
		Thread.sleep(1500);
		assertEquals(iCallerAppWidgetProvider.UpdateService.class.getName(), Phone.nextStartedService().getComponent().getClassName());
	}

	@Test
	public void anEmptySentBoxStillStoresTheMissedCall() {
		// With no sent messages at all, the missed call from setUp must still be stored.
		ringing(NUMBER);
		assertEquals(1765800000000L, stored(NUMBER).get("last_missed"));
	}

	@Test
	public void aSentMessageWithNoAddressStillStoresTheCall() {
		Phone.sms("sent", NUMBER, "Hello", 1765800300000L);
		// A newer sent message with a null address must neither break the lookup nor match, so the
		// older addressed "Hello" is the one kept.
		Phone.sms("sent", null, "Draft", 1765800600000L);
		ringing(NUMBER);
		assertEquals("Hello", stored(NUMBER).get("last_out_sms_content"));
	}

	/** Gmail's messages provider, for one account, over SQLite as the app queries it. */
	public static class GmailProvider extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) gives an in-memory database, which starts empty for each provider
			// instance.
			db = SQLiteDatabase.create(null);
			// These columns are the ones the app queries.
			db.execSQL("create table messages (_id integer primary key, messageId, conversation, subject, snippet, fromAddress, toAddresses,"
					+ " ccAddresses, bccAddresses, replyToAddresses, dateSentMs, dateReceivedMs, body)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The projection, selection and order are passed straight to SQLite, so the app's own
			// query runs unchanged.
			return db.query("messages", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the given URI with the new row id appended.
			return Uri.withAppendedPath(uri, String.valueOf(db.insert("messages", null, values)));
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public int delete(Uri uri, String selection, String[] args) { return 0; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Inserts one message into the account's mailbox URI, setting only the sender, the body and
	 * the received time.
	 */
	private static void mail(String from, String body, long received) {
		ContentValues values = new ContentValues();
		values.put("fromAddress", from);
		values.put("body", body);
		values.put("dateReceivedMs", received);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://gmail-ls/messages/me@gmail.com/"), values);
	}

	@Test
	public void ringingStoresTheCallersLastGmailMessage() {
		// Gives contact 1, the one from setUp, the address that the mail is matched against.
		Phone.email(1, "anna@example.com");
		// The app finds the mailbox through this Google account, whose name matches the mailbox
		// URI, and a provider registered under Gmail's package.
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@gmail.com", "com.google"));
		ProviderInfo info = new ProviderInfo();
		info.authority = "gmail-ls";
		info.packageName = "com.google.android.gm";
		info.name = GmailProvider.class.getName();
		shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
		Robolectric.setupContentProvider(GmailProvider.class, "gmail-ls");
		// Two messages from the caller and a newer one from another sender, so the expected result
		// is the caller's newer message, received at 1765800200000; the address is matched inside
		// its display-name form.
		mail("\"Anna\" <anna@example.com>", "Older", 1765800100000L);
		mail("\"Anna\" <anna@example.com>", "Newest from Anna", 1765800200000L);
		mail("boss@example.com", "Newest of all", 1765800300000L);

		ringing(NUMBER);
		Map<String, Object> row = stored(NUMBER);
		assertEquals(1765800200000L, row.get("last_email"));
		assertEquals("Newest from Anna", row.get("last_email_content"));
	}

	@Test
	public void theOlderScreenFillsItsFieldsOnTheMainThreadAndASimCallerGetsNoContactPhoto() throws Exception {
		// The SIM caller's row id and this contact's id are both 2, so a photo lookup that took
		// the SIM id as a contact id would show this contact's photo.
		Phone.contact("Boris", "+79160000002", Phone.photo()); // contact id 2, with a photo
		Phone.sim("Other", "+79160000003");
		Phone.sim("Sim Caller", "+79160000009"); // SIM row id 2
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		List<TextView> fields = new ArrayList<TextView>();
		// One TextView per DBAdapter.tableCalls entry, so index 9 exists only when there are at
		// least ten entries.
		for (int i = 0; i < DBAdapter.tableCalls.size(); i++) {
			fields.add(new TextView(activity));
			layout.addView(fields.get(i));
		}
		ImageView photo = new ImageView(activity);
		layout.addView(photo);
		activity.setContentView(layout);
		Phone.idle(); // laid out, as a shown screen is
		List<Throwable> errors = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions that escape any thread; the previous handler is put back in the
		// finally block.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		try {
			new CallRegFunc(activity).GetDataFromBase("+79160000009", fields, photo);
			// Polls for up to 50 × 100 ms = 5 s until field 9 shows the SIM name, idling each
			// round so that updates posted to the main thread run.
			for (int i = 0; i < 50 && !"Sim Caller".contentEquals(fields.get(9).getText()); i++) {
				Thread.sleep(100);
				Phone.idle();
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// "[]" means no thread died while the screen was being filled.
		assertEquals("[]", errors.toString());
		assertEquals("Sim Caller", fields.get(9).getText().toString());
		// No drawable: the photo of contact 2 must not be taken for SIM row 2.
		assertNull(photo.getDrawable());
	}
}
