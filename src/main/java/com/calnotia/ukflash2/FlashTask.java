/*
 * Runs one root shell command off the UI thread and reports the result into MainActivity's static
 * log text and buttons. onPreExecute shows progress and disables the flash button so no second run
 * can start. doInBackground runs params[0] through MainActivity.shell. onPostExecute runs back on
 * the UI thread and treats any output as success and empty output as a root failure.
 */
package com.calnotia.ukflash2;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

class FlashTask extends AsyncTask<String, Integer, String> {

	final MainActivity activity;

	FlashTask(MainActivity a) {
		activity = a;
	}

	@Override
	protected String doInBackground(String... params) {
		// Only the first newline in the output is removed; any later ones stay.
		return MainActivity.shell.run(params[0]).replaceFirst("\n", "");
	}

	@Override
	protected void onPostExecute(String result) {
		activity.setProgressBarIndeterminate(false);
		activity.setProgressBarIndeterminateVisibility(false);
		activity.setProgressBarVisibility(false);
		if (!result.isEmpty()) {
			MainActivity.flashLogText.setTextColor(Color.GREEN);
			MainActivity.flashLogText.setText(MainActivity.flashLogText.getText() + result);
			MainActivity.flashLogText.setText(MainActivity.flashLogText.getText() + "\nDone...");
			MainActivity.rebootButton.setVisibility(View.VISIBLE);
			MainActivity.rebootButton.setEnabled(true);
			MainActivity.rebootRecoveryButton.setVisibility(View.VISIBLE);
			MainActivity.rebootRecoveryButton.setEnabled(true);
		} else {
			MainActivity.flashLogText.setTextColor(Color.RED);
			MainActivity.flashLogText.setText(MainActivity.flashLogText.getText() + "\nERROR...");
			MainActivity.flashLogText.setText(MainActivity.flashLogText.getText() + "\nCouldn't get ROOT access!");
		}
		// Re-enabled on both branches, so another attempt is always possible.
		MainActivity.flashButton.setEnabled(true);
	}

	@Override
	protected void onPreExecute() {
		activity.setProgressBarIndeterminate(true);
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setProgressBarVisibility(true);
		MainActivity.flashButton.setEnabled(false);
	}
}
