/*
 * Every read builds a fresh Thrift client over HTTP to the stored note store URL and passes the
 * stored token. Both values exist only after the sign-in activity has run, so isAuthorised and
 * authorize come before any read. Any failure is logged and turned into null, so callers must
 * check for null. Reads do network I/O on the calling thread, so they belong off the main thread.
 */
package com.lanleria.social.evernote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.Tag;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.THttpClient;
import com.evernote.thrift.transport.TTransportException;
import com.lanleria.social.R;

import java.util.List;

/**
 * Evernote for the app: signs in with Evernote's OAuth 1.0a in EvernoteSignInActivity, which
 * keeps the token and the account's note store URL in the app preferences, and reads the note
 * store through evernote-api's Thrift client. The host argument names where the caller keeps its
 * Evernote data; the service's address comes from the preference "evernote-server".
 */
public class EvernoteFacade {

	private static final String TAG = "EvernoteFacade";

	private final Context mContext;
	private final String mKey, mSecret;
	private final SharedPreferences mPrefs;

	public EvernoteFacade(Context context, String key, String secret, String host) {
		mContext = context;
		mKey = key;
		mSecret = secret;
		mPrefs = context.getSharedPreferences(context.getString(R.string.prefFileName), Context.MODE_PRIVATE);
	}

	public boolean isAuthorised() {
		// Only the token is checked; the sign-in activity writes the token and the note store URL
		// in a single commit, so either both are present or neither is.
		return mPrefs.contains("evernote-token");
	}

	/** Starts the sign-in screen; once it closes, the caller's onResume finds the facade authorised. */
	public void authorize() {
		// Key and secret travel as extras, and the activity reads them again each time it signs an
		// OAuth call.
		mContext.startActivity(new Intent(mContext, EvernoteSignInActivity.class)
				.putExtra(EvernoteSignInActivity.EXTRA_KEY, mKey).putExtra(EvernoteSignInActivity.EXTRA_SECRET, mSecret));
	}

	/** The account's tags, or null when the note store can't be read. */
	public List<Tag> listTags() {
		try {
			// Catching Exception turns transport errors and service errors alike into null.
			return noteStore().listTags(token());
		} catch (Exception e) {
			Log.e(TAG, "listTags: " + e);
			return null;
		}
	}

	/** The metadata of the notes that the filter finds, or null when the note store can't be read. */
	public NotesMetadataList findNotesMetadata(NoteFilter filter, int offset, int maxNotes, NotesMetadataResultSpec spec) {
		try {
			return noteStore().findNotesMetadata(token(), filter, offset, maxNotes, spec);
		} catch (Exception e) {
			Log.e(TAG, "findNotesMetadata: " + e);
			return null;
		}
	}

	/** The note's content (ENML), or null when the note store can't be read. */
	public String getNoteContent(String guid) {
		try {
			return noteStore().getNoteContent(token(), guid);
		} catch (Exception e) {
			Log.e(TAG, "getNoteContent: " + e);
			return null;
		}
	}

	private String token() {
		// Null when the account is not signed in.
		return mPrefs.getString("evernote-token", null);
	}

	/**
	 * Nothing is cached, so a token or URL written by a later sign-in is picked up by the next
	 * read.
	 */
	private NoteStore.Client noteStore() throws TTransportException {
		return new NoteStore.Client(new TBinaryProtocol(new THttpClient(mPrefs.getString("evernote-notestore", null))));
	}
}
