/*
 * Wraps the telephony, telecom, audio and SMS calls of an incoming-call screen. It listens to the
 * call state from construction until onDestroy and remembers the ringer mode before muting, so
 * that onDestroy can restore it. It passes the mute state on to a relaunched screen through a
 * "Volume" extra that reload writes and the constructor reads.
 */
package com.lanleria.fullcallersinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Call control for the incoming-call screens: answers, rejects, replies by SMS and mutes the
 * ringer, and closes the screen when the call ends.
 */
public class CallHandler {
	private static final String TAG = CallHandler.class.getSimpleName();

	private final Activity activity;
	private final TelecomManager telecomManager;
	private final AudioManager audioManager;
	private final TelephonyManager telephonyManager;
	private final PhoneStateListener listener;
	/**
	 * The ringer mode that mute() replaced, or -1 while the ringer is untouched.
	 */
	private int savedRingerMode = -1;

	public CallHandler(Activity activity) {
		this.activity = activity;
		telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		listener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// IDLE means the call ended, here or elsewhere, so the screen closes with it.
				if (state == TelephonyManager.CALL_STATE_IDLE) {
					CallHandler.this.activity.finish();
				}
			}
		};
		// Listening starts here and stops only in onDestroy, which the owner must call.
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		// A screen relaunched by reload() stays silent when the one before it was muted.
		if ("true".equals(activity.getIntent().getStringExtra("Volume"))) {
			mute();
		}
	}

	public void answerRingingCall() {
		telecomManager.acceptRingingCall();
	}

	public void rejectRingingCall() {
		telecomManager.endCall();
	}

	/**
	 * Sends the text, then rejects the call and closes the screen. A failed reject is only logged.
	 */
	public void sendSms(String phone, String text) {
		SmsManager.getDefault().sendTextMessage(phone, null, text, null, null);
		try {
			rejectRingingCall();
		} catch (Exception e) {
			Log.e(TAG, "reject: " + e);
		}
		activity.finish();
	}

	public void mute() {
		// Only the first mute saves the mode, so repeated calls never overwrite the original with
		// silent.
		if (savedRingerMode == -1) {
			savedRingerMode = audioManager.getRingerMode();
		}
		audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
	}

	public void reload(Intent intent) {
		// Writes "true" when this handler has muted, for the next screen's handler to read in its
		// constructor.
		intent.putExtra("Volume", savedRingerMode != -1 ? "true" : "false");
	}

	public void onDestroy() {
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		// Restoring only after mute ran leaves a ringer changed elsewhere alone; resetting to -1
		// makes a second call do nothing.
		if (savedRingerMode != -1) {
			audioManager.setRingerMode(savedRingerMode);
			savedRingerMode = -1;
		}
	}
}
