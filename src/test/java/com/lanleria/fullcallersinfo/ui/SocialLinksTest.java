/*
 * Tests linking Facebook friends, Twitter friends, Evernote tags and email addresses to contacts,
 * and the contact picker used for the links. setUp seeds two phone contacts and one SIM contact.
 * serve starts a SocialServer that accepts the given keys and stores its URL under every server
 * key in the app's prefs. Sign-in goes over real HTTP: signIn waits for the SignInDialog, loads
 * its page without following redirects and hands the redirect target to the WebView's client.
 * Because that work is off the main thread, tests poll with until.
 */
package com.lanleria.fullcallersinfo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleria.fullcallersinfo.Phone;
import com.lanleria.fullcallersinfo.R;
import com.lanleria.fullcallersinfo.SocialApps;
import com.lanleria.social.SignInDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stub.social.SocialServer;

@RunWith(RobolectricTestRunner.class)
public class SocialLinksTest {
	/**
	 * serve tells the server which keys to accept, so these must match what the app sends;
	 * refusedSignInsEndWithTheServicesError passes others to make sign-in fail.
	 */
	static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID", EVERNOTE_KEY = "YOUR_CONSUMER_KEY";
	Application app;
	SocialServer server;
	long ivan, olga;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.register();
		ivan = Phone.contact("Ivan Petrov", "+79160000001", null);
		olga = Phone.contact("Olga Ivanova", "+79160000002", null);
		Phone.sim("Sim Card Pal", "+79160000003");
	}

	@After
	public void tearDown() {
		// server is null in tests that never call serve; stopping it ends its listener before the
		// next test.
		if (server != null) server.stop();
	}

	/** Starts the stand-in accepting these keys and points the facades at it. */
	void serve(String facebookAppId, String twitterKey, String evernoteKey) throws Exception {
		server = new SocialServer(facebookAppId, twitterKey, evernoteKey);
		// All four server prefs point at the same server, which answers for each service.
		prefs().edit().putString("facebook-server", server.url()).putString("facebook-graph-server", server.url())
				.putString("twitter-server", server.url()).putString("evernote-server", server.url()).commit();
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences(app.getString(R.string.prefFileName), Context.MODE_PRIVATE);
	}

	static void until(Callable<Boolean> done) throws Exception {
		// 500 tries with 20 ms sleeps give about ten seconds before the AssertionError.
		for (int i = 0; i < 500; i++) {
			// Idles before each check, so results posted to the main looper are delivered first.
			Phone.idle();
			if (done.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return (T) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Completes the shown sign-in page as a browser would: follows its redirect and hands the callback to the WebView's client. */
	static void signIn() throws Exception {
		// Waits for the newest dialog to be a SignInDialog that is showing, since the activity
		// opens it asynchronously.
		until(() -> ShadowDialog.getLatestDialog() instanceof SignInDialog && ShadowDialog.getLatestDialog().isShowing());
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// Hands the callback URL to the client as the WebView would when navigating, which
		// completes the app's sign-in.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
	}

	static String row(ContactsViewActivity a, int position, int line) {
		// Builds the row fresh from the adapter with no convertView; child 0 of the row is the
		// name and child 1 the linked value.
		View v = a.mAdapter.getView(position, null, a.mListView);
		return String.valueOf(((TextView) ((LinearLayout) v).getChildAt(line)).getText());
	}

	/** Taps the row, lets the contact picker that it starts pick the named contact and hands the result back. */
	void link(ContactsViewActivity a, int position, String contact) {
		// Tapping a row must start a pick for a result.
		shadowOf(a.mListView).performItemClick(position);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		// The pick intent is resolved through the manifest and must land on SelectContactActivity.
		assertEquals(SelectContactActivity.class.getName(), app.getPackageManager().resolveActivity(pick, 0).activityInfo.name);
		SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, new Intent(pick)).setup().get();
		for (int i = 0; i < picker.mAdapter.getCount(); i++) {
			// Clicks every row whose name matches; the picker must then finish.
			if (picker.mAdapter.getItem(i).mName.equals(contact)) shadowOf(picker.mListView).performItemClick(i);
		}
		assertTrue(picker.isFinishing());
		// Returns the picker's result code and intent to the list activity, as the system would.
		shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
	}

	void longPress(ContactsViewActivity a, int position) {
		// Calls the listener directly with a null view and an id equal to the position.
		a.mListView.getOnItemLongClickListener().onItemLongClick(a.mListView, null, position, position);
	}

	@Test
	public void facebookFriendsAreListedAndLinkedToContacts() throws Exception {
		serve(FB_APP_ID, "k", "k");
		server.facebookFriend("100", "Zoe Friend");
		server.facebookFriend("200", "Adam Friend");
		server.facebookFriend("300", "Yana Friend");
		server.facebookFriend("400", "Boris Friend");
		LinkFacebookFriendsActivity a = Robolectric.buildActivity(LinkFacebookFriendsActivity.class).setup().get();
		signIn();
		// the list itself, not only its adapter, holds the four friends
		until(() -> a.mListView.getCount() == 4);
		// Friends were added Zoe, Adam, Yana, Boris; the alphabetically first name at row 0 shows
		// the list is sorted by name.
		assertEquals("Adam Friend", row(a, 0, 0));
		link(a, 1, "Olga Ivanova");
		assertEquals("Olga Ivanova", row(a, 1, 1));
		// Linking one row leaves the others without a link.
		assertEquals("", row(a, 0, 1));
		longPress(a, 1);
		// A long press removes the row's link.
		assertEquals("", row(a, 1, 1));
		// signed in: a second start lists the friends at once
		LinkFacebookFriendsActivity again = Robolectric.buildActivity(LinkFacebookFriendsActivity.class).setup().get();
		until(() -> again.mListView.getCount() == 4);
	}

	@Test
	public void twitterFriendsAreListedAndLinkedToContacts() throws Exception {
		serve("x", SocialApps.TWITTER_OAUTH_KEY, "k");
		server.twitterFriend(7, "zoe");
		server.twitterFriend(9, "adam");
		server.twitterFriend(8, "yana");
		server.twitterFriend(5, "boris");
		LinkTwitterFriendsActivity a = Robolectric.buildActivity(LinkTwitterFriendsActivity.class).setup().get();
		signIn();
		until(() -> a.mListView.getCount() == 4);
		assertEquals("adam", row(a, 0, 0));
		// A SIM entry can be linked just like a phone contact.
		link(a, 0, "Sim Card Pal");
		assertEquals("Sim Card Pal", row(a, 0, 1));
		longPress(a, 0);
		assertEquals("", row(a, 0, 1));
	}

	@Test
	public void evernoteTagsAreOfferedAndLinkedToContacts() throws Exception {
		serve("x", "k", EVERNOTE_KEY);
		server.evernoteTag("g1", "work");
		server.evernoteTag("g2", "family");
		org.robolectric.android.controller.ActivityController<EvernoteLinksActivity> c = Robolectric.buildActivity(EvernoteLinksActivity.class).setup();
		EvernoteLinksActivity a = c.get();
		// The links activity starts the sign-in screen itself, and the test builds it from that
		// intent.
		Intent start = shadowOf(a).getNextStartedActivity();
		Activity signInScreen = Robolectric.buildActivity(com.lanleria.social.evernote.EvernoteSignInActivity.class, start).setup().get();
		signIn();
		until(signInScreen::isFinishing);
		// Pause then resume after sign-in, so the activity reloads and fetches the tags.
		c.pause().resume();
		until(() -> a.mTagList.size() == 2);
		assertEquals("No tags linked", row(a, 0, 1));
		shadowOf(a.mListView).performItemClick(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
		// The input autocompletes from both tags on the server.
		assertEquals(2, ((android.widget.AutoCompleteTextView) input).getAdapter().getCount());
		// Leading spaces are trimmed: "  work" is saved as "work" and shown as "Tags: work;".
		input.setText("  work");
		ok(dialog);
		assertEquals("Tags: work;", row(a, 0, 1));
		shadowOf(a.mListView).performItemClick(0);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Input of only spaces is refused with a toast.
		find(dialog.getWindow().getDecorView(), EditText.class).setText("   ");
		ok(dialog);
		assertEquals("You must enter a valid tag name", ShadowToast.getTextOfLatestToast());
		longPress(a, 0);
		assertEquals("No tags linked", row(a, 0, 1));
	}

	@Test
	public void gmailLoginIsKeptAndEmailsAreLinked() throws Exception {
		Activity settings = Robolectric.buildActivity(GmailSettingsActivity.class).setup().get();
		((EditText) settings.findViewById(R.id.gmailLogin)).setText("me@gmail.com");
		((EditText) settings.findViewById(R.id.gmailPassword)).setText("secret");
		// Text in the fields is saved as it is typed, before any button is pressed.
		assertEquals("secret", prefs().getString("gmail-password", null));
		// Clear removes both the login and the password key.
		settings.findViewById(R.id.gmailClear).performClick();
		assertFalse(prefs().contains("gmail-login") || prefs().contains("gmail-password"));
		((EditText) settings.findViewById(R.id.gmailLogin)).setText("me@gmail.com");
		// OK keeps the login, finishes the screen and starts LinkEmailsActivity.
		settings.findViewById(R.id.gmailOk).performClick();
		assertEquals("me@gmail.com", prefs().getString("gmail-login", null));
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertTrue(settings.isFinishing());
		assertEquals(LinkEmailsActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		LinkEmailsActivity a = Robolectric.buildActivity(LinkEmailsActivity.class, next).setup().get();
		shadowOf(a.mListView).performItemClick(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The trailing space is trimmed before saving.
		find(dialog.getWindow().getDecorView(), EditText.class).setText("ivan@mail.ru ");
		ok(dialog);
		assertEquals("ivan@mail.ru", row(a, 0, 1));
		longPress(a, 0);
		assertEquals("", row(a, 0, 1));
	}

	@Test
	public void contactPickerListsPhoneAndSimContactsAndReturnsThePickedOne() {
		SelectContactActivity a = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
		// Two phone contacts plus one SIM entry.
		assertEquals(3, a.mAdapter.getCount());
		a.mEdit.setText("sim");
		assertEquals(1, a.mAdapter.getCount());
		assertEquals("sim", row(a, 0, 1));
		shadowOf(a.mListView).performItemClick(0);
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("sim", result.getStringExtra("contactType"));
		// The result carries the entry's type and its id as strings.
		assertEquals("1", result.getStringExtra("contactId"));
	}

	@Test
	public void searchMatchesTheStartOfAnyNamePartAndEmptyShowsAll() {
		SelectContactActivity a = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
		// "iv" matches the start of one contact's first name and the other's surname, so 2 rows;
		// "van" appears only inside name parts, so none.
		a.mEdit.setText("iv");
		assertEquals(2, a.mAdapter.getCount());
		a.mEdit.setText("van");
		assertEquals(0, a.mAdapter.getCount());
		a.mEdit.setText("");
		assertEquals(3, a.mAdapter.getCount());
	}

	@Test
	public void refusedSignInsEndWithTheServicesError() throws Exception {
		// The server accepts only other keys, so every sign-in the app tries is refused.
		serve("other-app", "other-key", "other-key");
		LinkFacebookFriendsActivity fb = Robolectric.buildActivity(LinkFacebookFriendsActivity.class).setup().get();
		signIn();
		assertTrue(fb.isFinishing());
		LinkTwitterFriendsActivity tw = Robolectric.buildActivity(LinkTwitterFriendsActivity.class).setup().get();
		until(tw::isFinishing);
		// The toast carries the service's own error text.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Could not authenticate you"));
		Intent start = shadowOf(Robolectric.buildActivity(EvernoteLinksActivity.class).setup().get()).getNextStartedActivity();
		Activity en = Robolectric.buildActivity(com.lanleria.social.evernote.EvernoteSignInActivity.class, start).setup().get();
		until(en::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid consumer key"));
		// A refused sign-in stores no token for any service.
		assertFalse(prefs().contains("facebook-token") || prefs().contains("twitter-token") || prefs().contains("evernote-token"));
	}

	@Test
	public void aFriendAndAContactHaveOneLinkEach() throws Exception {
		serve(FB_APP_ID, "k", "k");
		server.facebookFriend("100", "Adam Friend");
		server.facebookFriend("200", "Zoe Friend");
		LinkFacebookFriendsActivity a = Robolectric.buildActivity(LinkFacebookFriendsActivity.class).setup().get();
		signIn();
		until(() -> a.mAdapter.getCount() == 2);
		link(a, 0, "Ivan Petrov");
		// Linking the same friend to a second contact replaces the first link.
		link(a, 0, "Olga Ivanova");
		assertEquals("Olga Ivanova", row(a, 0, 1));
		// Linking that contact to another friend moves the link, leaving each friend and each
		// contact with at most one.
		link(a, 1, "Olga Ivanova");
		assertEquals("", row(a, 0, 1));
		assertEquals("Olga Ivanova", row(a, 1, 1));
	}

	@Test
	public void aSearchTypedBeforeTheFriendsArriveFiltersThem() throws Exception {
		serve(FB_APP_ID, "k", "k");
		server.facebookFriend("100", "Adam Friend");
		server.facebookFriend("200", "Zoe Friend");
		LinkFacebookFriendsActivity a = Robolectric.buildActivity(LinkFacebookFriendsActivity.class).setup().get();
		// Typed before the friends arrive; the filter must still apply when they load.
		a.mEdit.setText("zo");
		signIn();
		until(() -> a.mListView.getCount() > 0);
		assertEquals(1, a.mListView.getCount());
		assertEquals("Zoe Friend", row(a, 0, 0));
	}

	@Test
	public void contactPickerOpensOnAPhoneWithoutASimPhonebook() {
		// With no provider under the "icc" authority, the picker must still open and list only the
		// two phone contacts.
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("icc", null);
		SelectContactActivity a = Robolectric.buildActivity(SelectContactActivity.class).setup().get();
		assertEquals(2, a.mAdapter.getCount());
	}
}
