/*
 * Reads the caller's stored data from the local database by phone number and returns whatever map
 * the adapter's selection gives. The adapter is opened per call and closed in finally, with its
 * open state logged before and after.
 */
package com.lanleria.fullcallersinfo.content.fetcher;

import android.content.Context;
import android.util.Log;

import com.lanleria.fullcallersinfo.DBAdapter;

import java.util.Map;

public class DBContentFetcher implements IContentFetcher {

	public static final String FETCHER_NAME = "dbFetcher";

	@Override
	public String getFetcherName() {
		return FETCHER_NAME;
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public Map<String, Object> fetchContent(Context context, CallerInfo callerInfo) {
		Map<String, Object> result = null;
		// DB access
		
		
		DBAdapter dbAdapter = null;
		try {
			Log.i("DB MANAGER", "Fetching opened1");
			dbAdapter = new DBAdapter(context);
			dbAdapter.Open();
			Log.i("DB MANAGER", "Fetching opened2");
			Log.i("DB MANAGER", dbAdapter.db.isOpen() ? "OPENED" : "CLOSED");
			// The result is the adapter's map for this phone, returned as is.
			result = dbAdapter.selectCallerInfo(callerInfo.getPhone());
		} finally {
			if (dbAdapter != null) {
				// Closing in finally releases the connection even when the selection throws.
				dbAdapter.Close();
			}
			Log.i("DB MANAGER", "Fetching closing");
			Log.i("DB MANAGER", dbAdapter.db.isOpen() ? "OPENED" : "CLOSED");
		}
		return result;
	}

}
