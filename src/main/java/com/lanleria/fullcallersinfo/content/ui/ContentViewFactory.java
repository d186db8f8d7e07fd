/*
 * Singleton factory that turns a registered view name into a new, initialised content view via
 * reflection; only "text" and "textHolder" are registered.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ContentViewFactory
{
	private static final String TAG = ContentViewFactory.class.getSimpleName();
	
	static ContentViewFactory instance = new ContentViewFactory();
	static Map<String, Class<? extends IContentView>> allViews = new HashMap<String, Class<? extends IContentView>>();
	static {
		allViews.put(TextContentView.CONTENT_VIEW_NAME, TextContentView.class);
		allViews.put(TextHolderContentView.CONTENT_VIEW_NAME, TextHolderContentView.class);
	}
	
	private ContentViewFactory()
	{
	}
	
	public static ContentViewFactory getInstance()
	{
		return instance;
	}
	
	public IContentView createContentView(Context context, String contentViewName, int blok)
	{
		// An unknown name yields a null class, whose newInstance call then fails inside the catch
		// below, so the result is null.
		Class<? extends IContentView> clazz = allViews.get(contentViewName);
		return createContentView(context, clazz, blok);
	}
	
	public IContentView createContentView(Context context, Class<? extends IContentView> clazz, int blok)
	{
		IContentView v = null;
		try
		{
			// Needs a public no-argument constructor; if init throws after it, the uninitialised
			// instance is still returned.
			v = clazz.newInstance();
			v.init(context, blok);
		}
		catch (Throwable th)
		{
			Log.i(TAG, clazz+" - "+th.getMessage());
		}
		return v;
	}

}
