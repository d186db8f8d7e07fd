package com.android.internal.telephony;

/**
 * Stand-in for the platform's hidden telephony interface (a device service), declaring only the
 * calls FullCallersInfoActivity makes; android-all 15 no longer has them. Robolectric loads the
 * platform's own class at run time.
 */
public interface ITelephony {
	void silenceRinger();

	void answerRingingCall();

	boolean endCall();
}
