/*
 * Dialog button handler that writes the dump report only when the positive button is pressed; any
 * other button does nothing here.
 */
package com.calnotia.ukflash2;

import android.content.DialogInterface;

class DumpDialogListener implements DialogInterface.OnClickListener {

	final MainActivity activity;

	DumpDialogListener(MainActivity a) {
		activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			activity.saveDumpReport();
			break;
		}

	}
}
