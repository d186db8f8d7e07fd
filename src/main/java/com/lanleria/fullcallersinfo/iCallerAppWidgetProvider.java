/*
 * Home-screen widget that shows either one caller, with a photo and call, SMS and note buttons, or
 * a grid of up to six recent callers from the call log. Widget updates and the widget's own click
 * broadcasts both start UpdateService. The service rebuilds the views and pushes them to every
 * instance of this provider. The layout is chosen by a boolean in the default shared preferences,
 * which onReceive flips on each click broadcast before starting the service. A grid tile's
 * broadcast also carries that tile's number, so tapping a tile switches to the single view of that
 * caller.
 */
package com.lanleria.fullcallersinfo;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Main widget class.
 *
 */
public class iCallerAppWidgetProvider extends AppWidgetProvider {
    public static final String TAG = iCallerAppWidgetProvider.class.getSimpleName();
    /**
     * Action of the widget's own click broadcasts: buildUpdate sets it on the pending intents, and
     * onReceive acts only on it.
     */
    public static final String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
    static final String PHONE_PARAM = "phoneParam";
    /**
     * Preference key for the layout mode; it reads as false, the single-contact layout, when never
     * set.
     */
    private static final String GRID_WIDGET_MODE = "isGridWidget";
    /**
     * Parallel to gridTexts: slot i of the grid layout uses gridImages[i] for the photo and
     * gridTexts[i] for the name.
     */
    private static final int[] gridImages = {
    	R.id.img1,
    	R.id.img2,
    	R.id.img3,
    	R.id.img4,
    	R.id.img5,
    	R.id.img6
    };
    
    private static final int[] gridTexts = {
    	R.id.text1,
    	R.id.text2,
    	R.id.text3,
    	R.id.text4,
    	R.id.text5,
    	R.id.text6
    };
    
    @Override 
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    	
        // Other broadcasts, such as the framework's update broadcast, are handled only by the
        // superclass, which routes updates to onUpdate.
        if(ACTION_WIDGET_RECEIVER.equals(intent.getAction())){
            //check, if we need to check phone book, or set from parameters
        	String phone = intent.getStringExtra(PHONE_PARAM);
        	Log.i(TAG,"onReceive:" + phone);
        	// The new mode is committed before the service is started, so buildUpdate reads the
        	// mode this click selected.
        	switchViewMode(context, phone);
            Intent serviceManager = new Intent(context, UpdateService.class);
            if(phone != null){
                serviceManager.putExtra(PHONE_PARAM, phone);
            }
            context.startService(serviceManager);
        }

    }


	/**
	 * Inverts the stored mode; the phone argument is not used. commit writes synchronously, so the
	 * service started afterwards sees the new value.
	 */
	private void switchViewMode(Context context, String phone) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);		
		boolean isGridWidget = sharedPreferences.getBoolean(GRID_WIDGET_MODE, false);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(GRID_WIDGET_MODE, !isGridWidget);
        edit.commit();
	}

    @Override 
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] allWidgetIds) {
            // No number extra is set, so buildUpdate takes the call-log path in either mode. The
            // widget ids are not needed because the service updates every instance by component
            // name.
            Intent serviceManager = new Intent(context, UpdateService.class);
            context.startService(serviceManager);
    }

    /**
     * Contact item, has name, photo, etc.
     */
    public static class ContactItem {
        String name = null;
        String phone = null;
        Bitmap photo = null;
        public static final int MAX_NAME_LENGTH = 17;
        
        /**
         * name and phone must not be null, since name.length() and new String(phone) both throw on
         * null. A name longer than 17 characters is cut to 17 and given "...", so a 20-character
         * name becomes 17 characters plus the ellipsis.
         */
        public ContactItem(String name, String phone, Bitmap photo) {
            super();
            //if contacts name is too long, take only part of it
            this.name = name;
            if(name.length() > MAX_NAME_LENGTH){
                this.name = name.substring(0, MAX_NAME_LENGTH) + "...";
            }
            this.phone = new String(phone);
            this.photo = photo;
        }
    }
    
    /**
     * Main service for updating widget data regarding specific parameters.
     */
    public static class UpdateService extends Service {

        /**
         * Builds the views from the start intent, replaces the views of every instance of this
         * provider, then stops itself, so the service lives for only one update.
         */
        @Override
        public void onStart(Intent intent, int startId) {
            Log.d("WordWidget.UpdateService", "onStart()");
            //build new content for widget
            RemoteViews updateViews = buildUpdate(intent, this);
            Log.d("WordWidget.UpdateService", "update built");
            
            ComponentName thisWidget = new ComponentName(this,
                    iCallerAppWidgetProvider.class);
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            //update widget by updateViews
            manager.updateAppWidget(thisWidget, updateViews);
            Log.d("WordWidget.UpdateService", "widget updated");
            
            //destroy self
            stopSelf();
        }

        /**
         * Returning null makes the service start-only; it cannot be bound.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        /**
         * Grid capacity. It must not exceed the six ids in gridImages and gridTexts, because
         * buildUpdate indexes both arrays up to this count.
         */
        private static final int GRID_CONTACT_COUNT = 6;
        /**
         * Build RemoteViews from current contact in phone book, prepare all necessary data, set to views
         */
        public RemoteViews buildUpdate(Intent intent, Context context) {
        	// Reads the mode onReceive last stored; both the data source and the layout depend on
        	// it.
        	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    		boolean isGridWidget = sharedPreferences.getBoolean(GRID_WIDGET_MODE, false);
            String phone = null;
            //get phone number from widget parameters
            //if phone != null, then we set exact phone number for the widget,
            //otherwise, take it from last called phone in phone book
            phone = intent.getStringExtra(PHONE_PARAM);
            Log.i(TAG, "phoneByParam:" + phone);
            List<ContactItem> contacts = new ArrayList<ContactItem>();
            // The call log is read whenever no number was passed or the grid is shown, so in grid
            // mode a passed number is ignored.
            if (phone == null || isGridWidget) {
            	//retrieve last called phone numbers from call log
                String[] strFields =  {
                        android.provider.CallLog.Calls.NUMBER, 
                        android.provider.CallLog.Calls.CACHED_NAME, 
                        android.provider.CallLog.Calls.TYPE
                    } ;
                // Newest calls come first, so the first distinct numbers found are the most recent
                // callers.
                String strOrder = android.provider.CallLog.Calls.DATE + " DESC" ;

                ContentResolver contentResolver = context.getContentResolver() ;
                Cursor mCallCursor = contentResolver.query( android.provider.CallLog.Calls.CONTENT_URI,
                                                     strFields,
                                                     null,
                                                     null,
                                                     strOrder) ;
                //check name and phone. If contact is found, then load photo;
                //if name is empty, use the phone instead
                if( mCallCursor != null && mCallCursor.moveToFirst()  ) {
                	int cnt = 0;
                	//init limit
                	int maxCnt = 1;
                	if(isGridWidget){
                		//change limit
                		maxCnt = GRID_CONTACT_COUNT;
                	}
                    try {
                    do {
                        Bitmap bitmap = null;
                        String name = mCallCursor.getString (mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.CACHED_NAME)) ;
                        String phoneForContact = mCallCursor.getString (mCallCursor.getColumnIndexOrThrow(android.provider.CallLog.Calls.NUMBER)) ;
                        //check if we did not add this phone or empty
                        if(phoneForContact==null || contains(contacts, phoneForContact)){
                            continue;
                        }
                        // Only a number that matches a stored contact can yield a photo. Otherwise
                        // the bitmap stays null and the unknown picture is shown.
                        Uri pickedPhoneURI = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneForContact));
                        ContentResolver cr = context.getContentResolver();
                        Cursor selectCu = cr.query(pickedPhoneURI, new String[] { PhoneLookup._ID }, null, null, null);
                        if(selectCu.moveToFirst()){
                            long contactId = selectCu.getLong(selectCu.getColumnIndexOrThrow(PhoneLookup._ID));
                            pickedPhoneURI = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                            InputStream input = null;
                            try {
                            	// Returns null when the contact has no photo, hence the check
                            	// before decoding.
                            	input = Contacts.openContactPhotoInputStream(cr, pickedPhoneURI); 
                        	    if (input != null) {
                        	    	bitmap = BitmapFactory.decodeStream(input);
                        	    }
                        	} finally {
                		    	if (input != null) {
                		    		try {
									      input.close();
									    } catch (IOException e) {
										      Log.e(TAG, e.getMessage());
                		    		}
                		    	}
                        	}		
                        }
                        selectCu.close();
                        if(name == null || name.trim().equals("")){
                            name = phoneForContact;
                        }
                        //add into list
                        contacts.add(new ContactItem(name, phoneForContact, bitmap));
                        cnt++;
                    } while(mCallCursor.moveToNext() && cnt < maxCnt);
                    } finally {
                        if( mCallCursor != null ) {
                            mCallCursor.close() ;
                            mCallCursor = null ;
                        }
                    }
                    if (!contacts.isEmpty()) Log.i("!!!!!!!!!!", "onUpdate - phone: " + contacts.get(0).phone);
                }
            }else{
                if(!isGridWidget){
                	Bitmap bitmap = null;
                    String name = null;
                    //check if we found contact for our phone number, then load photo
                    Uri pickedPhoneURI = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
                    ContentResolver cr = context.getContentResolver();
                    Cursor selectCu = cr.query(pickedPhoneURI, new String[] { PhoneLookup._ID }, null, null, null);
                    if(selectCu.moveToFirst()){
                        long contactId = selectCu.getLong(selectCu.getColumnIndexOrThrow(PhoneLookup._ID));
                        pickedPhoneURI = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
                        InputStream input = null; 
                        try {
                               input = Contacts.openContactPhotoInputStream(cr, pickedPhoneURI); 
                        	   if (input != null) {
                        		   bitmap = BitmapFactory.decodeStream(input);
                        	   }
                        	} finally {
                		    	if(input != null){
                		    		try {
			                		    input.close(); 
			                		    input = null;
								} catch (IOException e) {
								      Log.e(TAG, e.getMessage());
		                		}
                		    	}
                        	}
                        // Here the name comes from the contact's phone data rows rather than from
                        // the call log.
                        name = findNameById(context, contactId);
                        //add into array
                        contacts.add(new ContactItem(name,phone, bitmap));
                    }else{
                        // A number with no matching contact is shown as its own name.
                        contacts.add(new ContactItem(phone, phone, bitmap));
                    }
                    selectCu.close();
                }
            }
            
            RemoteViews updateViews;
            if(isGridWidget){
            	updateViews = new RemoteViews(context.getPackageName(), R.layout.icaller_appwidget_grid); 
	            // With fewer callers than slots, the remaining slots keep whatever the grid layout
	            // defines.
	            int size = Math.min(GRID_CONTACT_COUNT, contacts.size());
	            for(int i = 0; i < size; i++){
	            	ContactItem c = contacts.get(i);
	            	if(c.photo != null){
	            		updateViews.setImageViewBitmap(gridImages[i], c.photo); 
	            	}else{
	            		updateViews.setImageViewResource(gridImages[i], R.drawable.unknown); 
	            	}
	            	updateViews.setTextViewText(gridTexts[i], c.name);
	            	
	            	// Make the widget respond to the user's click
	                Intent registrationIntent = new Intent(context, iCallerAppWidgetProvider.class);
	            	registrationIntent.setAction(ACTION_WIDGET_RECEIVER); 
	            	registrationIntent.putExtra(PHONE_PARAM, c.phone);
	            	Log.i(TAG, "prepare intent:" + c.phone);
    	            // Using the slot index as the request code keeps six separate pending intents;
    	            // extras alone do not make intents distinct. FLAG_UPDATE_CURRENT places the
    	            // latest number in each one.
    	            PendingIntent pending = PendingIntent.getBroadcast(context, i, registrationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	            updateViews.setOnClickPendingIntent(gridImages[i], pending);
	            }
            }else{        	
	            // With no caller to show, the unknown picture and the layout's own text show, and no button is wired.
	            ContactItem lastContact = contacts.isEmpty() ? null : contacts.get(0);
	            //update  RemoteViews            
	            updateViews = new RemoteViews(context.getPackageName(), R.layout.icaller_appwidget); 
	            if(lastContact != null && lastContact.photo != null){
	                updateViews.setImageViewBitmap(R.id.ivContact, lastContact.photo);
	            }else{
	                updateViews.setImageViewResource(R.id.ivContact, R.drawable.unknown);
	            }
	            if (lastContact != null) updateViews.setTextViewText(R.id.tvContact, lastContact.name);
	
	            if (lastContact != null && lastContact.phone != null) {
	                Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + lastContact.phone));
	                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + lastContact.phone));
	                Intent createNoteIntent = new Intent("com.evernote.action.CREATE_NEW_NOTE");
	
	                // The call, SMS and note intents differ in action or data, so request code 0
	                // still gives each its own pending intent.
	                updateViews.setOnClickPendingIntent(R.id.ibCall, PendingIntent.getActivity(context, 0, callIntent, 0));
	                updateViews.setOnClickPendingIntent(R.id.ibSend, PendingIntent.getActivity(context, 0, smsIntent, 0));
	                updateViews.setOnClickPendingIntent(R.id.ibEvernote, PendingIntent.getActivity(context, 0, createNoteIntent, 0));
	            }
	            
                // Targets this provider with the click action, so tapping the photo flips the
                // layout mode.
                Intent registrationIntent = new Intent(context, iCallerAppWidgetProvider.class);
            	registrationIntent.setAction(ACTION_WIDGET_RECEIVER); 
	            PendingIntent pending = PendingIntent.getBroadcast(context, 0, registrationIntent, 0);
	            updateViews.setOnClickPendingIntent(R.id.ivContact, pending);
            }
            return updateViews;
        }
        

        /**
         * Uses exact string comparison, so the same number written in two formats counts as two
         * entries. ct.phone is not null, because the ContactItem constructor would already have
         * thrown.
         */
        public boolean contains(List<ContactItem> l, String p){
            boolean isContains = false;
            for(ContactItem ct : l){
                if(ct.phone.equals(p)){
                    isContains = true;
                    break;
                }
            }
            return isContains;                
        }

        /**
         * Returns the DISPLAY_NAME of the contact's first phone data row, or null when the contact
         * has no phone rows. The cursor is closed in every case.
         */
        public String findNameById(Context context, long id) {
    		Cursor pCur = null;
    		String name = null;
    		try
    		{
    			// The id is passed as a selection argument string rather than spliced into the
    			// clause.
    			pCur = context.getContentResolver().query(Phone.CONTENT_URI, null,
    			Phone.CONTACT_ID + " = ?", new String[] {""+id}, null);
    			if(pCur != null)
    				if ( pCur.moveToFirst()) {
    					name = pCur.getString(pCur.getColumnIndex(Phone.DISPLAY_NAME));
    				}
    		}
    		finally
    		{
    			if(pCur != null)
    				pCur.close();
    		}
    		return name;
    	}

    }
}
