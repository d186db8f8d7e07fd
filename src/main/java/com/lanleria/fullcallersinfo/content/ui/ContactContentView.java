/*
 * Shows a contact's name and phone number in a ContactInformationBlock, reading them on each
 * refresh from fixed data keys that setParams sets whatever map it is given.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;

import com.lanleria.fullcallersinfo.ui.ContactInformationBlock;

import java.util.Map;

public class ContactContentView extends AbstractContentView<ContactInformationBlock>
{
	public static final String CONTENT_VIEW_NAME = "text";
	public static final String TEXT_PARAM_NAME = "personName";
	public static final String TEXT_PARAM_NAME2 = "personPhone";
	/**
	 * Hides the inherited view; createView sets this one, and init stores the same block in the
	 * inherited field that getView returns.
	 */
	ContactInformationBlock view;
	String textParam;
	String textParam2;
	
	@Override
	public boolean refresh(Map<String, Object> data)
	{
		Object data1 = data.get(textParam);
		Object data2 = data.get(textParam2);

		if (data1 instanceof String)
		{
			view.setName((String)data1);
		}
		
		if (data2 instanceof String)
		{
			if (view != null)
				view.setPhone((String)data2);
		} else
		{
			// A missing or non-String phone clears the phone text, while a missing name leaves the
			// old name.
			if (view != null)
				view.setPhone("");
		}
		
		return true;
	}
	
	@Override
	public void setParams(Map<String, Object> params)
	{
		this.textParam = TEXT_PARAM_NAME;
		this.textParam2 = TEXT_PARAM_NAME2;
	}

	@Override
	protected ContactInformationBlock createView(Context context, int blok)
	{
		view = new ContactInformationBlock(blok);
		return view;
	}
}
