/*
 * Builds a settings screen from an XML preference resource kept in the app's named preferences
 * file, and points several entries at other screens through intents. Importing history takes two
 * steps. loadCallLogs shows a confirmation dialog and creates the progress bar. Its Start button
 * then launches LoadingCallsProcess, whose worker thread calls callsLoading to feed call-log rows
 * and inbox and sent SMS into one CallRegFunc. The returned string picks a completion or failure
 * dialog back on the UI thread. On first launch the screen offers this import once, and onResume
 * refreshes the sync-interval title each time the screen comes back.
 */
package com.lanleria.fullcallersinfo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleria.android.common.wizard.WizardActivity;
import com.lanleria.fullcallersinfo.ui.EvernoteLinksActivity;
import com.lanleria.fullcallersinfo.ui.ThemesChooserActivity;

import java.util.Date;

public class ConfigurationActivity extends PreferenceActivity{
	public EditText edit;
	ProgressBar progress;
	ProgressBar progress2;
	/**
	 * Replaced by a new TextView on every loadCallLogs call and used as the body of that
	 * confirmation dialog.
	 */
	TextView text;
	
	public static final String MUTE_BY_SHAKE = "muteByShake";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("ONCLICK THEME","STARTING");
		// The check boxes are stored with the app settings, where the call screen reads them.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.prefFileName));
		addPreferencesFromResource(R.xml.settings);
		
		// Entries given an intent open their target when tapped, with no click listener. An action
		// string like this one is resolved by the system from manifest intent filters.
		Preference pref = findPreference("configureIC");
		pref.setIntent(new Intent("com.lanleria.fullcallersinfo.CONFIGUREIC"));
		
		Preference loadingPref = findPreference("loading");
		// Returning true marks the click as handled. Passing null is harmless because loadCallLogs
		// never reads its View argument.
		loadingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				loadCallLogs(null);
				return true;
			}
		});
		
		Preference manageSmsPref = findPreference("manageSms");
		manageSmsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// addSmsShablon also ignores its View, so null is enough here.
				addSmsShablon(null);
				return true;
			}
		});
		
		// Uses the same file name given to the preference manager above, so the first-run flag
		// sits beside the screen's own settings.
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefFileName), MODE_PRIVATE);

		// The default is true, so a fresh install sees the prompt. show() does not block, and the
		// flag is cleared just after it whichever button is pressed, so the prompt appears at most
		// once even if dismissed.
		if (settings.getBoolean("firstTimeForLoad", true)){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.initialLoadTitle));
			builder.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   	   // "Yes!" only opens the loading confirmation; the import itself starts
		        	   	   // from that dialog's Start button.
		        	   	   loadCallLogs(null);
		           }
			});
			builder.setNegativeButton("No, thx", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
			});
			AlertDialog ad = builder.create();
			ad.show();
			
			// This local editor shadows the edit field for the rest of the block.
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("firstTimeForLoad", false);
			// commit writes synchronously, so the flag is on disk before onCreate returns.
			edit.commit();
		}		
		
		Preference syncIntervalPref= findPreference("syncInterval");
		syncIntervalPref.setIntent(new Intent("com.lanleria.icaller.SELECTSYNCINTERVAL"));
		
		Preference fbLinksPref= findPreference("editFbLinks");
		fbLinksPref.setIntent(new Intent("com.lanleria.social.LINKFBFRIENDS"));
		
		Preference twLinksPref= findPreference("editTwLinks");
		twLinksPref.setIntent(new Intent("com.lanleria.social.LINKTWFRIENDS"));
		
		Preference evernoteLinksPref= findPreference("editEvernoteLinks");
		// An explicit class intent, unlike the action-string intents around it, so this entry
		// depends on no intent filter.
		evernoteLinksPref.setIntent(new Intent(this, EvernoteLinksActivity.class));
		
		Preference gmailLinksPref= findPreference("editGmailLinks");
		gmailLinksPref.setIntent(new Intent("com.lanleria.social.GMAILSETTINGS"));
		WizardActivity.runFromXML(this, R.xml.wizard);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences settings = getSharedPreferences(getString(R.string.prefFileName), MODE_PRIVATE);
		
		Preference syncIntervalPref= findPreference("syncInterval");		
		// Refreshed here rather than in onCreate because the interval is picked in another
		// activity, and this runs again on return. -1 is passed when no interval has been saved
		// yet.
		syncIntervalPref.setTitle(SyncIntervalActivity.getIntervalTitleByTime(this, settings.getLong("syncInterval", -1)));
	}

	/**
	 * The public void (View) shape is what a layout's android:onClick attribute needs.
	 */
	public void changeTheme(View view) {
        Intent themeChooserIntent = new Intent(this, ThemesChooserActivity.class);
        Log.i("ONCLICK THEME","STARTING");
        startActivity(themeChooserIntent);
	}
	
	/**
	 * Loads incoming, outgoing and missed calls, then inbox and sent SMS, into one CallRegFunc.
	 * Runs on the LoadingCallsProcess worker thread and needs progress to have been assigned by
	 * loadCallLogs first. Returns the error that stopped the load, or null when it completed.
	 */
	public String callsLoading()
	{
		// declare the columns we want from the call log
		String[] DETAILS_PROJECTION = new String[] { CallLog.Calls._ID,
		    CallLog.Calls.NUMBER,
		    CallLog.Calls.DATE,
		    CallLog.Calls.CACHED_NAME,
		    CallLog.Calls.TYPE };
	
		// Declared outside the try so the finally block can reach its database adapter.
		CallRegFunc rf = null;
		ContentResolver cr = getContentResolver();
			
		// query the call log, sorted by number
		Cursor callLogCursor = cr.query(
		    android.provider.CallLog.Calls.CONTENT_URI, DETAILS_PROJECTION,
		    null, null, android.provider.CallLog.Calls.NUMBER + " DESC");
		Cursor smsCursor = null;
		Cursor smsOutCursor = null;
		
		
		// declare indices for the properties in our projection.
		@SuppressWarnings("unused")
		int idIndex = callLogCursor.getColumnIndex(CallLog.Calls._ID);
		int idDate = callLogCursor.getColumnIndex(CallLog.Calls.DATE);
		int idNumber = callLogCursor.getColumnIndex(CallLog.Calls.NUMBER);
		int idType = callLogCursor.getColumnIndex(CallLog.Calls.TYPE);
		@SuppressWarnings("unused")
		int idName = callLogCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		
		progress.setMax(1000);
		
		try{
			rf = new CallRegFunc(this);
			// iterate over the call log entries by call type
			if (callLogCursor != null) {
			    // The cursor starts before the first row, so an empty call log skips the loop
			    // entirely.
			    while(callLogCursor.moveToNext()) {
			    	// Each type puts the date in a different argument slot of loadData, and any
			    	// other type is skipped.
			    	if (callLogCursor.getInt(idType) == CallLog.Calls.INCOMING_TYPE)
			    	{
				    	// For an incoming row whose DATE is 1000, loadData gets new Date(1000) as
				    	// its fourth argument. An outgoing row puts it in the third, and a missed
				    	// row passes the raw long 1000 in the fifth.
				    	rf.loadData(callLogCursor.getString(idNumber), null, null, new Date(callLogCursor.getLong(idDate)), null, null, null,null,null,null);

			    	}
			    	else
			    	{
			    		if (callLogCursor.getInt(idType) == CallLog.Calls.OUTGOING_TYPE)
			    		{
			    			rf.loadData(callLogCursor.getString(idNumber), null, new Date(callLogCursor.getLong(idDate)), null, null, null, null, null, null, null);

			    		}
			    		else
			    		{
			    			if (callLogCursor.getInt(idType) == CallLog.Calls.MISSED_TYPE)
			    			{
						    	rf.loadData(callLogCursor.getString(idNumber), null, null, null, callLogCursor.getLong(idDate), null, null, null, null, null);
			    			}			    			
			    		}
			    	}
		    }
			}
			String AUTHORITY = "sms";
			Uri DATA_URI = Uri.parse("content://"+AUTHORITY+"/inbox");
		    smsCursor = cr.query(DATA_URI, null,
				    null, null, null);

			// declare indices for the properties in our projection.
			int idAddress = smsCursor.getColumnIndex("address");
			int idSMSDate = smsCursor.getColumnIndex("date");
			int idSMSBody = smsCursor.getColumnIndex("body");
			
			// Walks from the last row back to the first. On an empty inbox moveToLast is false, so
			// the do-while body never runs.
			if (smsCursor.moveToLast())
			{
				do {
			    	// Inbox messages fill the sixth (date) and seventh (body) slots of loadData.
			    	rf.loadData(smsCursor.getString(idAddress), null, null, null, null, new Date(smsCursor.getLong(idSMSDate)), smsCursor.getString(idSMSBody), null,null,null);
				} while(smsCursor.moveToPrevious());
			}
			
			Log.i("SMS_OUT","Start1");
			
			// Загрузить отправленные СМС
			Uri uri = Uri.parse("content://sms/sent");
			
			smsOutCursor = cr.query(uri, null,
				    null, null, null);

			// declare indices for the properties in our projection.
			int idOutAddress = smsOutCursor.getColumnIndex("address");
			int idOutSMSDate = smsOutCursor.getColumnIndex("date");
			int idOutSMSBody = smsOutCursor.getColumnIndex("body");

			if (smsOutCursor.moveToLast())
			{
				Log.i("SMS_OUT","Start2");
			
				do {
				    	// Sent messages go through newEntry with a leading 1 instead of through
				    	// loadData.
				    	rf.newEntry(1, smsOutCursor.getString(idOutAddress), new Date(smsOutCursor.getLong(idOutSMSDate)), smsOutCursor.getString(idOutSMSBody));
					} while(smsOutCursor.moveToPrevious());
				
			}

		}		
		catch(Exception e)
		{
			e.printStackTrace();
			// toString carries the exception class and message, and onPostExecute shows it in the
			// failure title.
			return e.toString();
		}		
		finally
		{
			// Runs after a normal finish and also after the catch has returned, so the cursors are
			// closed on both paths.
			if (callLogCursor != null) {
				callLogCursor.close();
				
			}
			
			if (smsCursor != null) {
				smsCursor.close();
			}
			if (smsOutCursor != null) {
				smsOutCursor.close();
			}
			// The adapter that CallRegFunc holds is closed only while its database is still open.
			if (rf.dbAdapter.db.isOpen())
			{
				rf.dbAdapter.Close();
			}

			
		}
		// null is the success signal that onPostExecute checks.
		return null;
	}
	
	public void loadCallLogs(View view){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.loadCallTitle);
				text = new TextView(this);
				progress = new ProgressBar(this);
				text.setText(R.string.loadCallMessage);
				builder.setPositiveButton(R.string.dialogStart, new DialogInterface.OnClickListener() {
					@Override
			           public void onClick(DialogInterface dialog, int id) {
						   // Each click makes a new task, since an AsyncTask instance can be
						   // executed only once. The "" argument is never read by doInBackground.
						   new LoadingCallsProcess().execute("");   	        	   
		           }
				});
				// Both buttons dismiss the dialog on their own, so Cancel needs no body.
				builder.setNegativeButton(R.string.dialogCancel, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
				});
				builder.setView(text);
				AlertDialog ad = builder.create();
				ad.show();
			
				
	}
	
	public void addSmsShablon(View view) {
		// Non-Pro users get a short toast instead of the template manager.
		if (VersionAnalyzer.isProVersion(this)){
			Intent nextActivity = new Intent(this, SmsShablonsManagerActivity.class);
	    	startActivity(nextActivity);
    	}
		else
		{
			Toast.makeText(this, "Available only in Pro version!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the progress
	 * dialog is shown before the load and dismissed after it. The result is the load's error, or
	 * null when it completed.
	 */
	public class LoadingCallsProcess extends AsyncTask<String, Void, String> {
		/**
		 * Assigned in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		ProgressDialog process;
		
		@Override
		protected void onPostExecute(String result) {
			process.dismiss();		
			AlertDialog.Builder builder = new AlertDialog.Builder(ConfigurationActivity.this);
			// A null result gives "Loading completed"; any other value is appended to "Loading
			// failed: ".
			builder.setTitle(result == null ? "Loading completed" : "Loading failed: " + result);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog ad = builder.create();
			ad.show();
		}

		@Override
		protected void onPreExecute() {
			// The outer activity supplies the context because the task is an inner class of it.
			process = ProgressDialog.show(ConfigurationActivity.this, 
					ConfigurationActivity.this.getString(R.string.loadingTitle), 
					ConfigurationActivity.this.getString(R.string.loadingMessage)
					);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on the background thread, so callsLoading's work stays off the UI thread.
			return callsLoading();
		}
		
	}
	
	/**
	 * Returns the first email row for the contact, "" when the contact has none, and null when the
	 * query throws.
	 */
	private String getContactEmail(long contactId) {
	    Cursor cursor = null;
	    String result = "";
	    
	    String[] projection = new String[] {
	        ContactsContract.CommonDataKinds.Email.DATA
	    };
	    
	    try{
		    Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		    
		    // The id is bound through the ? placeholder rather than joined into the selection
		    // string.
		    cursor = getContentResolver().query(uri,
		            projection,
		            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
		            new String[] {String.valueOf(contactId)}, null);
		    
		    int emailidx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
		    // Only the first matching row is read when a contact has several addresses.
		    if (cursor.moveToFirst()) {
		        result = cursor.getString(emailidx);
		    }
		    
		    if (cursor != null)
		    {
		    	cursor.close();
		    }
	    }
	    catch(Exception e)
	    {
	    	if (cursor != null)
	    	{
	    		cursor.close();
	    	}
	    	Log.e("GET_EMAIL", e.getMessage());
	    	result = null;
	    }
	    return result;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	
}
