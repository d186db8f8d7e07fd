/*
 * Both callbacks arrive on the facade's worker thread, so a listener that touches views has to
 * move that work to the main thread itself.
 */
package com.lanleria.social;

import android.os.Bundle;

/**
 * Receives a facade's answer off the main thread: the values it read, or the service's error.
 */
public interface GetListener {
	void onResponse(Bundle values);

	void onError(String error);
}
