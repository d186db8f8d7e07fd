/*
 * Contract for content sources: each returns a keyed map for a caller, its name and its priority.
 */
package com.lanleria.fullcallersinfo.content.fetcher;

import android.content.Context;

import java.util.Map;

public interface IContentFetcher {

	public Map<String, Object> fetchContent(Context context, CallerInfo callerInfo);
	public String getFetcherName();
	public int  getPriority();
}
