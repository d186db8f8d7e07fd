/*
 * Builds an alert dialog builder whose title and message come from string resources; the caller
 * adds buttons and shows it.
 */
package com.lanleria.android.common.helper;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {
	/**
	 * An AlertDialog.Builder with the given title and message.
	 */
	public static AlertDialog.Builder createBuilder(Context context, int titleId, int messageId) {
		return new AlertDialog.Builder(context).setTitle(titleId).setMessage(messageId);
	}
}
