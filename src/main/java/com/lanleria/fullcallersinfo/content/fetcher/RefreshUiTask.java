/*
 * Task queued to push already fetched content into a view once the ring activity's game side is
 * ready, then to signal completion. It waits on a background thread and sends what 2 when done.
 */
package com.lanleria.fullcallersinfo.content.fetcher;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanleria.fullcallersinfo.content.ui.IContentView;
import com.lanleria.fullcallersinfo.ui.RingActivity;

import java.util.Map;

public class RefreshUiTask extends ContentFetcherTask {

	RingActivity ringActivity;
	IContentView view;
	Map<String, Object> content;
	
	private static final String TAG = RefreshUiTask.class.getSimpleName();
	
	public RefreshUiTask(RingActivity ringActivity, Handler handler,
			IContentView view, Map<String, Object> content) {
		// Has no context or fetcher, so it overrides every method that would use them.
		super(handler, null, null);
		this.ringActivity = ringActivity;
		this.view = view;
		this.content = content;
	}
	
	private static final long MAX_DELAY = 5*1000;

	protected Map<String,Object> doInBackground(CallerInfo... callerInfo){
		long curTimeDelay = 0, delay = 100;
		// Polls every 100 ms until the game is loaded and an engine exists. The check runs before
		// each sleep, so the loop stops after 51 sleeps, about 5.1 s, because 5000 is not greater
		// than MAX_DELAY.
		while (!ringActivity.isGameLoaded() || ringActivity.getEngine() == null) {
			if (curTimeDelay > MAX_DELAY) {
				break;
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				
			}
			curTimeDelay += delay;
			Log.i(TAG, "sleepp");
		}
		// After a timeout, the view is refreshed only if the game is loaded by then; otherwise the
		// content is dropped.
		if (ringActivity.isGameLoaded()) {
			view.refresh(content);
		}
		
		return null;
	}
	
	protected void onPostExecute(Map<String,Object> result) {
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}
	
	public int compareTo(ContentFetcherTask obj) {
		// Always equal, so sorting does not move it relative to fetcher tasks.
		return 0;
	}
}
