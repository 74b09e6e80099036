/*
 * Runs one shell command for BackupActivity off the UI thread and reports the outcome on its
 * static widgets. onPreExecute shows the spinner and disables the backup button. doInBackground
 * runs the command through MainActivity's shared shell, and onPostExecute appends the result and
 * re-enables the button.
 */
package com.calnotia.ukflash2;

import android.graphics.Color;
import android.os.AsyncTask;
import android.widget.Toast;

class SuCommandTask extends AsyncTask<String, Integer, String> {

	final BackupActivity activity;

	SuCommandTask(BackupActivity a) {
		activity = a;
	}

	@Override
	protected String doInBackground(String... params) {
		// Uses the shell that MainActivity created in its onCreate, so MainActivity must have run
		// first. Only the first newline of the output is removed.
		return MainActivity.shell.run(params[0]).replaceFirst("\n", "");
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	protected void showResult(String result) {
		activity.setProgressBarIndeterminate(false);
		activity.setProgressBarIndeterminateVisibility(false);
		activity.setProgressBarVisibility(false);
		// Empty output is taken as a failure to get root access; any non-empty text counts as
		// success and is appended before "Done...".
		if (!result.isEmpty()) {
			BackupActivity.resultText.setTextColor(Color.GREEN);
			BackupActivity.resultText.setText(BackupActivity.resultText.getText() + result);
			BackupActivity.resultText.setText(BackupActivity.resultText.getText() + "\nDone...");
			Toast.makeText(activity, "UKF_Backup.bin stored in the root of SD Card", Toast.LENGTH_LONG).show();
		} else {
			BackupActivity.resultText.setTextColor(Color.RED);
			BackupActivity.resultText.setText(BackupActivity.resultText.getText() +  "\nERROR...");
			BackupActivity.resultText.setText(BackupActivity.resultText.getText() + "\nCouldn't get ROOT access!");
			Toast.makeText(activity, "Error getting ROOT access!", Toast.LENGTH_LONG).show();
		}
		// Reached on both branches, so the button is enabled again after every finished run.
		BackupActivity.backupButton.setEnabled(true);
	}

	@Override
	protected void onPreExecute() {
		activity.setProgressBarIndeterminate(true);
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setProgressBarVisibility(true);
		BackupActivity.backupButton.setEnabled(false);
	}
}
