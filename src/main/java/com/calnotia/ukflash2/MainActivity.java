/*
 * Main screen of a kernel flasher. On creation it reads the hardware, manufacturer and model
 * properties and looks them up in DeviceList. It enables image selection only for a listed device;
 * an unlisted device is offered a dump report of system information instead. The picked image's
 * MD5 is shown and its path is escaped into a shell word, then the flash button runs dd from that
 * file onto the device's partition through FlashTask. Static fields hold the shell, the device
 * list, the detected device and the widgets, and SuCommandTask reads the shell directly.
 */
package com.calnotia.ukflash2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivity extends Activity implements View.OnClickListener {

	static PropertyReader propertyReader;
	/**
	 * Created at the end of onCreate and shared with SuCommandTask and the dump report, so run
	 * must not be called before MainActivity's onCreate has finished.
	 */
	public static ShellRunner shell;
	private static DeviceList devices;
	private static Device selectedDevice;
	final String TAG = "MainActivity";
	static Button selectButton;
	static Button flashButton;
	static Button rebootButton;
	static Button rebootRecoveryButton;
	private static TextView outputText;
	private static TextView selectedKernelText;
	/**
	 * Holds the selected image as a double-quoted, escaped shell word ready to paste into the dd
	 * command, or "ERROR!" after a cancelled pick.
	 */
	private static String kernelPath;
	static TextView flashLogText;
	private boolean suAvailable;
	private static final AtomicInteger viewIdCounter = new AtomicInteger(1);
	private static final int adsViewId = newViewId();

	/**
	 * On API 18 and later the platform generator is used. Otherwise the compare-and-set loop
	 * retries until it can advance the counter without another thread changing it in between, then
	 * returns the value it read. Example: with the counter at 0xFFFFFF the call returns 0xFFFFFF
	 * and stores 1.
	 */
	@SuppressLint("NewApi")
	public static int newViewId() {
		if (Build.VERSION.SDK_INT >= 18)
			return View.generateViewId();
		else {
			// Older APIs: hand out ids from a counter limited to 0xFFFFFF
			for (;;) {
				final int result = viewIdCounter.get();
				int newValue = result + 1;
				if (newValue > 0xFFFFFF)
					newValue = 1; // Roll over to 1, not 0.
				if (viewIdCounter.compareAndSet(result, newValue)) {
					return result;
				}
			}
		}
	}

	/**
	 * Both buttons hand the click to one SendDumpListener built with the report file.
	 */
	private void showSendDumpDialog(File report) {
		DialogInterface.OnClickListener sendDumpListener = new SendDumpListener(
				this, report);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do you want to send / share the dump file right now?")
				.setPositiveButton("Yes, do it!", sendDumpListener)
				.setNegativeButton("Not now", sendDumpListener).show();
	}

	/**
	 * Reads the file in 1024-byte chunks: read returns -1 at the end, which stops the loop, and a
	 * count of 0 adds nothing. Returns the 16-byte digest. A missing file throws from the
	 * FileInputStream constructor.
	 */
	public static byte[] computeMd5(String path) throws IOException,
			NoSuchAlgorithmException {
		InputStream is = new FileInputStream(path);

		MessageDigest complete = MessageDigest.getInstance("MD5");
		int count;
		byte[] buffer = new byte[1024];
		do {
			count = is.read(buffer);
			if (count > 0) {
				complete.update(buffer, 0, count);
			}
		} while (count != -1);
		is.close();
		return complete.digest();
	}

	public static String computeMd5Hex(String path) throws IOException,
			NoSuchAlgorithmException {
		byte[] b = computeMd5(path);
		String result = "";

		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 makes every value three hex digits, and substring(1) keeps the last
			// two, with any leading zero. Example: byte 0x0A gives 266, "10a", then "0a"; byte -1
			// masks to 255, giving "1ff", then "ff". Sixteen bytes give 32 characters.
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	private void setupAds() {
		FrameLayout adsFrameLayout = (FrameLayout) findViewById(R.id.adsFrame);
		com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(com.google.android.gms.ads.AdSize.g);
		adView.setId(adsViewId);
		adView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		adsFrameLayout.addView(adView);
		adView.loadAd(new com.google.android.gms.ads.f().a());

	}

	private void checkDevice() {
		// Each property read comes back with newlines, which are stripped so the strings compare
		// equal to the table entries.
		String codeName = propertyReader.read("getprop ro.hardware");
		codeName = codeName.replaceAll("\n", "");
		Log.w(TAG, "PropHardware: " + codeName);
		String manufacturer = propertyReader
				.read("getprop ro.product.manufacturer");
		manufacturer = manufacturer.replaceAll("\n", "");
		Log.w(TAG, "PropManufacturer: " + manufacturer);
		String model = propertyReader.read("getprop ro.product.model");
		model = model.replaceAll("\n", "");
		Log.w(TAG, "PropModel: " + model);
		// The probe has no partition path; matching ignores it, and the stored path is fetched
		// later through DeviceList.getKernelPath.
		selectedDevice = new Device(codeName, manufacturer, model, null);
		if (devices.isSupported(selectedDevice)) {
			outputText.setTextColor(Color.GREEN);
			outputText
					.setText(selectedDevice.getModel()
							+ "...\nIf you are 100% sure that this is your device proceed to the next step...");
			selectButton.setEnabled(true);
		} else {
			outputText.setTextColor(Color.RED);
			outputText.setText("ERROR: Unsuported device: "
					+ selectedDevice.getModel());
			Toast.makeText(this, "Unsuported device!", Toast.LENGTH_LONG)
					.show();

			// Choosing yes reaches saveDumpReport through DumpDialogListener. That click comes
			// after onCreate returns, by which time the shell exists.
			DialogInterface.OnClickListener dialogClickListener = new DumpDialogListener(
					this);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Your device is not supported! Do you want to make a dump file?"
							+ " It will help me to add support for your device"
							+ " in the next updates (No personal info)")
					.setPositiveButton("Yes, sure!", dialogClickListener)
					.setNegativeButton("No thanks", dialogClickListener).show();
		}
	}

	final void saveDumpReport() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, Environment.getExternalStorageState(),
					Toast.LENGTH_LONG).show();
			Toast.makeText(this, "ERROR: External storage not mounted!",
					Toast.LENGTH_LONG).show();
		} else {
			// Each section is the raw output of one shell command, run in order: properties, disk
			// usage, mounts and the partition table.
			String report = "UKF TOOL REPORT\n\n --- START ---\n\n"
					+ "GETPROP:\n\n" + shell.run("getprop") + "\n\n" + "DF:\n\n"
					+ shell.run("df") + "\n\n" + "MOUNT:\n\n"
					+ shell.run("mount") + "\n\n" + "PARTITIONS:\n\n"
					+ shell.run("cat /proc/partitions") + "--- EOF ---";
			File dumpReport = new File(Environment
					.getExternalStorageDirectory() + "/UKF_Dump.txt");
			// An existing report is deleted and recreated so the new text replaces it. A failure
			// to recreate is only reported, and the FileWriter below still opens the path.
			if (dumpReport.exists()) {
				dumpReport.delete();
				try {
					dumpReport.createNewFile();
				} catch (IOException e1) {
					Log.e(TAG, e1.getLocalizedMessage());
					Toast.makeText(this, e1.getLocalizedMessage(),
							Toast.LENGTH_LONG).show();
				}
			}
			try {
				FileWriter writer = new FileWriter(dumpReport);
				writer.write(report);
				writer.close();
				Toast.makeText(this,
						"Dump report saved in " + dumpReport.getPath(),
						Toast.LENGTH_LONG).show();
				showSendDumpDialog(dumpReport);
			} catch (IOException e) {
				Log.e(TAG, e.getLocalizedMessage());
				Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private void setupInterstitial() {
		com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(
				this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		interstitial.setAdListener(new InterstitialListener(this, interstitial));
		interstitial.loadAd(new com.google.android.gms.ads.f().a());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick clears the selection and hides the reboot buttons, so a previously
		// chosen image can no longer be flashed.
		if (resultCode == RESULT_CANCELED) {
			kernelPath = "ERROR!";
			selectedKernelText.setTextColor(Color.RED);
			selectedKernelText.setText("No kernel image selected!");
			flashButton.setEnabled(false);
			rebootButton.setVisibility(View.INVISIBLE);
			rebootButton.setEnabled(false);
			rebootRecoveryButton.setVisibility(View.INVISIBLE);
			rebootRecoveryButton.setEnabled(false);
		}
		// requestCode is not checked; the only request this class starts uses code 1. Any
		// exception here, including a missing or unreadable file during the MD5, is only logged
		// and leaves the screen unchanged.
		try {
			if (resultCode == RESULT_OK) {
				String imagePath = data.getData().getPath();
				String md5 = computeMd5Hex(imagePath);
				// Inside double quotes the shell still treats ", \, ` and $ specially, so each of
				// them gets a backslash. Example: /sdcard/a$b.img becomes "/sdcard/a\$b.img".
				kernelPath = "\"" + imagePath.replaceAll("([\"\\\\`$])", "\\\\$1") + "\"";
				// Done after escaping, so the $ of this variable stays unescaped and the shell
				// expands it inside the quotes.
				kernelPath = kernelPath.replace("/storage/emulated",
						"$EMULATED_STORAGE_SOURCE");

				boolean invalidExt = false;
				try {
					// The test compares only the last characters of the path, with no dot required
					// before them.
					if ((!imagePath.endsWith("bin")) && !imagePath.endsWith("md5")
							&& !imagePath.endsWith("img")) // Checking file
															// extension
						invalidExt = true;
				} catch (Exception e) {
					Log.e(TAG,
							"Null Pointer Exception / (checking file extension)");
				}

				if (invalidExt) {
					Toast.makeText(this, "Invalid file extension...",
							Toast.LENGTH_SHORT).show();
					selectedKernelText.setTextColor(Color.RED);
					selectedKernelText.setText("MD5: " + md5 + "KIF: "
							+ kernelPath + "\n\n" + "ERROR: "
							+ "Invalid file extension...");
					flashButton.setEnabled(false);
				} else if ((!md5.isEmpty()) && (!md5.equals("")) && (md5 != null)) {
					selectedKernelText
							.setTextColor(Color.GREEN);
					selectedKernelText.setText(kernelPath + " selected... \n\n" + "MD5: " + "\n"
							+ md5 + "\n"
							+ "If you are 101% sure that this is the correct kernel "
							+ "image proceed to the latest step and flash. ");
					flashButton.setEnabled(true);
				} else {
					selectedKernelText.setTextColor(Color.RED);
					selectedKernelText.setText("MD5: " + md5 + "KIF: "
							+ kernelPath + "\n\n" + "ERROR: "
							+ "Invalid file selected...");
					flashButton.setEnabled(false);
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "ERROR: (Checking device)");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonSelect:
			Intent intent = new Intent();
			try {
				intent.setType("*file/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(
						Intent.createChooser(intent, "Choose a kernel image"), 1);
			} catch (Exception e) {
				Log.e(TAG, "ERROR: (Selecting kernel)");
			}
			break;
		case R.id.buttonFlash:
			// kernelPath is already a quoted shell word, and the partition path is wrapped in
			// quotes here. $(...) captures dd's standard output, which becomes the command text
			// that FlashTask runs.
			String command = "echo $(dd if=" + kernelPath + " of=\""
					+ devices.getKernelPath(selectedDevice) + "\")";
			FlashTask task = new FlashTask(this);
			task.execute(command);
			break;
		case R.id.buttonReboot:
			shell.run("reboot");
			break;
		case R.id.buttonRebootRecovery:
			shell.run("reboot recovery");
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		setupAds();
		setupInterstitial();
		setupInterstitial();
		// Order matters: the device list, the property reader and all widgets must exist before
		// checkDevice, which uses the first two and writes to outputText and selectButton.
		devices = new DeviceList(this);
		propertyReader = new PropertyReader();
		selectButton = (Button) findViewById(R.id.buttonSelect);
		selectButton.setOnClickListener(this);
		flashButton = (Button) findViewById(R.id.buttonFlash);
		flashButton.setOnClickListener(this);
		rebootButton = (Button) findViewById(R.id.buttonReboot);
		rebootButton.setOnClickListener(this);
		rebootRecoveryButton = (Button) findViewById(R.id.buttonRebootRecovery);
		rebootRecoveryButton.setOnClickListener(this);
		outputText = (TextView) findViewById(R.id.outputText);
		outputText.setMovementMethod(new ScrollingMovementMethod());
		selectedKernelText = (TextView) findViewById(R.id.selectedKernel);
		selectedKernelText.setMovementMethod(new ScrollingMovementMethod());
		flashLogText = (TextView) findViewById(R.id.flashLog);
		flashLogText.setMovementMethod(new ScrollingMovementMethod());
		suAvailable = true;
		checkDevice();
		if (suAvailable) {
			shell = new ShellRunner();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.backupTool:
			if (!suAvailable)
				Toast.makeText(this, "SU binary not found!", Toast.LENGTH_SHORT)
						.show();
			else if (!devices.isSupported(selectedDevice))
				Toast.makeText(this, "Device not supported!", Toast.LENGTH_SHORT)
						.show();
			else {
				Intent i = new Intent(getApplicationContext(),
						BackupActivity.class);
				// Passes the partition path, not the selected image. BackupActivity reads it back
				// as "kPath" and copies from it.
				i.putExtra("kPath", devices.getKernelPath(selectedDevice)
						.toString());
				startActivity(i);
			}
			break;
		case R.id.about:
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
		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// For builds whose package name does not end in "paid", a missing, outdated or invalid
		// Play services install shows the library's error dialog, and dismissing that dialog
		// closes this activity.
		if (!getPackageName().endsWith("paid")) {
			int avail = com.google.android.gms.common.GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(this);
			switch (avail) {
			case com.google.android.gms.common.ConnectionResult.SERVICE_MISSING:
			case com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			case com.google.android.gms.common.ConnectionResult.SERVICE_INVALID:
				Dialog dialog = com.google.android.gms.common.GooglePlayServicesUtil
						.getErrorDialog(avail, this, 0);
				dialog.setOnDismissListener(new FinishOnDismissListener(this));
				dialog.show();
				break;
			default:
				break;
			}
		}
	}
}
