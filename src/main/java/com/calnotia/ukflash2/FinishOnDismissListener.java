/*
 * Finishes the given activity whenever the dialog it is attached to is dismissed, for any reason.
 */
package com.calnotia.ukflash2;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {

	final MainActivity activity;

	FinishOnDismissListener(MainActivity a) {
		activity = a;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}

}
