/*
 * Holds the Twitter OAuth key, secret and callback that SynchronizationService uses to build its
 * Twitter facade.
 */
package com.lanleria.fullcallersinfo;

/**
 * The app's keys at the social services. Placeholders: the real keys are given when the app is
 * registered with each service.
 */
public class SocialApps {
	public static final String TWITTER_OAUTH_KEY = "YOUR_TWITTER_OAUTH_KEY";
	public static final String TWITTER_OAUTH_SECRET = "YOUR_TWITTER_OAUTH_SECRET";
	public static final String TWITTER_CALLBACK_URL = "icaller-twitter://callback";
}
