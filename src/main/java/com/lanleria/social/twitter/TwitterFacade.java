/*
 * The constructor builds one twitter4j instance with every endpoint under the configured server,
 * and sign-in and the reads share it. It gets an access token either from the preferences at
 * construction or during sign-in. Sign-in network calls run on worker threads, while the dialog
 * and every AuthListener callback run on the main looper. GetListener callbacks come straight from
 * the worker thread. The reads rely on the stored user id and token, so a sign-in must have
 * completed first.
 */
package com.lanleria.social.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanleria.social.AuthListener;
import com.lanleria.social.GetListener;
import com.lanleria.social.R;
import com.lanleria.social.SignInDialog;

import twitter4j.CursorSupport;
import twitter4j.Paging;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter for the app, through twitter4j: signs in with OAuth 1.0a (request token, the authorize
 * page in a WebView, the callback with its verifier, access token), keeps the access token in the
 * app preferences and reads the account's data with it. Twitter is reached at the address that
 * the preference "twitter-server" gives, the public service by default.
 */
public class TwitterFacade {

	private final Context mContext;
	private final String mCallbackUrl;
	private final SharedPreferences mPrefs;
	private final String mServer;
	private final Twitter mTwitter;
	/**
	 * Carries sign-in results to the main thread, whichever thread produced them.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public TwitterFacade(Context context, String key, String secret, String callbackUrl) {
		mContext = context;
		mCallbackUrl = callbackUrl;
		mPrefs = context.getSharedPreferences(context.getString(R.string.prefFileName), Context.MODE_PRIVATE);
		mServer = mPrefs.getString("twitter-server", "https://api.twitter.com");
		// REST calls go to the 1.1 API under mServer, and all the OAuth endpoints sit under
		// mServer too, so a non-default server handles every call.
		ConfigurationBuilder conf = new ConfigurationBuilder().setOAuthConsumerKey(key).setOAuthConsumerSecret(secret)
				.setRestBaseURL(mServer + "/1.1/").setOAuthRequestTokenURL(mServer + "/oauth/request_token")
				.setOAuthAuthorizationURL(mServer + "/oauth/authorize").setOAuthAccessTokenURL(mServer + "/oauth/access_token")
				.setOAuthAuthenticationURL(mServer + "/oauth/authenticate");
		mTwitter = new TwitterFactory(conf.build()).getInstance();
		// Restores the saved token so reads work without a new sign-in; the user id falls back to
		// 0 if it is missing.
		if (isAuthorized()) {
			mTwitter.setOAuthAccessToken(new AccessToken(mPrefs.getString("twitter-token", null),
					mPrefs.getString("twitter-secret", null), mPrefs.getLong("twitter-user-id", 0)));
		}
	}

	public boolean isAuthorized() {
		return mPrefs.contains("twitter-token");
	}

	public void authorize(final AuthListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					// A network call, so it runs off the main thread. Passing the callback URL
					// makes the authorize page redirect to the address SignInDialog watches for.
					final RequestToken requestToken = mTwitter.getOAuthRequestToken(mCallbackUrl);
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							// SignInDialog has to be created and shown on the main thread.
							signIn(requestToken, listener);
						}
					});
				} catch (TwitterException e) {
					fail(listener, e);
				}
			}
		}.start();
	}

	private void signIn(final RequestToken requestToken, final AuthListener listener) {
		// The authorize address is built from mServer, so the page follows the configured server
		// like the other endpoints.
		new SignInDialog(mContext, mServer + "/oauth/authorize?oauth_token=" + Uri.encode(requestToken.getToken()), mCallbackUrl, new SignInDialog.Listener() {
			@Override
			public void onCallback(String url) {
				// A null URL from a cancelled dialog and a callback without a verifier both report
				// "Sign-in cancelled".
				final String verifier = url == null ? null : Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null) {
					listener.onAuthFail("Sign-in cancelled");
					return;
				}
				new Thread() {
					@Override
					public void run() {
						try {
							// Another network call, on this worker thread; twitter4j also keeps
							// the returned access token on mTwitter for the later reads.
							AccessToken token = mTwitter.getOAuthAccessToken(requestToken, verifier);
							// Token, secret and user id are stored together; the constructor
							// rebuilds the AccessToken from these three on the next start.
							mPrefs.edit().putString("twitter-token", token.getToken())
									.putString("twitter-secret", token.getTokenSecret())
									.putLong("twitter-user-id", token.getUserId()).commit();
							mMainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onAuthSucceed();
								}
							});
						} catch (TwitterException e) {
							fail(listener, e);
						}
					}
				}.start();
			}
		}).show();
	}

	/**
	 * Both authorization steps share this failure path, which delivers twitter4j's message on the
	 * main thread.
	 */
	private void fail(final AuthListener listener, final TwitterException e) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onAuthFail(e.getMessage());
			}
		});
	}

	/** Answers off the main thread with "friends", the twitter4j ResponseList of the accounts that the signed-in account follows. */
	public void requestFriendList(final GetListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					Bundle values = new Bundle();
					// Uses the stored user id of the signed-in account. Only the first cursor page
					// is fetched, so a long list of followed accounts is cut off after that page.
					values.putSerializable("friends", mTwitter.getFriendsList(mPrefs.getLong("twitter-user-id", 0), CursorSupport.START));
					listener.onResponse(values);
				} catch (TwitterException e) {
					listener.onError(e.getMessage());
				}
			}
		}.start();
	}

	/** Answers off the main thread with "statuses", the twitter4j ResponseList holding the user's newest tweet. */
	public void requestUserTimeline(final long userId, final GetListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					Bundle values = new Bundle();
					// Paging(1, 1) asks for page 1 with one tweet per page, so only the newest
					// tweet comes back.
					values.putSerializable("statuses", mTwitter.getUserTimeline(userId, new Paging(1, 1)));
					listener.onResponse(values);
				} catch (TwitterException e) {
					listener.onError(e.getMessage());
				}
			}
		}.start();
	}
}
