/*
 * Registered as "textHolder"; behaves as TextContentView, whose textParam the delegated setParams
 * fills, not the field declared here.
 */
package com.lanleria.fullcallersinfo.content.ui;

import java.util.Map;

public class TextHolderContentView extends TextContentView
{
	public static final String CONTENT_VIEW_NAME = "textHolder";
	public static final String TEXT_FIELD_NAME = "textField";
	
	String textParam;
	
	@Override
	public void setParams(Map<String, Object> params)
	{
		super.setParams(params);
	}
}
