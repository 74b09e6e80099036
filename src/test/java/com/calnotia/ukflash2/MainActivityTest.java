/*
 * Robolectric tests of the flasher screen: device detection from getprop, the dump offer for
 * unsupported phones, picking and checking a kernel image, flashing, rebooting and the Play
 * services check. Phones are chosen through Start.phone before Start.launch, because detection
 * happens as the activity is set up; tearDown restores the default. Flash work runs on a paused
 * executor, so the test controls when the background task and its result run.
 */
package com.calnotia.ukflash2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * getprop lines in Start.phone's key=value form; the model value is what the error message
	 * names.
	 */
	static final String UNSUPPORTED = "ro.hardware=qcom\nro.product.manufacturer=OnePlus\nro.product.model=A0001\n";

	/**
	 * Holds the picked image files. Each name can be created only once per test, because newFile
	 * fails on an existing file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		Start.host();
		Start.phone(null);
	}

	@After
	public void tearDown() throws Exception {
		Start.phone(null);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int color(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	Intent pick(MainActivity main, String name) throws Exception {
		// Clicks Select and checks that the chooser wraps a GET_CONTENT request. It then writes
		// the six bytes kernel into a new file and answers the chooser with it. The chooser is
		// returned so later results can go to the same request.
		main.findViewById(R.id.buttonSelect).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT,
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File image = folder.newFile(name);
		Files.write(image.toPath(), "kernel".getBytes());
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(image)));
		return chooser;
	}

	@Test
	public void supportedPhoneCanSelect() throws Exception {
		MainActivity main = (MainActivity) Start.launch();
		// The default phone is accepted with a green message naming GT-I9300.
		assertEquals(Color.GREEN, color(main, R.id.outputText));
		assertTrue(text(main, R.id.outputText).startsWith(
				"GT-I9300...\nIf you are 100% sure"));
		assertTrue(main.findViewById(R.id.buttonSelect).isEnabled());
		// neither the dump offer nor the Play services error
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void unsupportedPhoneOffersDump() throws Exception {
		Start.phone(UNSUPPORTED);
		MainActivity main = (MainActivity) Start.launch();
		assertEquals(Color.RED, color(main, R.id.outputText));
		assertEquals("ERROR: Unsuported device: A0001", text(main, R.id.outputText));
		assertEquals("Unsuported device!", ShadowToast.getTextOfLatestToast());
		assertFalse(main.findViewById(R.id.buttonSelect).isEnabled());
		// A showing dialog here is the dump offer, since Play services are installed.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void dumpReportIsSavedAndShared() throws Exception {
		Start.phone(UNSUPPORTED);
		MainActivity main = (MainActivity) Start.launch();
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the save finish before the file is read.
		shadowOf(getMainLooper()).idle();
		File dump = new File(Environment.getExternalStorageDirectory(), "UKF_Dump.txt");
		String report = new String(Files.readAllBytes(dump.toPath()));
		// The key=value lines come back in getprop's [key]: [value] form under a GETPROP heading.
		assertTrue(report.contains("GETPROP:\n\n[ro.hardware]: [qcom]\n"));
		assertTrue(report.contains("[ro.product.model]: [A0001]"));
		assertTrue(report.contains("PARTITIONS:") && report.endsWith("--- EOF ---"));
		assertEquals("Dump report saved in " + dump.getPath(),
				ShadowToast.getTextOfLatestToast());

		// After saving, the latest dialog is the share offer; its positive button opens a chooser
		// around an ACTION_SEND of the dump file.
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(dump), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void dumpReportNeedsMountedStorage() throws Exception {
		Start.phone(UNSUPPORTED);
		Start.launch();
		// Storage is unmounted only after launch, so the dump offer still appears and the refusal
		// comes at saving.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("ERROR: External storage not mounted!",
				ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "UKF_Dump.txt").exists());
	}

	@Test
	public void selectKernelImage() throws Exception {
		MainActivity main = (MainActivity) Start.launch();
		Intent chooser = pick(main, "boot.img");
		assertEquals(Color.GREEN, color(main, R.id.selectedKernel));
		String selected = text(main, R.id.selectedKernel);
		assertTrue(selected.startsWith("\"" + new File(folder.getRoot(), "boot.img") + "\" selected"));
		// This is the MD5 of the six bytes kernel that pick writes.
		assertTrue(selected.contains("MD5: \n50484c19f1afdaf3841a0d821ed393d2\n"));
		assertTrue(main.findViewById(R.id.buttonFlash).isEnabled());

		// A second pick replaces the first; a non-.img extension turns the text red and disables
		// Flash.
		pick(main, "boot.zip");
		assertEquals(Color.RED, color(main, R.id.selectedKernel));
		assertTrue(text(main, R.id.selectedKernel).endsWith("ERROR: Invalid file extension..."));
		assertFalse(main.findViewById(R.id.buttonFlash).isEnabled());

		// Cancelling the same request clears the selection. The reboot button stays hidden, since
		// a successful flash is what shows it.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertEquals("No kernel image selected!", text(main, R.id.selectedKernel));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.buttonReboot).getVisibility());
	}

	@Test
	public void flashWritesImageToPartition() throws Exception {
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		MainActivity main = (MainActivity) Start.launch();
		Intent chooser = pick(main, "boot$1.img");
		// a file that can't be read leaves the checked image selected
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(folder.getRoot(), "gone.img"))));
		main.findViewById(R.id.buttonFlash).performClick();
		// Flash is disabled as soon as the task is queued, before any background work runs.
		assertFalse(main.findViewById(R.id.buttonFlash).isEnabled());
		executor.runAll();
		// runAll runs the su command; idling then delivers onPostExecute, which appends the output
		// and Done and shows the reboot buttons.
		shadowOf(getMainLooper()).idle();
		// dd's own report: it read the image, but the stand-in phone has no such partition
		String log = text(main, R.id.flashLog);
		assertTrue(log, log.contains("/dev/block/mmcblk0p5") && log.endsWith("\nDone..."));
		assertEquals(View.VISIBLE, main.findViewById(R.id.buttonReboot).getVisibility());
		assertTrue(main.findViewById(R.id.buttonRebootRecovery).isEnabled());
		assertTrue(main.findViewById(R.id.buttonFlash).isEnabled());
	}

	@Test
	public void rebootsReachThePhone() throws Exception {
		// Reboot commands that reach the phone are appended, one per line, to the file UKF_REBOOTS
		// names. Deleting it first leaves only this test's lines.
		File reboots = new File(System.getenv("UKF_REBOOTS"));
		reboots.delete();
		MainActivity main = (MainActivity) Start.launch();
		main.findViewById(R.id.buttonReboot).performClick();
		main.findViewById(R.id.buttonRebootRecovery).performClick();
		assertEquals(Arrays.asList("reboot", "reboot recovery"),
				Files.readAllLines(reboots.toPath()));
	}

	@Test
	public void missingPlayServicesCloseTheApp() throws Exception {
		// Removing the package Start.host installed makes the Play services check fail at launch.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.removePackage("com.google.android.gms");
		MainActivity main = (MainActivity) Start.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Google Play services are missing.", shadowOf(dialog).getMessage());
		dialog.dismiss();
		// Dismissing the error dialog and idling runs its dismiss handling, which finishes the
		// activity.
		shadowOf(getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
