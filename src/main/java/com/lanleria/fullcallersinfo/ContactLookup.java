/*
 * Resolves a caller's phone number to a ContactEntry holding an id, a source type and a name.
 * lookupByCallerInfo asks the platform PhoneLookup filter first. When that returns no row, it
 * scans the SIM contacts provider. A match gives type "phone" or "sim"; no match or an error
 * leaves id and type null and the name "Unknown". The last matched number and its entry stay in
 * two static fields, read and written only inside the synchronized lookup. lookupByTypeId goes the
 * other way, turning a stored type and id back into a display name from the same source.
 */
package com.lanleria.fullcallersinfo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.lanleria.fullcallersinfo.content.fetcher.CallerInfo;

public class ContactLookup {

	/**
	 * Cache of the last successful lookup; both fields are set together and only when an id was
	 * found.
	 */
	static String cachedPhoneNumber = null;
	static ContactEntry cachedContactEntry = null;
	
	public static synchronized ContactEntry lookupByCallerInfo(Context aContext, CallerInfo aCallerInfo) {
		
		ContactEntry result;
		
		// A repeat of the cached number returns the same entry object without any query; compareTo
		// equal to 0 means the strings match exactly.
		if (cachedPhoneNumber != null && aCallerInfo.getPhone().compareTo(cachedPhoneNumber) == 0) {
			return cachedContactEntry;
		}
		
		String id 			= null, 
			   contactType 	= null, 
			   name 		= "Unknown";

		Cursor 	numbers 	= null, 
				cursorSIM 	= null;
		
		try 
		{		
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
			                                 Uri.encode(aCallerInfo.getPhone()));
			ContentResolver cr = aContext.getContentResolver(); 
				       numbers = cr.query(uri, 
					      new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
					      null, null, null);
				
			// An empty PhoneLookup result sends the search to the SIM; a found row skips the SIM
			// scan entirely.
			if (!numbers.moveToFirst()) {
				// If we didn't find num from ContactsContract - try to search over Local Sim Contact Base
				Uri uriSim = Uri.parse("content://icc/adn/");
				cursorSIM = aContext.getContentResolver().query(uriSim,null,null,null,null); // closed in finally
					
				// Rows are read in provider order and the first row matching any accepted form
				// wins.
				while (cursorSIM.moveToNext()) 
				{
					String simCallerNum = cursorSIM.getString(cursorSIM.getColumnIndex("number"));
						
					// Three forms are accepted. For example, "+79161234567" matches
					// "+79161234567", "1234567" or "89161234567". A caller number shorter than
					// five characters is matched exactly only.
					if 	(  	
						 	simCallerNum.equals(aCallerInfo.getPhone())	||  // exact match of incoming phone number and SIM number
								aCallerInfo.getPhone().length() >= 5 && simCallerNum.equals(aCallerInfo.getPhone().substring(5))||  // first five characters stripped
									aCallerInfo.getPhone().length() >= 5 && simCallerNum.equals("8" + aCallerInfo.getPhone().substring(2))
						) // and +7 changed to 8
					{
						id				= cursorSIM.getString(cursorSIM.getColumnIndexOrThrow("_id"));
						contactType 	= "sim";
						name 			= cursorSIM.getString(cursorSIM.getColumnIndex("name"));		
						break;
					}
				}
					
			} else {
				// Only the first PhoneLookup row is used when several contacts share the number.
				id 	= numbers.getString(numbers.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
				contactType = "phone";
				name = numbers.getString(numbers.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
		}
				
		//-- on error
		catch(Exception e) {
			// Any failure, such as a null cursor or a missing column, is only logged; the method
			// still returns an entry built from whatever fields were set before it.
			Log.e("ContactLookup", e.getClass()+":"+e.getMessage());
		}
		finally {
			if (numbers != null) { numbers.close(); }
			if (cursorSIM != null) { cursorSIM.close(); }
		}
		
		result = new ContactEntry(id, contactType, name);

		// Unknown numbers are not cached, so they are queried again on every call.
		if (id != null) {
			cachedPhoneNumber = aCallerInfo.getPhone();
			cachedContactEntry = result;
		}
		
		return result;
	}
	
	/**
	 * Fills mName from the contacts table for type "phone", or from the SIM row whose _id equals
	 * the given id for "sim". Any other type, or no matching row, leaves the name null while id
	 * and type are kept.
	 */
	public static ContactEntry lookupByTypeId (Context aContext, String aContactType, String aContactId) {
	
		ContactEntry resultEntry = new ContactEntry(aContactId, aContactType, null);
		
	    if (aContactType.equals("phone")) {
				Cursor contactCursor = aContext.getContentResolver().query(
					  ContactsContract.Contacts.CONTENT_URI,
					  new String[]{ContactsContract.Contacts.DISPLAY_NAME},
					  ContactsContract.Contacts._ID + " = ?",
					  new String[]{aContactId},
					  null);	
	
				if (contactCursor.moveToFirst()) {
					resultEntry.mName = contactCursor.getString(contactCursor.getColumnIndexOrThrow(
	                                               ContactsContract.Contacts.DISPLAY_NAME)); 
				}
				
				if (contactCursor != null) {
					contactCursor.close();
		    	}
	    	}
		
			// Contact from SIM
			if(aContactType.equals("sim")) {
				Cursor simContacts = aContext.getContentResolver().query(Uri.parse("content://icc/adn/"), null, null, null, null);
				
				// do-while because moveToFirst already placed the cursor on the first row.
				if (simContacts.moveToFirst()) {	
					do {
						String simId = simContacts.getString(simContacts.getColumnIndexOrThrow("_id"));
						if(simId.equals(aContactId)) {
							resultEntry.mName = simContacts.getString(simContacts.getColumnIndexOrThrow("name")); 
							break;
						}
					} 
					while (simContacts.moveToNext());	
				}	
				
				if (simContacts != null) {
					simContacts.close();
				}	
			}	
	    	
	    return resultEntry;
	}
}
