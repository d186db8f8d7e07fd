/*
 * Holds a contact's id, type and name, and orders contacts by name in String's case-sensitive
 * natural order.
 */
package com.lanleria.fullcallersinfo;

public class ContactEntry implements Comparable<ContactEntry> {
	public String mName, mType, mId;
	public ContactEntry(String id, String type, String name)
	{
		mId = id;
		mType = type;
		mName = name;
	}
	
	@Override
	public int compareTo(ContactEntry another) {
		return mName.compareTo(another.mName);
	}
}
