/*
 * Converts dp to px by the display density, rounding: at density 1.5, 3 dp gives 4.5 and so 5 px.
 */
package com.lanleria.android.common.helper;

import android.content.Context;

public class DpHelper {
	/**
	 * Converts density-independent pixels to pixels for the display's density.
	 */
	public static int convertToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
}
