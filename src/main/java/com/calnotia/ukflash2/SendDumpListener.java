/*
 * Handles a dialog's buttons. Only the positive one acts: it offers a chooser of apps for a
 * plain-text ACTION_SEND whose stream is the report file, and any other button does nothing here.
 */
package com.calnotia.ukflash2;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

class SendDumpListener implements DialogInterface.OnClickListener {

	final MainActivity activity;
	final File report;

	SendDumpListener(MainActivity a, File r) {
		activity = a;
		report = r;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(report));
			activity.startActivity(Intent.createChooser(send, "Send / share the dump file"));
			break;
		}

	}
}
