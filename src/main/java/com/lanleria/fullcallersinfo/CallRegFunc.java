/*
 * Gathers what is known about one phone number from the device contacts, the SIM phonebook, the
 * call log, sent SMS and the Gmail messages provider, and stores it through a DBAdapter row for
 * that number. It also fills a list of TextViews and an ImageView from that row. GetPersonInfo
 * sets the shared fields nameFromContacts and personId, which MakeData, GetDataFromBase and the
 * worker threads then read, so it must run before them. Each worker thread reads one column and
 * posts its text back to the main thread.
 */
package com.lanleria.fullcallersinfo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CallRegFunc {
	/**
	 * Holds "none" until a contacts or SIM lookup sets it. Neither lookup resets it before
	 * querying, so a lookup that finds nothing can leave an earlier caller's name here.
	 */
	public String nameFromContacts = "none";
	/**
	 * 0 means no device contact matched. Photo and email lookups run only when it is non-zero.
	 */
	public Long personId = 0L;
	public Bitmap personPhoto;
	public String phoneFromContacts;
	private List<Object> phoneData;
	private Map<String,Object> phoneMap;
	public DBAdapter dbAdapter;
	public Context context;
	
	/**
	 * An empty message from getLastMessageOfContact has "none" strings and date 0. A null message
	 * means the provider is absent or the query failed.
	 */
	private class gMailMessage{
		public String contactAddress;
		public String theme;
		public Date date;
		public String body;
		
	}
	/**
	 * getLastMessageOfContact reads columns by position in this array: subject 3, fromAddress 5,
	 * dateReceivedMs 11, body 12. Inserting or reordering entries shifts those indices.
	 */
	private static String[] MESSAGE_PROJECTION = new String[] {
	    "_id",
	    "messageId",
	    "conversation",
	    "subject",
	    "snippet",
	    "fromAddress","toAddresses","ccAddresses","bccAddresses","replyToAddresses",
	    "dateSentMs",
	    "dateReceivedMs",
	
	    "body"
	};
	
	/**
	 * Opens the database only when the adapter has none yet. Any failure is swallowed after
	 * closing an open handle, so the object can exist with no usable database.
	 */
	public CallRegFunc(Context con){
		try
		{
			context = con;
			dbAdapter = new DBAdapter(con);
		   if(dbAdapter.db == null)
		      dbAdapter.Open();
		}
		catch (Exception e)
		{
			
			if (dbAdapter.db != null)
				if (dbAdapter.db.isOpen())
					dbAdapter.Close();
			
		}
	}
	
	/**
	 * Needs cDataFields to hold at least as many views as DBAdapter.tableCalls has columns. Thread
	 * i pairs column i with view i, and a shorter list makes get(i) throw.
	 */
	public void GetDataFromBase(String phoneNumber,List<TextView> cDataFields,ImageView callerImage){
		FieldsThread[] threadArray;
		threadArray = new FieldsThread[DBAdapter.tableCalls.size()];
	    try
		{
		   // An already open database is closed and reopened, so each call starts from a fresh
		   // handle.
		   if(dbAdapter.db != null)
			 if(!dbAdapter.db.isOpen())
			   dbAdapter.Open();
			 else
			 {
			  dbAdapter.Close();
			  dbAdapter.Open();
			 }
		   else
		    dbAdapter.Open();
		}
		catch(Exception e)
		{
		   if (dbAdapter.db.isOpen())
		      dbAdapter.Close();
		   Log.e("DB",e.getMessage());
		}
		// Runs synchronously before any thread starts, because the thread for index 9 reads
		// nameFromContacts, which this call sets.
		GetPersonInfo(phoneNumber);
		for(int i = 0; i < threadArray.length; i++){
		  threadArray[i] = new FieldsThread(phoneNumber,DBAdapter.tableCalls.get(i),i,cDataFields.get(i));
		  threadArray[i].start();	
		}	
		
		// The photo is decoded and set on the calling thread, unlike the text fields.
		if(personId!=0L && personId!=null)
			callerImage.setImageBitmap(GetPersonPhoto(personId, callerImage));
	}
	
	/**
	 * Splits the time since date into days and h:m:s without zero padding. For example, a span of
	 * 93784 s gives seconds 4, then 1563 min, minutes 3, then 26 h, hours 2, days 1, producing "1
	 * day 2:3:4 hrs ago". With zero days the text starts with a space, as in " 2:3:4 hrs ago".
	 */
	public String ExtendDateByDuration(Date date){
    	StringBuilder resString = new StringBuilder();
    	Date dateNow = new Date();
    	long hours, minutes, days, seconds;
    	long secondsSpan = (dateNow.getTime() - date.getTime())/1000;
    	
    	if(secondsSpan >= 60)
    		seconds = secondsSpan % 60;
    	else
    		seconds = secondsSpan;
    	
    	secondsSpan /= 60;
    	
    	if(secondsSpan >= 60)    		  
    		minutes = secondsSpan % 60;
    	else
    		minutes = secondsSpan;
    	
    	secondsSpan /= 60;
    	
    	if(secondsSpan >= 24)
    		hours = secondsSpan % 24;
    	else
    		hours = secondsSpan;
    	
    		// Days always come from the total hour count, so 20 hours gives 0 days and the day
    		// text is skipped.
    		days = secondsSpan / 24;
    	
    	if(days > 0){
    		if(days == 1)
    			resString.append(String.valueOf(days) + " day");
    		else
    			resString.append(String.valueOf(days) + " days");
    	}
    	
    	resString.append(" " + hours);
    	resString.append(":" + minutes);
    	resString.append(":" + seconds + " hrs");
    	
    	resString.append(" ago");
    	return resString.toString();
	}
	
	public void InsertData(String phoneNumber, String name,Date lastOutgoing,Date lastIncome, Long lastMissed,Date lastSms,String lastSmsContent,Date lastEmail,String lastEmailTheme,String lastEmailContent){
		dbAdapter.Insert(phoneNumber, name, lastOutgoing, lastIncome, lastMissed, lastSms, lastSmsContent, lastEmail, lastEmailTheme, lastEmailContent);
	}
	
	public void UpdateData(String phoneNumber, String name,Date lastOutgoing,Date lastIncome, Long lastMissed,Date lastSms,String lastSmsContent,Date lastEmail,String lastEmailTheme,String lastEmailContent, String fbStatus, String twStatus){
		dbAdapter.UpdateByNumber(phoneNumber, name, lastOutgoing, lastIncome, lastMissed, lastSms, lastSmsContent, lastEmail, lastEmailTheme, lastEmailContent);
	}
	
	/**
	 * Takes the missed-call time from the call log and, when a Gmail message is found, the email
	 * date and body, rather than from the arguments. It also records a matching sent SMS through
	 * newEntry and then inserts or updates the caller row.
	 */
	public void MakeData(String phoneNumber, String name,Date lastOutgoing,Date lastIncome, Long lastMissed,Date lastSms,String lastSmsContent,Date lastEmail,String lastEmailTheme,String lastEmailContent, String fbStatus, String twStatus){
		String result;
		// GetPersonLastMissedCall returns 0 when there is no missed call. The next lines turn that
		// 0 into null, so the row stores null rather than 0.
		Long tmpLastMissed = GetPersonLastMissedCall(phoneNumber);
		if(tmpLastMissed == null) tmpLastMissed = 0L;
		Log.i("MISSED CALL", tmpLastMissed.toString()); 
		if(tmpLastMissed == 0L || tmpLastMissed == null) tmpLastMissed = null;
		if(tmpLastMissed != null)Log.i("MISSED CALL", tmpLastMissed.toString());
		boolean messageFound = false;
		gMailMessage lastMessage = new gMailMessage();
		// Sets personId, which gates the email lookup just below.
		GetPersonInfo(phoneNumber);
		if(personId!=0L && personId!=null){
			String gMail = getContactEmail(personId);
			if(gMail != null && gMail != ""){
				lastMessage = getLastMessageOfContact(gMail);
				if(lastMessage != null){
					 Log.i("GMAIL", lastMessage.toString());
					 Log.i("GMAIL", lastMessage.contactAddress);
					 if(lastMessage.body != "none" && lastMessage != null){
						 messageFound = true;
					 }
				}
			}
		}    		
		// Only the date and body are replaced. lastEmailTheme keeps the value passed in.
		if(messageFound){
			lastEmail = lastMessage.date;
			lastEmailContent = lastMessage.body;
		}
		if(tmpLastMissed != null)Log.i("MISSED CALL", tmpLastMissed.toString());
		ContentResolver cr = context.getContentResolver();
		
		 // No projection or sort order is given, so rows come in the provider's default order.
		 // Addresses must equal phoneNumber exactly, so a stored number in another format does not
		 // match.
		 Uri message = Uri.parse("content://sms/sent"); 
	        int addressId; 
	        int bodyId; 
	        int dateId; 
	        String address; 
	        Cursor cur = cr.query(message, null, null, null, null);
	        addressId = cur.getColumnIndex("address"); 
            dateId = cur.getColumnIndex("date"); 
            bodyId = cur.getColumnIndex("body");     
            // record the first sent SMS addressed to this number
            if(cur.moveToFirst()){ // an empty sent box has no first row
            address = cur.getString(addressId); 
            boolean tmp = false;
            if(phoneNumber.equals(address)){
           	 // Type 1 marks the entry as a sent SMS in newEntry.
           	 newEntry(1,cur.getString(addressId),(new Date(cur.getLong(dateId))),cur.getString(bodyId));
           	 tmp = true;
            }
            if(tmp == false){
            do{ 
                if(phoneNumber.equals(cur.getString(addressId))){
                	 newEntry(1,cur.getString(addressId),(new Date(cur.getLong(dateId))),cur.getString(bodyId));
                	 break;
                }
            }while(cur.moveToNext());
            }
            }
            cur.close();
		
		result = dbAdapter.SelectCurrentCallerInfo(phoneNumber); // newEntry may have inserted it above
		// A non-empty result means a row already exists for the number, so it is updated rather
		// than inserted again.
		if (result != "" && result != null)
			UpdateData(phoneNumber, name, lastOutgoing, lastIncome, tmpLastMissed, lastSms, lastSmsContent, lastEmail, lastEmailTheme, lastEmailContent, fbStatus, twStatus);
		else
			InsertData(phoneNumber, name, lastOutgoing, lastIncome, tmpLastMissed, lastSms, lastSmsContent, lastEmail, lastEmailTheme, lastEmailContent);
	}
	
	/**
	 * Does the same insert-or-update as MakeData but with no lookups, and passes empty strings for
	 * both status arguments.
	 */
	public void loadData(String phoneNumber, String name,Date lastOutgoing,Date lastIncome, Long lastMissed,Date lastSms,String lastSmsContent,Date lastEmail,String lastEmailTheme,String lastEmailContent){
		String result = dbAdapter.SelectCurrentCallerInfo(phoneNumber);
		if (result != "" && result != null)
			UpdateData(phoneNumber, name, lastOutgoing, lastIncome, lastMissed, lastSms, lastSmsContent, lastEmail, lastEmailTheme, lastEmailContent, "", "");
		else
			InsertData(phoneNumber, name, lastOutgoing, lastIncome, lastMissed, lastSms, lastSmsContent, lastEmail, lastEmailTheme, lastEmailContent);
	}
	
	/**
	 * Finds the contact whose phone data row equals phone exactly and takes its display_name and
	 * _id. When no phone row matches, or the contact row is missing, it falls back to the SIM
	 * phonebook. Exceptions are only logged, and the finally block closes both cursors on every
	 * path.
	 */
	public void GetPersonInfo(String phone){
		Cursor phones = null;
		Cursor contact = null;
		try {
			Uri uri = ContactsContract.Contacts.CONTENT_URI;
			
			
			//Создаем запрос на получение информации о нужном контакте
			String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID }; 

			
			ContentResolver cr = context.getContentResolver();
            // data1 holds the number as stored, so the match is exact text, not a normalized
            // number comparison.
            phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
					"data1=?"
					, new String[] { phone }, null);
            String ID = "contact_id";
            int indexid = phones.getColumnIndex(ID);
            Long personid = 0L;
            // Only the first matching phone row is used when several contacts share the number.
            if(phones!=null && phones.moveToFirst())
            	personid = phones.getLong(indexid);
            
            if(personid != 0L){
                 contact = cr.query(uri, null,
					ContactsContract.Contacts._ID + "=" + personid.toString(), null, null);
                String NAME = "display_name";
                int indexname = contact.getColumnIndex(NAME);
                String idt = "_id";
                int indexiidt = contact.getColumnIndex(idt);
				if (contact != null)
				{
					Log.i("INFO", "fetch");
					if (contact.moveToFirst())
					{
						this.nameFromContacts =contact.getString(indexname);
						this.personId = contact.getLong(indexiidt);
						Log.e("ID=",this.personId.toString());
						phones.close();
						contact.close();
					}
					else
					{
						Log.i("SIM", "go to SIMA");
						getContactFromSIM(phone);
					}
				}
				else
				{
					Log.i("SIM", "go to SIMA");
					getContactFromSIM(phone);
				}
				if (phones != null)
					phones.close();
				if (contact != null)
					contact.close();
            }
            else
            {
            	getContactFromSIM(phone);
            	if (phones != null)
                	phones.close();
                if (contact != null)
                      contact.close();
            }
		} catch (Exception e) {
			Log.e("DB",e.getMessage());
		}finally{
          if (phones != null)
        	phones.close();
          if (contact != null)
              contact.close();
		}
	}
	
	/**
	 * Starts with the app icon so a bitmap is returned even when no photo is loaded. For a contact
	 * with no photo the stream is null, the next log call throws, and the catch keeps the icon.
	 */
	public Bitmap GetPersonPhoto(long id, View view){
		Bitmap iconBitmap; 
		
		iconBitmap = BitmapFactory.decodeResource(view.getResources(), R.drawable.icon);
		try{
		Log.i("PHOTO","try");
		ContentResolver reslv = this.context.getContentResolver(); 
		Log.i("PHOTO","ContentResolver");
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		Log.i("PHOTO",Long.valueOf(id).toString());
		Log.i("PHOTO",contactUri.toString());
		 InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(reslv, contactUri);
		 Log.i("PHOTO",input.toString());
	    iconBitmap = BitmapFactory.decodeStream(input); 
	    input.close();
	    Log.i("PHOTO",iconBitmap.toString());
		}catch(Exception ex){
			Log.e("PHOTO",ex.getMessage());
		}
		return iconBitmap;
	}
	
	/**
	 * Returns the date in milliseconds of the newest missed call from this exact number, or 0 if
	 * none. Sorting by date descending makes the first row the newest.
	 */
	public long GetPersonLastMissedCall(String phone){
	     String [] LOG_PROJECTION = new String[] {CallLog.Calls._ID,CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME};

	     String tmpQ = "type= " + CallLog.Calls.MISSED_TYPE + " AND number=?"; 
	     ContentResolver resolver = context.getContentResolver();
		 Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, LOG_PROJECTION, tmpQ, new String[] { phone },"date DESC");
		 
	     int      dateCol = c.getColumnIndex(CallLog.Calls.DATE);
	     long result = 0;
	     if(c!=null)
	       {
	               if(c.moveToFirst())
	               { 
	                    result = c.getLong(dateCol);
	                    
	                    c.close();
	                    return result;
	               }
	       }
	     if (c != null)
	        c.close();
	     
	     return result;
	}
	
	/**
	 * Returns the contact's first email address, "" when it has none, or null when the query
	 * throws.
	 */
	private String getContactEmail(long contactId) { 
		Cursor emails = null; 
		String[] projection = new String[] {ContactsContract.CommonDataKinds.Email.DATA}; 
		String result;
		try { 
			Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI; 
			emails = context.getContentResolver().query(uri, projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", 
	                                                 new String[] {String.valueOf(contactId)}, null); 
			int emailIndex = emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			if(emails.moveToFirst())
				result = emails.getString(emailIndex);
			else
				result = "";
			if (emails != null)
				emails.close();
			return result;
		} catch(Exception ex) { 
			if (emails != null)
				emails.close();
			Log.e("GET_EMAIL",ex.getMessage());
			return null; 
		}
	}
	
	/**
	 * Uses the first Google account on the device. With no such account, accounts[0] throws and
	 * the method returns null. fromAddress is matched by substring through LIKE, and rows come
	 * newest first.
	 */
	private gMailMessage getLastMessageOfContact(String gmailAddress){
		Cursor gmail_messages = null;
		gMailMessage tmpGMailMessage = new gMailMessage();
		try{
			Log.i("GMAIL","START");
		AccountManager gAccMan = AccountManager.get(this.context);
		Account[] accounts = gAccMan.getAccountsByType("com.google");
		  String account;
		  Log.i("GMAIL", accounts[0].name != null ? accounts[0].name : "none");
		  account = accounts[0].name;
		  Uri uri;
		  // Gmail's messages provider is there only when the Gmail app that serves it is installed.
		  boolean providerExists = context.getPackageManager().resolveContentProvider("gmail-ls", 0) != null;
		  Log.e("GMAIL",providerExists ? "YES" : "NO");
		  Log.e("GMAIL","EXIST?");
		  if(providerExists){
			  Log.e("GMAIL","EXIST!!!");
		   // The account name becomes part of the provider path, so messages are read from that
		   // one account's mailbox.
		   uri = Uri.parse("content://gmail-ls/messages/" + account + "/");
		   Log.i("GMAIL", uri.toString());
		   gmail_messages = context.getContentResolver().query(uri, MESSAGE_PROJECTION, "fromAddress LIKE ?", new String[] { "%" + gmailAddress + "%" }, "dateReceivedMs DESC");
	       if (gmail_messages.moveToFirst()) {
	    	   	Log.i("GMAIL", "CURSOR_MOVE TO FIRST OK");
	   			// These indices follow MESSAGE_PROJECTION. Only the first row, the newest message
	   			// from gmailAddress, is read.
	   			tmpGMailMessage.contactAddress = gmail_messages.getString(5);
	   			tmpGMailMessage.theme = gmail_messages.getString(3);  
	   			tmpGMailMessage.date = new Date(gmail_messages.getLong(11));
	   			tmpGMailMessage.body = gmail_messages.getString(12);
	       }
	       else{
	    	   Log.e("GMAIL","NOT EXIST");
	    	   tmpGMailMessage.contactAddress = "none";  
	   		   tmpGMailMessage.theme = "none";  
	   		   tmpGMailMessage.date = new Date(0);
	   		   tmpGMailMessage.body = "none";  
	       }
	       if (gmail_messages != null)
	    	   gmail_messages.close();
		  }
		  else{
			  tmpGMailMessage = null;  
		  }
		}catch(Exception ex){
			if (gmail_messages != null)
				gmail_messages.close();
			Log.e("GET_GMAIL MESSAGES",ex.getMessage());
			tmpGMailMessage = null;
		}

	   	return tmpGMailMessage;
	}
	/**
	 * Scans the SIM phonebook for an exact number match, and on a match takes its name and sets
	 * personId to 0. Each non-matching row resets the name and id, but if the SIM holds no entries
	 * both keep their previous values.
	 */
	public void getContactFromSIM(String phone){
		
		 Uri simUri = Uri.parse("content://icc/adn/");
		 Cursor ca = context.getContentResolver().query(simUri,  null, null, null, null);
		 while(ca.moveToNext())
         {	
			if(ca.getString(ca.getColumnIndex("number")).equals(phone)){
			nameFromContacts = ca.getString(ca.getColumnIndex( "name"));
			personId = 0L; // a SIM row's _id is no contacts id, so a SIM caller has no photo or email
			ca.close();
			break;
			}
			else {
				nameFromContacts = "none";
				personId = 0L;
			}
		}
		if(ca!=null)
		   ca.close();
	}
	
	/**
	 * Each instance fills one field for one number off the main thread and hands the text to the
	 * main thread through setText.
	 */
	public class FieldsThread extends Thread {
		private String currentPhoneNumber;
		private String currentField;
		private int iter;
		private TextView view;
		private ImageView image;
		public FieldsThread(String phoneNumber, String field, int i, TextView CDataFields){
			this.currentPhoneNumber = phoneNumber;
			this.currentField = field;
			this.iter = i;
			this.view = CDataFields;
		}
		public FieldsThread(String phoneNumber, String field, int i, ImageView CImage){
			this.currentPhoneNumber = phoneNumber;
			this.currentField = field;
			this.iter = i;
			this.image = CImage;
		}
		@Override
		public void run(){
			SimpleDateFormat sdf = new SimpleDateFormat(
		            "dd.MM.yyyy HH:mm:ss");
			// Indices 0, 1, 3 and 5 are date columns in milliseconds. A value such as "1 day 2:3:4
			// hrs ago(05.03.2012 14:10:00)" is shown, or dashes when the column is 0.
			if(iter == 0 || iter == 1 || iter == 3 || iter == 5){
		     long tmpLongVal = dbAdapter.GetFieldByNumber(this.currentPhoneNumber, this.currentField);
		     if(tmpLongVal != 0)
		     	setText(ExtendDateByDuration(new Date(tmpLongVal))+ "("+sdf.format(tmpLongVal) + ")");
		     else
		     	setText("------------");	
			}
			else
				if(iter == 2){
			     // The missed-call field is read live from the call log rather than from the
			     // stored row.
			     long tmpLongVal = GetPersonLastMissedCall(this.currentPhoneNumber);
			     if(tmpLongVal != 0)
			     	setText(ExtendDateByDuration(new Date(tmpLongVal))+ "("+sdf.format(tmpLongVal) + ")");
			     else
			     	setText("------------");	
				}
			else
				if(iter == 9)
					setText(nameFromContacts);
				else{
			    // Every other index is a text column, and dashes replace an empty or null value.
			    String s = dbAdapter.GetStringFieldByNumber(this.currentPhoneNumber, this.currentField);
			    if (s == "" || s== null)
			    	s = "------------";
			    setText(s);
				}
		}

		/** Views may be touched only on the main thread, so the text is handed to it. */
		private void setText(final String text){
			new Handler(Looper.getMainLooper()).post(new Runnable(){
				@Override
				public void run(){
					view.setText(text);
				}
			});
		}
		
	}

	public String[] getAllShablonsFromDb(){
		
		return this.dbAdapter.getAllSmsShablons();
	}
	/**
	 * Updates the row for address when one exists and otherwise creates it, passing t through to
	 * say what kind of entry it is.
	 */
	public void newEntry(int t, String address,Date date,String body){
		String result = dbAdapter.SelectCurrentCallerInfo(address);
		if (result != "" && result != null)
			dbAdapter.updateNewEntry(t, address, date, body);
		else
			dbAdapter.makeNewEntry(t, address, date, body);
	}

}
