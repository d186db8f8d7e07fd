/*
 * Bundles what one content slot needs: a parameter map, the name used to pick a fetcher from
 * ContentFetcherFactory, and the view class that shows the result.
 */
package com.lanleria.fullcallersinfo.content;

import com.lanleria.fullcallersinfo.content.ui.IContentView;

import java.util.Map;

public class ContentDescription {

	/**
	 * Expected to match a fetcher's FETCHER_NAME constant; ContentFetcherFactory returns null for
	 * any other name.
	 */
	String contentFetcherName;
	Class<? extends IContentView> contentViewClass;
	Map<String, Object> params;
	
	public ContentDescription(Map<String, Object> params, String contentFetcherName, Class<? extends IContentView> contentViewClass) {
		this.contentFetcherName = contentFetcherName;
		this.contentViewClass = contentViewClass;
		this.params = params;
	}

	public String getContentFetcherName() {
		return contentFetcherName;
	}
	
	public Class<? extends IContentView> getContentViewClass() {
		return contentViewClass;
	}
	
	public Map<String, Object> getParams() {
		return params;
	}
}
