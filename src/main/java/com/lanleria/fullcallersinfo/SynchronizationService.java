/*
 * Runs on the IntentService worker thread, one request at a time. onHandleIntent opens one
 * DBAdapter and passes it to four sync methods in turn. Each method throws to give up on its whole
 * service, and onHandleIntent catches and logs that so the next one still runs. The Facebook and
 * Twitter facades answer through callbacks, which Answer turns into a blocking wait of up to 60
 * seconds.
 */
package com.lanleria.fullcallersinfo;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Tag;
import com.facebook.android.Util;
import com.lanleria.social.GetListener;
import com.lanleria.social.evernote.EvernoteFacade;
import com.lanleria.social.facebook.FacebookFacade;
import com.lanleria.social.twitter.TwitterFacade;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.ResponseList;
import twitter4j.Status;

/**
 * Off the main thread, fetches for every link in the database what the call screen shows: the
 * linked Facebook friends' newest statuses and photos, the Twitter friends' newest tweets, the
 * newest note of each linked Evernote tag and the newest mail subject from each linked address.
 * A service that is not signed in or fails is skipped and logged; the others still run.
 */
public class SynchronizationService extends IntentService {

	private static final String TAG = "SynchronizationService";

	public SynchronizationService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This one DBAdapter is shared by all four steps and closed once at the end.
		DBAdapter db = new DBAdapter(this);
		db.Open();
		try {
			syncFacebook(db);
		} catch (Exception e) {
			Log.e(TAG, "Facebook skipped: " + e);
		}
		try {
			syncTwitter(db);
		} catch (Exception e) {
			Log.e(TAG, "Twitter skipped: " + e);
		}
		try {
			syncEvernote(db);
		} catch (Exception e) {
			Log.e(TAG, "Evernote skipped: " + e);
		}
		try {
			syncMail(db);
		} catch (Exception e) {
			Log.e(TAG, "Gmail skipped: " + e);
		}
		// Each step's exceptions are caught above, so this Close runs even after one of them
		// fails.
		db.Close();
	}

	private void syncFacebook(DBAdapter db) throws Exception {
		FacebookFacade facebook = new FacebookFacade(this, "YOUR_FACEBOOK_APP_ID");
		if (!facebook.isAuthorized()) throw new IOException("not signed in");
		// Graph times end in an offset such as +0000, which the Z pattern reads; Locale.US keeps
		// parsing independent of the device locale.
		SimpleDateFormat graphTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		for (String id : db.getLinkedFbIds()) {
			Answer statuses = new Answer();
			facebook.requestStatuses(id, statuses);
			JSONArray data = Util.parseJson(statuses.get().getString("statuses")).getJSONArray("data");
			// The first entry is taken as the newest status.
			if (data.length() > 0) {
				JSONObject status = data.getJSONObject(0);
				db.setFbStatus(id, status.getString("message"), graphTime.parse(status.getString("updated_time")).getTime());
			}
			Answer photos = new Answer();
			facebook.requestPhotos(id, photos);
			data = Util.parseJson(photos.get().getString("photos")).getJSONArray("data");
			// At most the first three photos are checked, and a photo already stored under its id
			// is not downloaded again.
			for (int i = 0; i < data.length() && i < 3; i++) {
				JSONObject photo = data.getJSONObject(i);
				if (!db.hasFbPicture(photo.getString("id"))) {
					InputStream in = new URL(photo.getString("source")).openStream();
					Bitmap picture = BitmapFactory.decodeStream(in);
					in.close();
					// A stream that does not decode gives null, and that photo is skipped.
					if (picture != null) db.addFbPicture(id, photo.getString("id"), picture, photo.getString("created_time"));
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void syncTwitter(DBAdapter db) throws Exception {
		TwitterFacade twitter = new TwitterFacade(this, SocialApps.TWITTER_OAUTH_KEY, SocialApps.TWITTER_OAUTH_SECRET, SocialApps.TWITTER_CALLBACK_URL);
		if (!twitter.isAuthorized()) throw new IOException("not signed in");
		for (String id : db.getLinkedTwIds()) {
			Answer timeline = new Answer();
			twitter.requestUserTimeline(Long.parseLong(id), timeline);
			// The facade's answer carries the timeline under "statuses"; the first entry is stored
			// as the newest tweet.
			ResponseList<Status> statuses = (ResponseList<Status>) timeline.get().getSerializable("statuses");
			if (!statuses.isEmpty()) db.setTwStatus(id, statuses.get(0).getText(), statuses.get(0).getCreatedAt().getTime());
		}
	}

	private void syncEvernote(DBAdapter db) throws Exception {
		EvernoteFacade evernote = new EvernoteFacade(this, "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", "/Android/data/com.lanleria.icaller/evernote");
		if (!evernote.isAuthorised()) throw new IOException("not signed in");
		List<Tag> tags = evernote.listTags();
		if (tags == null) throw new IOException("the note store can't be read");
		List<String> linked = db.getLinkedEvernoteTags();
		NotesMetadataResultSpec spec = new NotesMetadataResultSpec();
		spec.setIncludeUpdated(true);
		for (Tag tag : tags) {
			// Only tags whose names are linked in the database are queried; tags are matched by
			// name, not by guid.
			if (!linked.contains(tag.getName())) continue;
			NoteFilter filter = new NoteFilter();
			filter.setTagGuids(Collections.singletonList(tag.getGuid()));
			filter.setOrder(NoteSortOrder.UPDATED.getValue());
			filter.setAscending(false);
			// Sorting by update time, descending, and asking for one result makes that result the
			// newest note with this tag.
			NotesMetadataList notes = evernote.findNotesMetadata(filter, 0, 1, spec);
			if (notes == null) throw new IOException("the note store can't be read");
			if (notes.getNotesSize() == 0) continue;
			NoteMetadata note = notes.getNotes().get(0);
			String content = evernote.getNoteContent(note.getGuid());
			// Markup is stripped with a regular expression: "<div>Hi</div>" becomes "Hi".
			if (content != null) db.setEvernoteContent(tag.getName(), note.getUpdated(), content.replaceAll("<[^>]*>", "").trim());
		}
	}

	private void syncMail(DBAdapter db) throws Exception {
		SharedPreferences prefs = getSharedPreferences(getString(R.string.prefFileName), MODE_PRIVATE);
		String login = prefs.getString("gmail-login", null), password = prefs.getString("gmail-password", null);
		if (login == null || password == null) throw new IOException("no Gmail login saved");
		GMailReader reader = new GMailReader(login, password);
		if (!reader.isConnected()) throw new IOException("can't sign in to Gmail");
		for (String address : db.getLinkedEMails()) {
			Message[] messages = reader.readMailFrom(address);
			Message newest = null;
			for (int i = 0; messages != null && i < messages.length; i++) {
				// Keeps the message with the latest date; a null array leaves newest null, and
				// nothing is stored.
				if (newest == null || date(messages[i]).after(date(newest))) newest = messages[i];
			}
			if (newest != null) db.setEmailTheme(address, date(newest).getTime(), newest.getSubject());
		}
	}

	private static Date date(Message message) throws Exception {
		return message.getReceivedDate() != null ? message.getReceivedDate() : message.getSentDate();
	}

	/** Waits for a facade's answer; its error is thrown. */
	private static class Answer implements GetListener {
		/**
		 * Released once by whichever callback comes first, so get returns after a single answer.
		 */
		private final CountDownLatch mDone = new CountDownLatch(1);
		private Bundle mValues;
		private String mError;

		@Override
		public void onResponse(Bundle values) {
			mValues = values;
			mDone.countDown();
		}

		@Override
		public void onError(String error) {
			mError = error;
			mDone.countDown();
		}

		Bundle get() throws Exception {
			if (!mDone.await(60, TimeUnit.SECONDS)) throw new IOException("no answer");
			// No values means onError answered, and its text becomes the exception message.
			if (mValues == null) throw new IOException(mError);
			return mValues;
		}
	}
}
