/*
 * Debug screen that looks up the display name for a fixed phone number through the contacts
 * PhoneLookup filter and shows it as "test:" followed by the name. It also runs fetchContent,
 * which resolves the same caller in stages. First, a phone-data row whose number ends with the
 * caller's number gives a contact id. That id is then looked up in Contacts, and if no contact row
 * comes back, the SIM phone book is scanned for an exact number match. The map fetchContent
 * returns is not used here.
 */
package com.lanleria.fullcallersinfo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.widget.TextView;

import com.lanleria.fullcallersinfo.content.fetcher.CallerInfo;

import java.util.HashMap;
import java.util.Map;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView t = new TextView(this);
        String contactNumber = "+73833323753";
        CallerInfo callerInfo = new CallerInfo(contactNumber);
        ContentResolver cr = getContentResolver();
        Uri pickedPhoneURI = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
        Cursor cu = cr.query(pickedPhoneURI, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
        // With no match nm stays null, so string concatenation makes the screen read "test:null".
        String nm = cu.moveToFirst() ? cu.getString(cu.getColumnIndex(PhoneLookup.DISPLAY_NAME)) : null;
        cu.close();
        fetchContent(this, callerInfo);
        t.setText("test:" + nm );
        setContentView(t);
    }
 
    /**
     * Returns a map with the keys personId, personName and personPhone. If any step throws, the
     * exception is only logged and any key not yet put is absent, which can leave the map empty.
     */
    public Map<String, Object> fetchContent( Context context,  CallerInfo callerInfo) {
    	Map<String, Object> result = new HashMap<String, Object>();
    	Cursor cur = null;
    	Cursor personRef=null;
    	Cursor simContacts = null;
    	try {
			Uri contactData = Contacts.CONTENT_URI;
			Uri personRefData = Phone.CONTENT_URI;
			String[] projection = { Phone.CONTACT_ID };
			ContentResolver cr = context.getContentResolver();		
			String SQL_SELECT_BY_NUMBER = new StringBuilder(Phone.NUMBER)
										.append(" like ?")
										.toString();
			// The leading % makes this a suffix match, so a caller number of 1234 also matches a
			// stored +991234. Only the first returned row is used.
			personRef= cr.query(personRefData, projection, SQL_SELECT_BY_NUMBER, new String[] { "%" + callerInfo.getPhone() }, null);
			int idPerson = personRef.getColumnIndex(Phone.CONTACT_ID);
			// Stays 0 when no phone row matched, and the contact query below then selects the row
			// with _ID=0.
			Long idForSelect = 0L;
			if(personRef.moveToFirst()){
				idForSelect = personRef.getLong(idPerson);
			}
			cur = cr.query(contactData, null, Contacts._ID+"=" + idForSelect.toString(), null, null);
			String name=null;
			Long id = null;
			if(cur!=null&&cur.moveToFirst()){
				int nameColumn = cur.getColumnIndex(Contacts.DISPLAY_NAME); 
				int idColumn = cur.getColumnIndex(Contacts._ID);

				name=cur.getString(nameColumn);
				id=cur.getLong(idColumn);
				Log.e("ID=",id.toString());
			}else{
				// Fall back to the contacts stored on the SIM card
				Uri simUri = Uri.parse( "content://icc/adn/" );
				simContacts = context.getContentResolver().query( simUri, null, null, null, null ) ;
				// Each non-matching SIM row resets the result to "Unknown" and 0. If no row
				// matches, those are the final values. If the SIM returns no rows or no cursor at
				// all, name and id stay null.
				while ( simContacts != null && simContacts.moveToNext() ) {
					if(simContacts.getString( simContacts.getColumnIndex("number") ).equals(callerInfo.getPhone())){
						name = simContacts.getString( simContacts.getColumnIndex("name") ) ;
						id = Long.parseLong(simContacts.getString( simContacts.getColumnIndex(Contacts._ID) ));
						simContacts.close();
						break;
					}
					name = "Unknown";
					id = 0L;
				}
			}
			result.put("personId", id);
			result.put("personName", name);
			result.put("personPhone", callerInfo.getPhone());
		} catch(Exception ex){
			Log.e("Test", ex.getClass()+":"+ex.getMessage());
		}finally{
			if(personRef!=null){
				personRef.close();
			}
			if(cur != null){
				cur.close();
			}
			if(simContacts != null){
				simContacts.close();
			}
		}
		return result;
    }
}
