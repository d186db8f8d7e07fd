/*
 * Shows a fixed layout and, on first launch, asks once whether to import recent call history. A
 * yes leads to a confirmation dialog whose Start button runs LoadingCallsProcess; its background
 * step callsLoading copies call-log rows and inbox and sent SMS into one CallRegFunc. A dialog
 * then reports success or the error text. The context field, set to the activity in onCreate, is
 * the shared handle for resolvers, preferences, dialogs and intents in every method.
 * getLastMessageOfContact reads the first row of the Gmail messages provider for the first Google
 * account into a gMailMessage holder.
 */
package com.lanleria.fullcallersinfo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanleria.fullcallersinfo.ui.ThemesChooserActivity;

import java.util.Date;

public class ConfigurationActivityOld extends Activity {
	public EditText edit;
	/**
	 * Set to this in onCreate. Every method below reaches resolvers, preferences and dialogs
	 * through it, so none of them works before onCreate has run.
	 */
	Context context;
	Button changeTheme;
	String[] themesFree = {"Standart", "Theme1", "Theme2"};
	String[] themesPro = {"Theme3", "Theme4"};
	ProgressBar progress;
	ProgressBar progress2;
	TextView text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ONCLICK THEME","STARTING");
		
		setContentView(R.layout.configuration);
		
		context = this;
		// Reads the same named preferences file as the rest of the app, where the first-run flag
		// is kept.
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.prefFileName), Context.MODE_PRIVATE);
		
		Log.i("CONFIG", "" + settings.getBoolean("firstTimeForLoad", true));
		// The flag defaults to true and is cleared right after show() returns, so the prompt
		// appears at most once whichever button is chosen.
		if (settings.getBoolean("firstTimeForLoad", true)){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Do you wanna make loading of recent calls?");
			builder.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   try {
						// The View is a throwaway that loadCallLogs never reads. The try/catch
						// exists only because loadCallLogs declares InterruptedException.
						loadCallLogs(new View(context));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		           }
			});
			builder.setNegativeButton("No, thx", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
			});
			AlertDialog ad = builder.create();
			ad.show();
			
			// This local editor shadows the edit field within this block.
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean("firstTimeForLoad", false);
			edit.commit();
		}
	}

	/**
	 * Public with a single View parameter, the form a layout onClick attribute calls.
	 */
	public void changeTheme(View view) {
        Intent themeChooserIntent = new Intent(this, ThemesChooserActivity.class);
        Log.i("ONCLICK THEME","STARTING");
        startActivity(themeChooserIntent);
	}
	
	/**
	 * Loads calls, inbox SMS and sent SMS into one CallRegFunc on the worker thread. Needs
	 * progress to have been assigned by loadCallLogs first. Returns the error that stopped the
	 * load, or null when it completed.
	 */
	public String callsLoading()
	{
		// declare the columns we want from the call log
		String[] DETAILS_PROJECTION = new String[] { CallLog.Calls._ID,
		    CallLog.Calls.NUMBER,
		    CallLog.Calls.DATE,
		    CallLog.Calls.CACHED_NAME,
		    CallLog.Calls.TYPE };
	
		// Kept outside the try so the finally block can close its adapter.
		CallRegFunc rf = null;
		ContentResolver cr = context.getContentResolver();
			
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
			rf = new CallRegFunc(context);
			// iterate over the call log entries by call type
			if (callLogCursor != null) {
			    // moveToNext begins before the first row, so an empty log never enters the loop.
			    while(callLogCursor.moveToNext()) {
			    	// Each type puts the date in a different slot of loadData, and any other type is
			    	// skipped.
			    	if (callLogCursor.getInt(idType) == CallLog.Calls.INCOMING_TYPE)
			    	{
				    	// With DATE 1000, an incoming row passes new Date(1000) as the fourth
				    	// loadData argument. Outgoing uses the third, and missed passes the long
				    	// 1000 as the fifth.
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
			
			// moveToLast is false for an empty inbox, skipping the do-while. Otherwise rows are
			// visited last to first.
			if (smsCursor.moveToLast())
			{
				do {
			    	// Inbox rows fill the date and body slots, sixth and seventh, of loadData.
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
				    	// Sent rows use newEntry with a leading 1 rather than loadData.
				    	rf.newEntry(1, smsOutCursor.getString(idOutAddress), new Date(smsOutCursor.getLong(idOutSMSDate)), smsOutCursor.getString(idOutSMSBody));
					} while(smsOutCursor.moveToPrevious());
				
			}

		}		
		catch(Exception e)
		{
			e.printStackTrace();
			// The exception's toString becomes the text in the "Loading failed" title.
			return e.toString();
		}		
		finally
		{
			// Executes on success and after the catch's return alike, closing whichever cursors
			// were opened.
			if (callLogCursor != null) {
				callLogCursor.close();
				
			}
			
			if (smsCursor != null) {
				smsCursor.close();
			}
			if (smsOutCursor != null) {
				smsOutCursor.close();
			}
			// Closes the CallRegFunc adapter only while its database reports itself open.
			if (rf.dbAdapter.db.isOpen())
			{
				rf.dbAdapter.Close();
			}

			
		}
		return null;
	}
	
	/**
	 * Callers must handle InterruptedException because of this declaration, even though the body
	 * shows a dialog and returns.
	 */
	public void loadCallLogs(View view) throws InterruptedException{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Application are loading recent calls information!");
				text = new TextView(this);
				progress = new ProgressBar(context);
				text.setText("loading");
				builder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
					@Override
			           public void onClick(DialogInterface dialog, int id) {
						   // A fresh task for each press, because one AsyncTask instance runs only
						   // once.
						   new LoadingCallsProcess().execute("");   	        	   
		           }
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		           }
				});
				builder.setView(text);
				AlertDialog ad = builder.create();
				ad.show();
	}
	
	public void addSmsShablon(View view) {
		// The context field is this activity, so the Pro check and the navigation both run against
		// it.
		if (VersionAnalyzer.isProVersion(context)){
			Intent nextActivity = new Intent(context, SmsShablonsManagerActivity.class);
	    	context.startActivity(nextActivity);
    	}
		else
		{
			Toast.makeText(context, "Available only in Pro version!", Toast.LENGTH_SHORT).show();
		}
	}
	
	public class LoadingCallsProcess extends AsyncTask<String, Void, String> {
		ProgressDialog process;
		
		@Override
		protected void onPostExecute(String result) {
			process.dismiss();		
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// result is null on success and otherwise holds the error text added to the title.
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
			// Shown on the UI thread before doInBackground starts, and dismissed in onPostExecute.
			process = ProgressDialog.show(context, "Loading...", "It can take some time. Please, wait! Be patient.");
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread and hands callsLoading's result straight to onPostExecute.
			return callsLoading();
		}
		
	}
	
	/**
	 * Gives the contact's first email, "" if none exists, or null if the lookup throws.
	 */
	private String getContactEmail(long contactId) {
	    Cursor cursor = null;
	    String result = "";
	    
	    String[] projection = new String[] {
	        ContactsContract.CommonDataKinds.Email.DATA
	    };
	    
	    try{
		    Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		    
		    cursor = context.getContentResolver().query(uri,
		            projection,
		            ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
		            new String[] {String.valueOf(contactId)}, null);
		    
		    int emailidx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
		    // Only the first row is kept when a contact has more than one address.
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
	

	
	/**
	 * The order matters because rows are read by position: index 3 is subject, 5 is fromAddress,
	 * 11 is dateReceivedMs and 12 is body.
	 */
	private static String[] MESSAGE_PROJECTION = {
		"_id",
		"messageId",
		"conversation",
		"subject",
		"snippet",
		"fromAddress",
		"toAddresses",
		"ccAddresses",
		"bccAddresses",
		"replyToAddresses",
		"dateSentMs",
		"dateReceivedMs",
		"body",
	};
	

	/**
	 * Returns null when the provider is absent or anything throws, a holder filled with "none" and
	 * a zero date when there are no rows, and otherwise the first row's fields.
	 */
	private gMailMessage getLastMessageOfContact(String contactPhone)
	{
		Cursor cursor = null;
		gMailMessage currentMessage = new gMailMessage();

		try{
			Log.i("GMAIL", "START");

			// With no Google account, accounts[0] throws and the catch below returns null.
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		    Log.i("GMAIL", accounts[0].name != null ? accounts[0].name : "none");
			// Gmail's messages provider is there only when the Gmail app that serves it is installed.
			boolean exists = context.getPackageManager().resolveContentProvider("gmail-ls", 0) != null;

		    Log.e("GMAIL", exists ? "YES" : "NO");
		    Log.e("GMAIL", "EXIST?");
		    if (exists)
		    {
			    Log.e("GMAIL", "EXIST!!!");
			    
			    Uri contentUri = Uri.parse("content://gmail-ls/messages/" + accounts[0].name + "/");
			    Log.i("GMAIL", contentUri.toString());

			    cursor = context.getContentResolver().query(contentUri, MESSAGE_PROJECTION, null, null, null);
			    if (cursor.moveToFirst()) {
			    	Log.i("GMAIL", "CURSOR_MOVE TO FIRST OK");
				    currentMessage.contactAddress = cursor.getString(5);
				    currentMessage.theme = cursor.getString(3);
				     
				    // Column 11 is read as milliseconds and wrapped in a Date.
				    currentMessage.date = new Date(cursor.getLong(11));

				    currentMessage.body = cursor.getString(12);
			    }  
			    else
			    {
			    	Log.e("GMAIL", "NOT EXIST");
					currentMessage.contactAddress = "none";
					currentMessage.theme = "none";
					// new Date(0) is the epoch, used as the placeholder date for an empty result.
					currentMessage.date = new Date(0);
					currentMessage.body = "none";
	
			    }
			    
			    if (cursor != null)
			    {
			    	cursor.close();
			    }
		    }
		    else
		    {
		    	// null here tells a missing provider apart from an empty mailbox, which returns
		    	// the "none" holder.
		    	currentMessage = null;
		    }
		}
		catch(Exception ex){
			if (cursor != null)
			{
				cursor.close();
			}
			Log.e("GET_GMAIL MESSAGES", ex.getMessage());
			currentMessage = null;
		}
		return currentMessage;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * An inner holder whose public fields are filled directly by getLastMessageOfContact.
	 */
	private class gMailMessage
	{
		public String theme;
		public String contactAddress;
		public String body;
		public Date date;
	}


}
