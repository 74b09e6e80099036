/*
 * Copies the device's kernel partition to a file in external storage with dd, run through the
 * shared shell on a background task. MainActivity starts this screen and passes the partition path
 * as the "kPath" extra. onCreate keeps the path and the widgets in static fields, because
 * SuCommandTask reads and updates the button and result text directly. A click checks that storage
 * is mounted and has enough room, then builds the command and hands it to SuCommandTask, which
 * appends the outcome.
 */
package com.calnotia.ukflash2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class BackupActivity extends Activity implements View.OnClickListener {

	final String TAG = "BackupActivity";
	/**
	 * Static so SuCommandTask can disable it during a backup and re-enable it afterwards; it is
	 * set in onCreate, so no task may start before that.
	 */
	static Button backupButton;
	static TextView resultText;
	private static String kernelPath;
	private static final int adsViewId = MainActivity.newViewId();

	private void setupAds() {
		FrameLayout adsFrameLayout = (FrameLayout) findViewById(R.id.adsFrame_backup);
		com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(com.google.android.gms.ads.AdSize.g);
		adView.setId(adsViewId);
		adView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		adsFrameLayout.addView(adView);
		adView.loadAd(new com.google.android.gms.ads.f().a());

	}

	/**
	 * Wraps the text in single quotes so the shell takes it as one literal word, and turns each
	 * embedded quote into '\'' (close, escaped quote, reopen). Example: a'b becomes 'a'\''b'. A
	 * null input becomes the word null.
	 */
	private static String shellQuote(String s) {
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}

	public long getAvailableSpaceMb() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		// The cast makes the product long before multiplying, so large volumes don't overflow int
		// arithmetic.
		long bytesAvailable = stat.getAvailableBlocks()
				* (long) stat.getBlockSize();
		// Integer division by 1024*1024 rounds down: 5000 blocks of 4096 bytes are 20,480,000
		// bytes, giving 19, which fails the 20 MB check.
		return bytesAvailable / 1048576;
	}

	@Override
	public void onClick(View v) {
		boolean enoughSpace = true;
		switch (v.getId()) {
		case R.id.buttonBackup:
			int availableMb = (int) getAvailableSpaceMb();
			if (availableMb < 20) // at least 20 MB free are required for the backup image
				enoughSpace = false;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				resultText.setTextColor(Color.GREEN);
				resultText
						.setText("RESULT: \n\nExternal Storage mounted! Checking available space...");
				if (enoughSpace) {
					resultText.setTextColor(Color.GREEN);
					resultText.setText(resultText.getText()
							+ "\nStorage space is enough: " + availableMb
							+ " Mb.\nProceeding to backup...\n");
					String destin = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/UKF_Backup.bin";

					// The path is not quoted in the command, so the shell expands this variable at
					// run time in place of the emulated-storage prefix.
					destin = destin.replace("/storage/emulated",
							"$EMULATED_STORAGE_SOURCE");

					// Backticks capture dd's standard output and echo it, so whatever dd prints
					// there becomes the task's result.
					String cmd = "echo `dd if=" + shellQuote(kernelPath) + " of=" + destin
							+ "`";
					try {
						// A new task is made per click. Only failures while creating or starting
						// it land in the catch below; the outcome of the command itself arrives
						// through the task.
						new SuCommandTask(this).execute(cmd);
					} catch (Exception e) {
						resultText
								.setText(resultText.getText()
										+ "ERROR: Couldn't execute SU command");
					}
				} else {
					resultText.setTextColor(Color.RED);
					resultText.setText(resultText.getText()
							+ "\nStorage space is not enough!: " + availableMb
							+ "Mb. Free some space and try again.");
				}
			} else {
				resultText.setTextColor(Color.RED);
				resultText
						.setText("ERROR: \n\nExternal Storage not mounted");
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; it enables the spinner that SuCommandTask shows and
		// hides.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_backup);
		
		if (!getPackageName().endsWith("paid"))
			setupAds();
		kernelPath = getIntent().getStringExtra("kPath");
		backupButton = (Button) findViewById(R.id.buttonBackup);
		backupButton.setOnClickListener(this);
		resultText = (TextView) findViewById(R.id.tvBackup);
		resultText.setMovementMethod(new ScrollingMovementMethod());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_backup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_flash:
			finish();
			break;
		case R.id.about2:
			try {
				Toast.makeText(
						this,
						"\t\t  UKF Tool v"
								+ getPackageManager().getPackageInfo(
										getPackageName(), 0).versionName
								+ " \nDeveoped by [XDA: exampledev]",
						Toast.LENGTH_LONG).show();
			} catch (PackageManager.NameNotFoundException e) {
				Toast.makeText(this, "App developed by [XDA: exampledev]",
						Toast.LENGTH_LONG).show();
				Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
