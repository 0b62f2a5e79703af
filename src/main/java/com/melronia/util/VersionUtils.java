/*
 * Reads the app's versionName from its own package info, and returns "-" if the package manager
 * cannot find the package.
 */
package com.melronia.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtils {
	public static String getVersion(Context context){
		String version = "-";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_SIGNATURES);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
}
