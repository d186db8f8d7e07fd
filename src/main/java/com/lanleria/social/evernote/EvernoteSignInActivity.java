/*
 * Two HTTP round trips run on worker threads, and the authorize dialog between them runs on the UI
 * thread. Every exit, whether success, refusal or cancel, ends in finish() on the UI thread. The
 * consumer key and secret come from the launching intent's extras on every OAuth call.
 */
package com.lanleria.social.evernote;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.lanleria.social.R;
import com.lanleria.social.SignInDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Evernote's OAuth 1.0a sign-in (PLAINTEXT signature): gets a request token, shows the authorize
 * page, takes the verifier from the callback and trades it for the token and the note store URL,
 * which it keeps in the app preferences. A refusal is shown with the service's error. Then it
 * closes.
 */
public class EvernoteSignInActivity extends Activity {

	static final String EXTRA_KEY = "key", EXTRA_SECRET = "secret";
	/**
	 * A custom-scheme address that SignInDialog catches by prefix, so it is never actually loaded.
	 */
	static final String CALLBACK = "icaller-evernote://callback";

	private SharedPreferences mPrefs;
	private String mServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = getSharedPreferences(getString(R.string.prefFileName), MODE_PRIVATE);
		// Falls back to the public service; a stored value redirects both OAuth calls and the
		// authorize page.
		mServer = mPrefs.getString("evernote-server", "https://www.evernote.com");
		new Thread() {
			@Override
			public void run() {
				// Step one, the request token: the empty token secret makes the PLAINTEXT
				// signature "consumerSecret&".
				final Uri answer = oauth("&oauth_callback=" + Uri.encode(CALLBACK), "");
				final String token = answer.getQueryParameter("oauth_token");
				// A missing oauth_token means a refusal or a failed connection; the whole query,
				// which holds the error text, is what gets shown.
				if (token == null) {
					fail(answer.getQuery());
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The dialog has to be built on the UI thread, hence the hop back from the
						// worker thread.
						signIn(token, answer.getQueryParameter("oauth_token_secret"));
					}
				});
			}
		}.start();
	}

	private void signIn(final String requestToken, final String requestSecret) {
		new SignInDialog(this, mServer + "/OAuth.action?oauth_token=" + Uri.encode(requestToken), CALLBACK, new SignInDialog.Listener() {
			@Override
			public void onCallback(String url) {
				// A cancelled dialog gives null, and so does a callback without a verifier; both
				// end as a cancelled sign-in.
				final String verifier = url == null ? null : Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null) {
					fail("Sign-in cancelled");
					return;
				}
				new Thread() {
					@Override
					public void run() {
						// Step two: the request secret now completes the signature as
						// "consumerSecret&requestSecret".
						Uri answer = oauth("&oauth_token=" + Uri.encode(requestToken) + "&oauth_verifier=" + Uri.encode(verifier), requestSecret);
						String token = answer.getQueryParameter("oauth_token");
						String noteStore = answer.getQueryParameter("edam_noteStoreUrl");
						// Both values are required, since EvernoteFacade needs the token for every
						// read and the URL to reach the note store.
						if (token == null || noteStore == null) {
							fail(answer.getQuery());
							return;
						}
						// commit() writes synchronously on this worker thread, so both keys are
						// stored before the activity finishes.
						mPrefs.edit().putString("evernote-token", token).putString("evernote-notestore", noteStore).commit();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					}
				}.start();
			}
		}).show();
	}

	/** Calls the OAuth endpoint; the form-encoded answer (or the error's text) is the returned URI's query. */
	private Uri oauth(String params, String tokenSecret) {
		// The PLAINTEXT signature is the consumer secret, then "&", then the token secret; a null
		// token secret counts as empty.
		String secret = getIntent().getStringExtra(EXTRA_SECRET) + "&" + (tokenSecret == null ? "" : tokenSecret);
		// Every OAuth parameter goes in the query string. The timestamp is in seconds, and the
		// nonce comes from nanoTime, so two quick calls differ.
		String url = mServer + "/oauth?oauth_consumer_key=" + Uri.encode(getIntent().getStringExtra(EXTRA_KEY))
				+ "&oauth_signature_method=PLAINTEXT&oauth_signature=" + Uri.encode(secret)
				+ "&oauth_timestamp=" + System.currentTimeMillis() / 1000 + "&oauth_nonce=" + System.nanoTime() + params;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// For statuses of 400 and above the body is read from the error stream, so the
			// service's error text reaches fail() instead of an exception.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
			in.close();
			// The fixed scheme and host let Uri parse the form-encoded body as a query: a body
			// "oauth_token=a&oauth_token_secret=b" gives getQueryParameter("oauth_token") = "a".
			return Uri.parse("http://answer/?" + out.toString("UTF-8"));
		} catch (IOException e) {
			// The exception text is encoded so it survives intact as the query; it carries no
			// oauth_token, so callers take the failure path and show it.
			return Uri.parse("http://answer/?" + Uri.encode(e.toString()));
		}
	}

	/**
	 * Callable from any thread: the toast and finish() always run on the UI thread.
	 */
	private void fail(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(EvernoteSignInActivity.this, error, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
}
