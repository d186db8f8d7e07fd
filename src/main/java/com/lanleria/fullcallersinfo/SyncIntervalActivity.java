/*
 * Lets the user pick how often statuses are synchronized. readIntervals fills two parallel lists,
 * titles and times, from an xml resource. The list shows the titles, and a tap takes the time at
 * the same index to save the preference and to set or cancel the alarm. getIntervalTitleByTime
 * reads the same resource to name a saved time.
 */
package com.lanleria.fullcallersinfo;

import android.app.AlarmManager;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the synchronization intervals of res/xml/syncintervals.xml. A tap saves the interval in
 * milliseconds as "syncInterval" in the app preferences and schedules a repeating alarm that
 * broadcasts FCIAlarmReciever.ACTION_UPDATE_STATUSES, or cancels it for "never", then closes.
 */
public class SyncIntervalActivity extends ListActivity {

	private static final String TAG = "SyncIntervalActivity";

	/**
	 * mTitles and mTimes share indexes, so list position i is interval i.
	 */
	private final List<Integer> mTitles = new ArrayList<Integer>();
	private final List<Long> mTimes = new ArrayList<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.selectSyncInteval);
		readIntervals(this, mTitles, mTimes);
		List<String> titles = new ArrayList<String>();
		for (int title : mTitles) {
			titles.add(getString(title));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		long time = mTimes.get(position);
		getSharedPreferences(getString(R.string.prefFileName), Context.MODE_PRIVATE).edit().putLong("syncInterval", time).commit();
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The component, action and request code are the same every time, so this PendingIntent
		// matches any alarm set earlier; cancel or setRepeating then replaces that alarm.
		PendingIntent update = PendingIntent.getBroadcast(this, 0,
				new Intent(this, FCIAlarmReciever.class).setAction(FCIAlarmReciever.ACTION_UPDATE_STATUSES), 0);
		if (time > 0) {
			// With a time of 3600000, the first broadcast comes an hour from now and then hourly;
			// RTC_WAKEUP wakes the device for it.
			alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, time, update);
		} else {
			alarms.cancel(update);
		}
		finish();
	}

	/** The title of the interval with this time; the "never" title when none has it. */
	public static String getIntervalTitleByTime(Context context, long time) {
		List<Integer> titles = new ArrayList<Integer>();
		List<Long> times = new ArrayList<Long>();
		readIntervals(context, titles, times);
		// indexOf compares boxed Longs by value, so a saved time that is no longer in the resource
		// falls back to the never title.
		int i = times.indexOf(time);
		return context.getString(i >= 0 ? titles.get(i) : R.string.syncNever);
	}

	/** Reads each interval's title string and time in milliseconds. */
	private static void readIntervals(Context context, List<Integer> titles, List<Long> times) {
		XmlResourceParser xml = context.getResources().getXml(R.xml.syncintervals);
		try {
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && xml.getName().equals("interval")) {
					titles.add(xml.getAttributeResourceValue(null, "title", 0));
					times.add(Long.parseLong(xml.getAttributeValue(null, "time")));
				}
			}
		} catch (Exception e) {
			// Errors are only logged, and the lists keep whatever was read before.
			Log.e(TAG, "syncintervals: " + e);
		} finally {
			xml.close();
		}
	}
}
