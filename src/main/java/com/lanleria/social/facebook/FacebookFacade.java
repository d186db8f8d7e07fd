/*
 * authorize runs on the caller's UI thread and reports through AuthListener from the dialog's
 * callback. Each of the three reads starts its own thread and reports through GetListener from
 * that thread. The only state they share is the stored token and its expiry in milliseconds:
 * authorize writes them, and isAuthorized and request read them.
 */
package com.lanleria.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.lanleria.social.AuthListener;
import com.lanleria.social.GetListener;
import com.lanleria.social.R;
import com.lanleria.social.SignInDialog;

/**
 * Facebook for the app: signs in through Facebook's OAuth dialog, whose redirect carries the
 * access token, keeps the token in the app preferences and reads the Graph with it. The dialog
 * and the Graph are reached at the addresses that the preferences "facebook-server" and
 * "facebook-graph-server" give, the public service by default.
 */
public class FacebookFacade {

	/**
	 * SignInDialog stops at this prefix, so the redirect is never loaded.
	 */
	static final String REDIRECT_URI = "fbconnect://success";

	private final String mAppId;
	private final SharedPreferences mPrefs;

	public FacebookFacade(Context context, String appId) {
		mAppId = appId;
		mPrefs = context.getSharedPreferences(context.getString(R.string.prefFileName), Context.MODE_PRIVATE);
	}

	public boolean isAuthorized() {
		// An expiry of 0 means none was given, and it counts as never expiring.
		long expires = mPrefs.getLong("facebook-expires", 0);
		return mPrefs.getString("facebook-token", null) != null
				&& (expires == 0 || System.currentTimeMillis() < expires);
	}

	public void authorize(Activity activity, final AuthListener listener) {
		Bundle params = new Bundle();
		params.putString("client_id", mAppId);
		params.putString("redirect_uri", REDIRECT_URI);
		// response_type=token makes the redirect carry the access token itself, so no code
		// exchange follows.
		params.putString("response_type", "token");
		params.putString("display", "touch");
		// These permissions cover the friends' statuses and photos that requestStatuses and
		// requestPhotos read.
		params.putString("scope", "friends_status,friends_photos");
		String url = mPrefs.getString("facebook-server", "https://www.facebook.com") + "/dialog/oauth?" + Util.encodeUrl(params);
		new SignInDialog(activity, url, REDIRECT_URI, new SignInDialog.Listener() {
			@Override
			public void onCallback(String url) {
				// A cancelled dialog gives an empty Bundle, which finds no token and no error and
				// so ends as "Sign-in cancelled".
				Bundle values = url == null ? new Bundle() : Util.parseUrl(url);
				String token = values.getString("access_token");
				if (token == null) {
					// Prefers error_description, then error; for example, a redirect with only
					// error=access_denied reports "access_denied".
					String error = values.getString("error_description", values.getString("error"));
					listener.onAuthFail(error != null ? error : "Sign-in cancelled");
					return;
				}
				// expires_in is in seconds: 3600 is stored as now + 3,600,000 ms. A missing value
				// gives 0, stored as no expiry. A value that is not a number throws
				// NumberFormatException out of the callback.
				long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
				mPrefs.edit().putString("facebook-token", token)
						.putLong("facebook-expires", expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000)
						.commit();
				listener.onAuthSucceed();
			}
		}).show();
	}

	/** Answers off the main thread with "friends", the Graph's JSON text for me/friends. */
	public void requestFriendList(GetListener listener) {
		request("me/friends", "friends", listener);
	}

	/** Answers off the main thread with "statuses", the Graph's JSON text for the user's newest status. */
	public void requestStatuses(String id, GetListener listener) {
		request(id + "/statuses?limit=1", "statuses", listener);
	}

	/** Answers off the main thread with "photos", the Graph's JSON text for the user's three newest photos. */
	public void requestPhotos(String id, GetListener listener) {
		request(id + "/photos?limit=3", "photos", listener);
	}

	/** Reads the Graph path in a thread and hands its JSON text on under the key. */
	private void request(final String path, final String key, final GetListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					Bundle params = new Bundle();
					// The token is read on every call, so a new sign-in takes effect on the next
					// request; with no token an empty one is sent.
					params.putString("access_token", mPrefs.getString("facebook-token", ""));
					String response = Util.openUrl(mPrefs.getString("facebook-graph-server", "https://graph.facebook.com") + "/" + path, "GET", params);
					// The parsed result is not used; if the call throws, onResponse is skipped and
					// the error goes to onError instead.
					Util.parseJson(response);
					Bundle values = new Bundle();
					values.putString(key, response);
					listener.onResponse(values);
				} catch (FacebookError e) {
					// A FacebookError gives its message; any other failure, such as an
					// IOException, gives the exception's toString.
					listener.onError(e.getMessage());
				} catch (Exception e) {
					listener.onError(e.toString());
				}
			}
		}.start();
	}
}
