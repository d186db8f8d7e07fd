package com.lanleria.fullcallersinfo;

import android.content.Context;

public class VersionAnalyzer {

	/**
	 * Provide the information about the version of installed application.
	 * @param context - context of application.
	 * @return true - pro version, false - free version.
	 */
	public static boolean isProVersion(Context context){
		String PackageName = context.getPackageName();
		// Pro mode depends only on the package name, so renaming the package switches every Pro
		// check.
		return PackageName.contains(".icaller.pro");
	}
}
