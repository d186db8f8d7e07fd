package com.lanleria.fullcallersinfo.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lanleria.fullcallersinfo.ContactEntry;

import java.util.ArrayList;

/**
 * Base for activities that list phone-book contacts having a phone number, followed by the SIM
 * card entries. Subclasses decide what a tap and a long press do and what title is shown.
 */
public abstract class PhoneContactsViewActivity extends
		ContactsViewActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContactAdapter(new PhoneNumberAdapter(this));
	}

	@Override
	protected String getContactCaption(ContactEntry contactEntry) {
		return contactEntry.mName;
	}
	class PhoneNumberAdapter extends ContactAdapter {

		/**
		 * The whole list is loaded synchronously in the constructor. There is one contacts query,
		 * one numbers query per contact, and one SIM query. Each source is sorted by name on its
		 * own, so all SIM entries come after all phone entries.
		 */
		public PhoneNumberAdapter(Context context) {
			super(context);

			ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();

			// Get all the contacts with a phone number

			Cursor contact = getContext()
					.getContentResolver()
					.query(ContactsContract.Contacts.CONTENT_URI,
							new String[] { ContactsContract.Contacts._ID, "display_name" },
							"has_phone_number = 1", null, "display_name");

			// Move the result cursor to the first row, skip if no rows
			if (contact.moveToFirst()) {
				// Loop and add the returned contacts to the list
				do {

					// Grab the ID of the contact for identification later

					String ContactId = contact
							.getString(contact
									.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

					// Grab the display name of the contact
					String Name = contact
							.getString(contact
									.getColumnIndexOrThrow("display_name"));

					// Add this name to the list of contact names
					contacts.add(new ContactEntry(ContactId, "phone", Name));

					// Query for all the phone numbers of this contact

					Cursor phonenumbers = getContext()
							.getContentResolver()
							.query(Phone.CONTENT_URI,
									new String[] { Phone.DATA },
									Phone.CONTACT_ID
											+ " = " + ContactId,
									null, null);

					// Move the cursor to the first row and continue if a result
					// was returned
					if (phonenumbers.moveToFirst()) {
						ArrayList<String> nums = new ArrayList<String>(); 
						// Loop through each phone number returned and collect it
						do {
							String number = phonenumbers
									.getString(phonenumbers
											.getColumnIndexOrThrow(Phone.DATA));
							nums.add(number);
						} while (phonenumbers.moveToNext());
					}

					// Close the cursor and continue with the next contact
					phonenumbers.close();
				} while (contact.moveToNext());
			}

			// SIM entries keep the SIM provider's own _id and get the type "sim". Their ids
			// therefore belong to a separate space from phone contact ids, and the type is needed
			// to tell them apart.
			contact.close();

			// ******* Get contacts from the sim card ****************
			Cursor simContacts = getContext().getContentResolver().query(
					Uri.parse("content://icc/adn"),
					new String[] { "_id", "name", "number" }, null, null,
					"name");

			// Move the result cursor to the first row, skip if no rows or no SIM cursor
			if (simContacts != null && simContacts.moveToFirst()) {
				// Loop and add the returned contacts to the list

				do {

					// Grab name of the SIM contact
					String Name = simContacts.getString(simContacts
							.getColumnIndexOrThrow("name"));
					String ContactId = simContacts.getString(simContacts
							.getColumnIndexOrThrow("_id"));
					// Grab the number of the SIM contact
					String Number = simContacts.getString(simContacts
							.getColumnIndexOrThrow("number"));

					ArrayList<String> nums = new ArrayList<String>();
					nums.add(Number);
					// Add this name to the list of contact names
					contacts.add(new ContactEntry(ContactId, "sim", Name));

				} while (simContacts.moveToNext());
			}

			if (simContacts != null) simContacts.close();
			
			// The adapter gets the combined list once. The list is empty if neither source
			// returned any rows.
			setContacts(contacts);
		}
	}
}
