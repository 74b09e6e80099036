// Stand-in for Google Play services (not rebuilt): it answers from this phone's package manager,
// whether the package com.google.android.gms is installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {

	/**
	 * Checks only that the package is installed; the real check also rejects outdated or wrongly
	 * signed versions.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		String problem = errorCode == ConnectionResult.SERVICE_MISSING ? "are missing"
				: errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? "need an update"
				: "are not valid";
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services " + problem + ".")
				.setPositiveButton("OK", null).create();
	}
}
