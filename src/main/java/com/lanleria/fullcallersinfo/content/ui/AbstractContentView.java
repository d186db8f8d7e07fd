/*
 * Base for content views that each lazily build one information block and share a table from data
 * keys to icon file names. init calls the subclass's createView only while no block exists, and
 * getView then returns that block without using its context. The default refresh and setParams do
 * nothing, so subclasses override them to read their keys and push data into the block.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractContentView<T extends InformationBlock> implements IContentView
{
	T view;
	/**
	 * Shared by every subclass; a key outside this table makes getIconName return null.
	 */
	private static Map<String, String> iconNames = new HashMap<String, String>();
	static {
		iconNames.put("last_missed", "icon_type_missed_call.png");
		iconNames.put("last_income", "icon_type_in_call.png");
		iconNames.put("last_outgoing", "icon_type_out_call.png");
		iconNames.put("last_sms", "icon_type_sms_in.png");
		iconNames.put("last_out_sms", "icon_type_sms_out.png");
		iconNames.put("facebook_status_updated", "icon_type_facebook.png");
		iconNames.put("twitter_status_updated", "icon_type_twitter.png");
		iconNames.put("evernote_content_updated", "icon_type_evernote.png");
		iconNames.put("emotion_status_updated", "icon_type_emotions.png");
		iconNames.put("gmail_theme_updated", "icon_type_gmail.png");
	}
	
	protected String getIconName(String textParam)
	{
		return iconNames.get(textParam);
	}
	
	@Override
	public T getView(Context context)
	{
		return view;
	}
	
	@Override
	public boolean refresh(Map<String, Object> data)
	{
		return false;
	}

	@Override
	public void setParams(Map<String, Object> params) {}

	@Override
	public final void init(Context context, int blok)
	{
		if (view == null)
		{
			view = createView(context, blok);
		}
	}
	
	protected abstract T createView(Context context, int blok);
}
