/*
 * Runs one fetcher off the UI thread for the first CallerInfo and posts its result map to a
 * Handler with the fetcher's name. Tasks compare by their fetcher's priority, lower first.
 */
package com.lanleria.fullcallersinfo.content.fetcher;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.Map;

public class ContentFetcherTask extends AsyncTask<CallerInfo, String, Map<String, Object>>
		implements Comparable<ContentFetcherTask> {

	Handler handler;
	Context context;
	IContentFetcher fetcher;

	public ContentFetcherTask(Handler handler, Context context,
			IContentFetcher fetcher) {
		this.fetcher = fetcher;
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Map<String, Object> doInBackground(CallerInfo... callerInfo) {
		// Only the first argument is used; calling execute with no CallerInfo fails here.
		return fetcher.fetchContent(context, callerInfo[0]);
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		super.onPostExecute(result);
		Message msg = new Message();
		// What 1 carries the fetcher name and content; RefreshUiTask sends what 2 with no data, so
		// a handler tells them apart by what.
		msg.what = 1;
		msg.getData().putString("fetcherName",
				fetcher.getFetcherName());
		msg.getData().putSerializable("content",
				(Serializable) result);
		handler.sendMessage(msg);
	}

	@Override
	public int compareTo(ContentFetcherTask obj) {
		// Ascending by priority: a ContactFetcher task (0) compared with a DBContentFetcher task
		// (1) gives -1, so it sorts first.
		return this.fetcher.getPriority() - obj.fetcher.getPriority();
	}
}
