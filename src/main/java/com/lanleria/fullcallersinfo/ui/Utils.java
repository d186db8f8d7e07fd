/*
 * Holds static helpers for the UI: reading numeric theme parameters with a fallback, and sending
 * the user to the paid version through a confirmation dialog.
 */
package com.lanleria.fullcallersinfo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanleria.android.common.helper.DialogHelper;
import com.lanleria.fullcallersinfo.R;

import java.util.Map;

public class Utils {
    private static final String paidVersionURL = "market://details?id=" + "com.lanleria.icaller.pro";

    /**
     * Parses the value as an int but returns a float. A missing key, a null value or a non-integer
     * such as "12.5" all give defaultValue; for example, "12" gives 12.0. params itself must not
     * be null.
     */
    public static float getIntegerParam(Map<String, String> params, String paramName,
            float defaultValue) {
        float result = defaultValue;
        
        if( params.containsKey(paramName)) {
            try {
                result = Integer.parseInt(params.get(paramName));
            } catch( NumberFormatException e) {
            }
        }
        
        return result;
    }
    
    /**
     * OK opens the paid version; Cancel has no listener and just closes the dialog.
     */
    public static void showFullVersionDialog(final Context context) {
        DialogHelper.createBuilder(context, R.string.paidThemeTitle, R.string.paidThemeMessage)
        .setPositiveButton(R.string.dialogOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openPaidVersion(context);
            }
        }).setNegativeButton(R.string.dialogCancel, null).show();
    }
    
    public static void openPaidVersion(Context context) {
		// Opens the market listing with an ACTION_VIEW intent, which the system routes to whatever
		// app handles that URI.
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(paidVersionURL));
		context.startActivity(myIntent);

    }
}
