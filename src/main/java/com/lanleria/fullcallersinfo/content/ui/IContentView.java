/*
 * Contract for content views: init builds the block, setParams picks data keys, refresh pushes
 * data in, and getView returns the block.
 */
package com.lanleria.fullcallersinfo.content.ui;

import android.content.Context;

import java.util.Map;

public interface IContentView
{
	InformationBlock getView(Context context);
	boolean refresh(Map<String, Object> params);
	void setParams(Map<String, Object> params);
	void init(Context context, int blok);
}
