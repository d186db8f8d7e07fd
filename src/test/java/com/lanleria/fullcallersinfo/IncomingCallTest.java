package com.lanleria.fullcallersinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.lanleria.fullcallersinfo.ui.RingActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
		DBAdapter db = new DBAdapter(app).Open();
		try {
			return db.selectCallerInfo(number);
		} finally {
			db.Close();
		}
	}

	@Test
	public void ringingStoresTheCallAndOpensRingActivity() {
		Phone.sms("sent", NUMBER, "Earlier", 1765800300000L);
		Phone.sms("sent", "+79160000002", "Elsewhere", 1765800600000L);
		Phone.sms("sent", NUMBER, "Later", 1765800900000L);
		ringing(NUMBER);

		Map<String, Object> row = stored(NUMBER);
		assertEquals(1765800000000L, row.get("last_missed"));
		assertEquals(1765800900000L, row.get("last_out_sms"));
		assertEquals("Later", row.get("last_out_sms_content"));
		assertFalse(app.getSharedPreferences(app.getString(R.string.prefFileName), 0).getBoolean("firstTime", true));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(RingActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(NUMBER, opened.getStringExtra("PHONE_NUMBER"));
		assertTrue(opened.getLongExtra("CALL_TIME", 0) > 0);
		assertEquals("T", opened.getStringExtra("First"));
		assertEquals("false", opened.getStringExtra("Volume"));
	}

	@Test
	public void anOutgoingCallIsStoredNowAndTheEndOfACallUpdatesTheWidget() throws Exception {
		long before = System.currentTimeMillis();
		broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
		assertTrue((Long) stored(NUMBER).get("last_outgoing") >= before);

		broadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		Thread.sleep(1500);
		assertEquals(iCallerAppWidgetProvider.UpdateService.class.getName(), Phone.nextStartedService().getComponent().getClassName());
	}

	@Test
	public void anEmptySentBoxStillStoresTheMissedCall() {
		ringing(NUMBER);
		assertEquals(1765800000000L, stored(NUMBER).get("last_missed"));
	}
}
