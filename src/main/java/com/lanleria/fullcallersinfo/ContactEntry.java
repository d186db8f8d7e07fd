package com.lanleria.fullcallersinfo;

public class ContactEntry implements Comparable<Object> {
	public String mName, mType, mId;
	public ContactEntry(String id, String type, String name)
	{
		mId = id;
		mType = type;
		mName = name;
	}
	
	@Override
	public int compareTo(Object another) {
		ContactEntry ce = (ContactEntry)another;
		return mName.compareTo(ce.mName);
	}
}
