/*
 * Shows one call-type event in a CallInformationBlock: setParams picks which data key to watch,
 * and refresh pushes that key's timestamp and matching icon into the block.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.fullcallersinfo.TimeTextOptimaizer;
import com.lanleria.fullcallersinfo.ui.CallInformationBlock;

import java.util.Map;

public class CallContentView extends AbstractContentView<CallInformationBlock>
{
	private static final String TAG = CallContentView.class.getSimpleName();

	public static final String CONTENT_VIEW_NAME = "text";
	public static final String TEXT_PARAM_NAME = "text";
	
	public ImageView icon;
	public TextView hmTextView;
	public TextView dateTextView;
	public TextView agoText;
	public TextView daysCountTextView;
	public TextView daysText;
	public String days = "";
	public String hours = "";
	public String minutes = "";
	public String theme = "";
	
	public TimeTextOptimaizer optimaizer;
	
	Context in_context;
	
	String textParam;
	
	@Override
	public boolean refresh(Map<String, Object> data)
	{
		// refresh needs init first, since view is only set by createView; the key comes from
		// setParams.
		Object data1 = data.get(textParam);
		
		Log.i(TAG, "refresh="+data1);

		// Only a Long counts as a date; any other value, or none, leaves the block's date as it
		// was.
		if (data1 instanceof Long)
		{
			view.setDate((Long)data1);
		}
		// Runs on every refresh; e.g. key "last_income" gives "icon_type_in_call.png", while an
		// unlisted key gives null.
		view.setIconName(getIconName(textParam));
		
		return true;
	}
	
	
	@Override
	public void setParams(Map<String, Object> params)
	{
		this.textParam = (String) params.get(TEXT_PARAM_NAME);
	}


	@Override
	protected CallInformationBlock createView(Context context, int blok)
	{
		this.in_context = context;
		this.view = new CallInformationBlock(blok);
		
		return view;
	}
}
