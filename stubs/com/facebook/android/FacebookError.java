package com.facebook.android;

/**
 * Stand-in for the old Facebook Android SDK's error (no registry serves that SDK): an error that
 * the Graph answered with.
 */
public class FacebookError extends Exception {
	private static final long serialVersionUID = 1L;

	public FacebookError(String message) {
		super(message);
	}
}
