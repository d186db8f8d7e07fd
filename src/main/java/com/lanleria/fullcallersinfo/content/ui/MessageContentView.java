/*
 * Shows a dated message with an icon in a TextInformationBlock; setParams reads the date key and
 * the text key from the "date" and "text" params entries.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleria.fullcallersinfo.ui.TextInformationBlock;

import java.util.Map;

public class MessageContentView extends AbstractContentView<TextInformationBlock>
{
	public static final String CONTENT_VIEW_NAME = "text";
	public static final String TEXT_PARAM_NAME = "date";
	public static final String TEXT_PARAM_NAME2 = "text";
	
	public ImageView icon;
	public TextView dateTextView;
	public TextView messageContent;
	/**
	 * Hides the inherited view; createView sets this one, and init stores the same block in the
	 * inherited field.
	 */
	TextInformationBlock view;
	
	private Context in_context;
	
	String textParam;
	String textParam2;
	
	@Override
	public boolean refresh(Map<String, Object> data)
	{
		Object data1 = data.get(textParam);
		Object data2 = data.get(textParam2);

		if (data1 instanceof Long)
		{
			view.setDate((Long)data1);
		}
		
		// A missing or non-String text clears the shown text rather than keeping the old one.
		if (data2 instanceof String)
		{
			view.setText((String)data2);
		} else
			view.setText("");
		
		// The icon is chosen by the date key, e.g. "last_sms" gives "icon_type_sms_in.png".
		view.setIconName(getIconName(textParam));
		
		return true;
	}
	
	@Override
	public void setParams(Map<String, Object> params)
	{
		this.textParam = (String)params.get(TEXT_PARAM_NAME);
		this.textParam2 = (String)params.get(TEXT_PARAM_NAME2);
	}

	@Override
	protected TextInformationBlock createView(Context context, int blok)
	{
		this.in_context = context;
		this.view = new TextInformationBlock(blok);
		
		return view;
	}
}
