/*
 * Lists the signed-in user's Twitter friends and lets each one be linked to a phone or SIM
 * contact. onCreate builds a TwitterFacade, and once authorization exists or succeeds, onAuthorize
 * fetches the friend list and gives it to the contact adapter as ContactEntry items of type
 * "twitter". Tapping a friend stores its id in mLastClickedTwId and opens a contact picker, and
 * onActivityResult then saves the link through DBAdapter. Each row's title comes from the stored
 * link through getContactTitle, and a long press removes the link.
 */
package com.lanleria.fullcallersinfo.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanleria.fullcallersinfo.ContactEntry;
import com.lanleria.fullcallersinfo.ContactLookup;
import com.lanleria.fullcallersinfo.DBAdapter;
import com.lanleria.fullcallersinfo.SocialApps;
import com.lanleria.social.AuthListener;
import com.lanleria.social.GetListener;
import com.lanleria.social.twitter.TwitterFacade;

import java.util.ArrayList;

import twitter4j.ResponseList;
import twitter4j.User;

public class LinkTwitterFriendsActivity extends
		ContactsViewActivity {

	TwitterFacade mTwitter;
	/**
	 * Twitter user id of the last tapped friend; it is set before the picker opens and read when
	 * its result comes back, and it stays null until a friend is tapped.
	 */
	String mLastClickedTwId = null;

	/**
	 * onActivityResult matches this request code to recognise the contact picker's result.
	 */
	protected static final int REQCODE_PHONE_NUMBER = 64;
	
	private ProgressDialog mSpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSpinner = new ProgressDialog(this);
		mSpinner.setMessage("Loading friend list...");
		// Cancelling the loading dialog while the friend list loads closes the activity.
		mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		mTwitter = new TwitterFacade(this,
				SocialApps.TWITTER_OAUTH_KEY,
				SocialApps.TWITTER_OAUTH_SECRET,
				SocialApps.TWITTER_CALLBACK_URL);
		// With a saved authorization the fetch starts at once; otherwise it starts only from
		// onAuthSucceed, and onAuthFail shows the error and closes the activity.
		if (mTwitter.isAuthorized()) {
			mSpinner.show();
			onAuthorize();
		} else
		{
			mTwitter.authorize(new AuthListener() {
				@Override
				public void onAuthSucceed() {
					mSpinner.show();
					onAuthorize();
				}
	
				@Override
				public void onAuthFail(String error) {
					Toast.makeText(LinkTwitterFriendsActivity.this, error, Toast.LENGTH_LONG).show();
					finish();
					mSpinner.dismiss();
				}
			});
		}
		
		// The adapter starts with no contacts; the friend-list callback fills it later.
		setContactAdapter(new ContactAdapter(this));
	}
	
	private void onAuthorize()
	{
		mTwitter.requestFriendList(new GetListener() {
			public void onResponse(Bundle values) {
				// The response Bundle carries the twitter4j friends list under the key "friends".
				ResponseList<User> users = (ResponseList<User>) values.getSerializable("friends");

				ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();
				for (int i=0;i<users.size();i++)
				{
					// The numeric user id becomes the string id, so id 12345 gives "12345"; that
					// string is the key used later to look up and remove links.
					contacts.add(new ContactEntry("" + users.get(i).getId(), "twitter", users.get(i).getScreenName()));
				}
				setContactAdapterContacts(contacts);
				runOnUiThread(new Runnable(){
					public void run() {
						mSpinner.dismiss();
					}});
			}
	
			public void onError(final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						String msg = error;
						// A null error message is replaced by a fixed hint about the internet
						// connection before the toast is shown.
						if (msg == null)
						{
							msg = "Enshure the phone connected to Internet";
						}
						Toast.makeText(LinkTwitterFriendsActivity.this, msg, Toast.LENGTH_LONG).show();
						finish();
					}});
				mSpinner.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (REQCODE_PHONE_NUMBER):
			if (resultCode == Activity.RESULT_OK) {
				
				String contactId = data.getExtras().getString("contactId");
				String contactType = data.getExtras().getString("contactType");
				
				// A link is written only when the picker returned both an id and a type and a
				// friend tap was recorded.
				if (contactId != null && contactType != null && mLastClickedTwId != null)
				{
					DBAdapter db = new DBAdapter(this);
					db.Open();
					db.addTwContactLink(contactId, contactType, mLastClickedTwId);
					db.Close();
				}
								
				// Redrawing the rows runs getContactTitle again, so the name of the newly linked
				// contact appears.
				mListView.invalidateViews();
			}
			break;
		}
	}
	
	@Override
	protected String getContactCaption(ContactEntry contactEntry) {
		return contactEntry.mName;
	}
	
	@Override
	protected String getContactTitle(ContactEntry contactEntry) {
		DBAdapter db = new DBAdapter(this);
		db.Open();
		// The stored link has the form "type:id" and is split at the first colon, so "phone:42"
		// gives type "phone" and id "42", which ContactLookup resolves to a contact.
		String contact = db.getLinkedContactByTwitter(contactEntry.mId);
		db.Close();
		
		if (contact != null)
		{
			String type = contact.substring(0, contact.indexOf(":"));
			String id = contact.substring(contact.indexOf(":") + 1);
			
			ContactEntry linked = ContactLookup.lookupByTypeId(this, type, id);
			
			// When the lookup finds no name, null is returned and the row has no title.
			if (linked.mName != null)
				contact = linked.mName;
			else
				contact = null;
		}
		
		return contact;
	}

	@Override
	protected void onContactSelected(ContactEntry e) {
		// Opens the contact picker by its intent action; the result comes back to onActivityResult
		// under REQCODE_PHONE_NUMBER.
		Intent i = new Intent("lanleria.emotions.SELECTPHONE");
		mLastClickedTwId = e.mId;
		startActivityForResult(i, REQCODE_PHONE_NUMBER);
	}

	@Override
	protected void onContactLongClick(ContactEntry e) {
		DBAdapter db = new DBAdapter(this);
		db.Open();
		// The toast and the redraw happen only when removeTwLink reports that a link was removed.
		if (db.removeTwLink(e.mId))
		{
			Toast.makeText(this, "Link removed", Toast.LENGTH_SHORT).show();
			mListView.invalidateViews();
		}
		
		db.Close();
	}
}
