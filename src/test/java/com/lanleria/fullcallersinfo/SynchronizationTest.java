/*
 * Checks the sync interval screen and the background update. The update runs against a local
 * SocialServer for Facebook, Twitter and Evernote, plus a GreenMail IMAPS server for Gmail. setUp
 * creates one contact, links it to accounts on each service and points the app's preferences at
 * the server. synchronize then fires the alarm broadcast, builds the service it starts and waits
 * until the service stops itself. Results are read back through ContactLinksContentFetcher for the
 * same number, so the asserted values are what the call screen would get.
 */
package com.lanleria.fullcallersinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanleria.fullcallersinfo.content.fetcher.CallerInfo;
import com.lanleria.fullcallersinfo.content.fetcher.ContactLinksContentFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;

import stub.social.SocialServer;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // GreenMail's IMAPS server runs on the JDK's own TLS
public class SynchronizationTest {
	/**
	 * Used both for the seeded contact and for the lookup in shown(), so the two must match.
	 */
	static final String NUMBER = "+79160000001";
	Application app;
	/**
	 * Serves all three social APIs and records the paths requested from it in requests.
	 */
	SocialServer server;
	/**
	 * Started only by the Gmail test; otherwise null, so tearDown checks for it.
	 */
	GreenMail mail;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.register();
		// The contact's row id, as a string, is the key for every account link below.
		String id = "" + Phone.contact("Ivan Petrov", NUMBER, null);
		DBAdapter db = new DBAdapter(app).Open();
		db.addFbContactLink(id, "phone", "100");
		db.addTwContactLink(id, "phone", "7");
		db.addEvernoteContactLink(id, "phone", "work");
		db.addEMailContactLink(id, "phone", "ivan@mail.ru");
		db.Close();
		server = new SocialServer("app", SocialApps.TWITTER_OAUTH_KEY, "key");
		server.facebookStatus("100", "Old status", 1000000000000L);
		server.facebookStatus("100", "At the sea", 1300000000000L);
		// Four photos, p1 to p4, one second apart starting just after 1300000000000.
		for (int i = 1; i <= 4; i++) server.facebookPhoto("100", "p" + i, 1300000000000L + i * 1000, png());
		server.tweet(7, 5, "Old tweet", 1000000000000L);
		server.tweet(7, 12, "New tweet", 1300000000000L);
		server.evernoteTag("g1", "work");
		server.evernoteTag("g2", "home");
		server.evernoteNote("n1", "Old", "<en-note>Old note</en-note>", 1000L, "g1");
		// n2 is the newest note with the linked "work" tag, so its text, with the markup removed,
		// is expected as "Call back". n3 is newer but tagged "home", so it must be ignored.
		server.evernoteNote("n2", "New", "<?xml version=\"1.0\"?><en-note><div>Call <b>back</b></div></en-note>", 2000L, "g1");
		server.evernoteNote("n3", "Home", "<en-note>Home note</en-note>", 3000L, "g2");
		// Points the Facebook, Twitter and Evernote clients at the local server and gives them its
		// token.
		prefs().edit().putString("facebook-graph-server", server.url()).putString("twitter-server", server.url())
				.putString("facebook-token", server.token).putString("twitter-token", server.token).putString("twitter-secret", "s")
				.putLong("twitter-user-id", server.twitterUserId).putString("evernote-token", server.token)
				.putString("evernote-notestore", server.url() + "/shard/s1/notestore").commit();
	}

	@After
	public void tearDown() {
		server.stop();
		if (mail != null) mail.stop();
		// Clears the JavaMail properties that the Gmail test sets, so they do not carry over to
		// later tests.
		System.clearProperty("mail.imaps.host");
		System.clearProperty("mail.imaps.port");
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences(app.getString(R.string.prefFileName), Context.MODE_PRIVATE);
	}

	static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Sends the update broadcast, as the alarm does, and runs the service that it starts until it stops. */
	void synchronize() throws Exception {
		// Sent the way the alarm sends it; the receiver must start SynchronizationService.
		app.sendBroadcast(new Intent(FCIAlarmReciever.ACTION_UPDATE_STATUSES));
		Phone.idle();
		Intent start = Phone.nextStartedService();
		assertEquals(SynchronizationService.class.getName(), start.getComponent().getClassName());
		// Delivers one start command with flags 0 and start id 1. The service then works off the
		// main thread, which is why the loop below waits for it.
		SynchronizationService service = Robolectric.buildService(SynchronizationService.class, start).create().startCommand(0, 1).get();
		// Polls every 20 ms, up to 1000 times (about 20 seconds), for the service to stop itself.
		for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(20);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	Map<String, Object> shown() {
		return new ContactLinksContentFetcher().fetchContent(app, new CallerInfo(NUMBER));
	}

	@Test
	public void choosingAnIntervalSavesItSchedulesTheUpdateAndTitlesTheSetting() {
		// Before anything is chosen the preference holds no interval, and -1 is titled "Never".
		assertEquals("Never", SyncIntervalActivity.getIntervalTitleByTime(app, prefs().getLong("syncInterval", -1)));
		Intent choose = new Intent("com.lanleria.icaller.SELECTSYNCINTERVAL");
		assertEquals(SyncIntervalActivity.class.getName(), app.getPackageManager().resolveActivity(choose, 0).activityInfo.name);
		SyncIntervalActivity a = Robolectric.buildActivity(SyncIntervalActivity.class, choose).setup().get();
		assertEquals(5, a.getListView().getCount());
		// Of the 5 choices, index 2 is every hour: the choice is saved, an hourly repeating alarm
		// aimed at FCIAlarmReciever is set, and the screen closes.
		shadowOf(a.getListView()).performItemClick(2);
		assertTrue(a.isFinishing());
		assertEquals(AlarmManager.INTERVAL_HOUR, prefs().getLong("syncInterval", -1));
		assertEquals("Every hour", SyncIntervalActivity.getIntervalTitleByTime(app, prefs().getLong("syncInterval", -1)));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		Intent update = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(FCIAlarmReciever.ACTION_UPDATE_STATUSES, update.getAction());
		assertEquals(FCIAlarmReciever.class.getName(), update.getComponent().getClassName());
	}

	@Test
	public void neverCancelsTheUpdate() {
		// Choosing index 4 sets an alarm; choosing index 0, Never, must then cancel it and leave
		// no alarm scheduled.
		shadowOf(Robolectric.buildActivity(SyncIntervalActivity.class).setup().get().getListView()).performItemClick(4);
		shadowOf(Robolectric.buildActivity(SyncIntervalActivity.class).setup().get().getListView()).performItemClick(0);
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
		assertEquals("Never", SyncIntervalActivity.getIntervalTitleByTime(app, prefs().getLong("syncInterval", -1)));
	}

	@Test
	public void anUpdateStoresWhatTheCallScreenShows() throws Exception {
		// Borrows a free port number from the system for the GreenMail server to bind.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		ServerSetup imaps = new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS);
		mail = new GreenMail(imaps);
		mail.start();
		GreenMailUser me = mail.setUser("me@gmail.com", "me@gmail.com", "secret");
		me.deliver(GreenMailUtil.createTextEmail("me@gmail.com", "ivan@mail.ru", "Old subject", "old", imaps));
		Thread.sleep(1100);
		me.deliver(GreenMailUtil.createTextEmail("me@gmail.com", "ivan@mail.ru", "Dinner tonight", "new", imaps));
		// Mail from an unlinked address must not become the contact's subject.
		me.deliver(GreenMailUtil.createTextEmail("me@gmail.com", "olga@mail.ru", "Not his", "other", imaps));
		System.setProperty("mail.imaps.host", "127.0.0.1");
		System.setProperty("mail.imaps.port", "" + port);
		// Points JavaMail's IMAPS client at the local server and accepts its certificate.
		System.setProperty("mail.imaps.ssl.trust", "*");
		prefs().edit().putString("gmail-login", "me@gmail.com").putString("gmail-password", "secret").commit();
		synchronize();
		Map<String, Object> shown = shown();
		assertEquals("At the sea", shown.get("facebook_status"));
		assertEquals(1300000000000L, shown.get("facebook_status_updated"));
		assertEquals("New tweet", shown.get("twitter_status"));
		assertEquals("Call back", shown.get("evernote_content"));
		assertEquals("Dinner tonight", shown.get("gmail_theme"));
		assertNotNull(shown.get("pic1"));
		assertNotNull(shown.get("pic3"));
	}

	@Test
	public void aRefusingServiceIsSkippedAndTheOthersAreStored() throws Exception {
		// With the expired token the server refuses Facebook, so no Facebook status or photo may
		// be stored, while Twitter and Evernote still are.
		prefs().edit().putString("facebook-token", "expired").commit();
		synchronize();
		Map<String, Object> shown = shown();
		assertFalse(shown.containsKey("facebook_status") || shown.containsKey("pic1"));
		assertEquals("New tweet", shown.get("twitter_status"));
		assertEquals("Call back", shown.get("evernote_content"));
	}

	@Test
	public void aStoredPhotoIsNotFetchedAgain() throws Exception {
		// Across both runs, p2 to p4 and the later p5 must be requested exactly once each and p1
		// never, so the second run downloads only the new p5.
		synchronize();
		server.facebookPhoto("100", "p5", 1400000000000L, png());
		synchronize();
		for (String photo : new String[] { "p2", "p3", "p4", "p5" }) {
			assertEquals(photo, 1, Collections.frequency(server.requests, "/pictures/" + photo));
		}
		assertEquals(0, Collections.frequency(server.requests, "/pictures/p1"));
	}
}
