/*
 * Receives a broadcast, writes two fixed log entries and, when the intent has extras, reads the
 * outgoing number from Intent.EXTRA_PHONE_NUMBER into a local variable.
 */
package com.lanleria.fullcallersinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class OutgoingCallReceiver extends BroadcastReceiver {

	private CallRegFunc func;
	@Override
	public void onReceive(Context context, Intent intent) {
					             Log.e("ID=", "SMS");
					Bundle extras;
					String phoneNum;
					                     Log.e("ID=", "CALLS");
					extras = intent.getExtras();
		    				if (extras != null) {
		    					// Reached only when extras exist; otherwise phoneNum stays
		    					// unassigned.
		    					phoneNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		    				}
	}
	
	

}
