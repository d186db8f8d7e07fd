/*
 * Shows the user's Facebook friends and links each one to a phone contact. After authorization,
 * which is requested first when needed, the friend list is fetched, parsed from JSON into
 * ContactEntry rows of type "facebook", and handed to the adapter while a spinner is showing.
 * Tapping a friend stores its id in mLastClickedFbId and starts a contact picker for a result, and
 * onActivityResult saves the link from that id to the returned contact. Row titles show the linked
 * contact's name, captions show the friend's name, and a long press removes the link.
 */
package com.lanleria.fullcallersinfo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.lanleria.fullcallersinfo.ContactEntry;
import com.lanleria.fullcallersinfo.ContactLookup;
import com.lanleria.fullcallersinfo.DBAdapter;
import com.lanleria.social.AuthListener;
import com.lanleria.social.GetListener;
import com.lanleria.social.facebook.FacebookFacade;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkFacebookFriendsActivity extends ContactsViewActivity {

	
	private ProgressDialog mSpinner;
	private FacebookFacade mFacebook;
	private JSONArray mArray;
	private String mLastClickedFbId = null;
	private static String TAG = "FACEBOOKFRIENDS";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSpinner = new ProgressDialog(this);
		mSpinner.setMessage("Loading friend list...");
		// Cancelling the spinner finishes the activity, and onError cancels it, so a failed load
		// also closes the screen.
		mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		mFacebook = new FacebookFacade(this, "YOUR_FACEBOOK_APP_ID");
		if (mFacebook.isAuthorized()) {
			mSpinner.show();
			onAuthorize();
		}
		else {
			mFacebook.authorize(this, new AuthListener () {
				@Override
				public void onAuthSucceed() {
					mSpinner.show();
					onAuthorize();
				}
				
				@Override
				public void onAuthFail(String error) {
					finish();
					mSpinner.dismiss();
					
				}
			});
		}
		
		// The adapter starts with no contacts; the friend list is supplied later through
		// setContactAdapterContacts once the request answers.
		setContactAdapter(new ContactAdapter(this));
	}
	private void onAuthorize() {
		mFacebook.requestFriendList(new GetListener() {				
			@Override
			public void onResponse(final Bundle values) {
				try {
					// The bundle holds a JSON string under "friends" whose "data" array lists
					// objects with "id" and "name"; for example {"data":[{"id":"1","name":"A"}]}
					// yields one entry with id "1".
					JSONObject o = Util.parseJson(values.getString("friends"));
					mArray = o.getJSONArray("data");
					
					final ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>() ;
					for (int i = 0; i < mArray.length(); ++i) {
						String id = mArray.getJSONObject(i).getString("id");
						String name = mArray.getJSONObject(i).getString("name");
						contacts.add(new ContactEntry(id, "facebook", name));
					}
					setContactAdapterContacts(contacts);
					
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());					
					// A parse failure shows the message in a toast and cancels the spinner, which
					// finishes the activity; the dismiss below still runs afterwards.
					onError(e.getMessage());
				} catch (FacebookError e) {
					Log.e(TAG, e.getMessage());
					onError(e.getMessage());
				}

				// Posted to the UI thread after both success and failure.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mSpinner.dismiss();
					}
				});
			}

			@Override
			public void onError(final String error) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(LinkFacebookFriendsActivity.this, error, Toast.LENGTH_LONG).show();
						mSpinner.cancel();
					}
				});
			}
		});
	}

	@Override
	public void onActivityResult (int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		
		// Acts only on picker results with RESULT_OK; the link is stored only when both extras are
		// present and a friend was tapped, and the list is redrawn in every such case.
		if (reqCode == REQCODE_PHONE_NUMBER && resultCode == RESULT_OK) {
			
			String contactId = data.getExtras().getString("contactId");
			String contactType = data.getExtras().getString("contactType");

			if (contactId != null && contactType != null) {
				if (mLastClickedFbId != null) {
					DBAdapter db = new DBAdapter(this);
					db.Open();
					db.addFbContactLink(contactId, contactType, mLastClickedFbId);
					db.Close();
				}
			}

			mListView.invalidateViews();
		}
	}
	
	
	@Override
	protected String getContactTitle(ContactEntry contactEntry) {		
		String contact = null;
		DBAdapter db = new DBAdapter(this);
		db.Open();
		contact = db.getLinkedContactByFacebook(contactEntry.mId);
		db.Close();
		
		if (contact != null) {
			// The stored link has the form "type:id" and is split at the first colon, so
			// "phone:42" gives type "phone" and id "42"; with no link the title is null.
			String type = contact.substring(0, contact.indexOf(":"));
			String id = contact.substring(contact.indexOf(":") + 1);
			ContactEntry linked = ContactLookup.lookupByTypeId(this, type, id);
			contact = linked.mName;
		}
		
		return contact;
	}
	
	protected String getContactCaption(ContactEntry contactEntry) {
		return contactEntry.mName;
	}
	
	/**
	 * The same code is used when starting the picker and when checking its result.
	 */
	protected static final int REQCODE_PHONE_NUMBER = 64;
	
	protected void onContactSelected(ContactEntry e) {
		Intent i = new Intent("lanleria.emotions.SELECTPHONE");
		// The friend id is kept in a field because the chosen contact arrives later in
		// onActivityResult, which then pairs the two.
		mLastClickedFbId = e.mId;
		startActivityForResult(i, REQCODE_PHONE_NUMBER);
	}

	@Override
	protected void onContactLongClick(ContactEntry e) {
		DBAdapter db = new DBAdapter(this);
		db.Open();
		// The toast and redraw happen only when removeFbLink returns true; the database is closed
		// in both cases.
		if (db.removeFbLink(e.mId)) {
			Toast.makeText(this, "Link removed", Toast.LENGTH_SHORT).show();
			mListView.invalidateViews();
		}
		db.Close();		
	}
}
