/*
 * Reports a sign-in's end: success, or failure with its reason.
 */
package com.lanleria.social;

/**
 * Told how a facade's sign-in ended.
 */
public interface AuthListener {
	void onAuthSucceed();

	void onAuthFail(String error);
}
