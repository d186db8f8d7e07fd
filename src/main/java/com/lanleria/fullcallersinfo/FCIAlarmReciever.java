/*
 * Starts SynchronizationService each time a broadcast arrives; the intent's action is not checked.
 */
package com.lanleria.fullcallersinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FCIAlarmReciever extends BroadcastReceiver {
	
	public static String ACTION_UPDATE_STATUSES = "com.lanleria.fullcallersinfo.ACTION_UPDATE_STATUSES";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent synchService = new Intent(context, SynchronizationService.class);
		context.startService(synchService);
	}
}
