/*
 * Content view under the name "text" that only sets the event icon of a CallInformationBlock on
 * refresh; the icon key comes from the "text" params entry.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;

import com.lanleria.fullcallersinfo.ui.CallInformationBlock;

import java.util.Map;

public class TextContentView extends AbstractContentView<CallInformationBlock>
{
	public static final String CONTENT_VIEW_NAME = "text";
	public static final String TEXT_PARAM_NAME = "text";
	
	String textParam;
	
	@Override
	public boolean refresh(Map<String, Object> data)
	{
		view.setIconName(getIconName(textParam));
		
		return true;
	}
	
	@Override
	public void setParams(Map<String, Object> params)
	{
		this.textParam = (String)params.get(TextContentView.TEXT_PARAM_NAME);
	}

	@Override
	protected CallInformationBlock createView(Context context, int blok)
	{
		// Creates the Style singleton now if it does not yet exist; the returned instance is not
		// kept.
		Style.getInstance(context);
		this.view = new CallInformationBlock(blok);

		return view;
	}
}
