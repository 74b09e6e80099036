/*
 * Robolectric tests of the backup screen, opened from the flasher's menu, and of the menus and ads
 * the two screens share. Every test starts from Start.host's mounted storage and installed Play
 * services on the default phone. tearDown puts that phone back, so a test that picks another one
 * leaves nothing behind.
 */
package com.calnotia.ukflash2;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

	@Before
	public void setUp() throws Exception {
		Start.host();
		Start.phone(null);
	}

	@After
	public void tearDown() throws Exception {
		Start.phone(null);
	}

	// The backup screen as the flasher's menu opens it
	static BackupActivity openBackup(MainActivity main) {
		// Clicks the backup menu item and checks that the started intent carries the partition
		// path under kPath. It then builds the backup activity from that same intent, so the
		// screen gets exactly what the flasher sent.
		shadowOf(main).clickMenuItem(R.id.backupTool);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("/dev/block/mmcblk0p5", intent.getStringExtra("kPath"));
		return Robolectric.buildActivity(BackupActivity.class, intent).setup().get();
	}

	@Test
	public void backupCopiesPartitionToStorage() throws Exception {
		// Holding AsyncTask work until runAll lets the test see that refused clicks queue no copy,
		// because runAll returns the number of tasks it ran.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		BackupActivity backup = openBackup((MainActivity) Start.launch());
		File storage = Environment.getExternalStorageDirectory();
		TextView result = (TextView) backup.findViewById(R.id.tvBackup);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		backup.findViewById(R.id.buttonBackup).performClick();
		assertEquals("ERROR: \n\nExternal Storage not mounted", result.getText().toString());
		assertEquals(0, executor.runAll());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs uses 4096-byte blocks, so 4000 available blocks are 16,384,000 bytes.
		// Integer division by 1,048,576 gives 15 MB, which is reported as too little; the 6000
		// blocks below give 23 MB, which is accepted.
		ShadowStatFs.registerStats(storage, 10000, 4000, 4000); // 15 MB
		backup.findViewById(R.id.buttonBackup).performClick();
		assertEquals(Color.RED, result.getCurrentTextColor());
		assertTrue(result.getText().toString().contains("Storage space is not enough!: 15Mb."));
		assertEquals(0, executor.runAll());

		ShadowStatFs.registerStats(storage, 10000, 6000, 6000); // 23 MB
		backup.findViewById(R.id.buttonBackup).performClick();
		executor.runAll();
		// runAll does the copy in the background; idling the main looper then delivers the task's
		// result to the screen.
		shadowOf(getMainLooper()).idle();
		// dd's own report: the stand-in phone has no such partition
		String text = result.getText().toString();
		assertEquals(Color.GREEN, result.getCurrentTextColor());
		assertTrue(text, text.contains("enough: 23 Mb.") && text.contains("'/dev/block/mmcblk0p5'"));
		assertTrue(text.endsWith("\nDone..."));
		assertEquals("UKF_Backup.bin stored in the root of SD Card", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unsupportedPhoneHasNoBackup() throws Exception {
		Start.phone(MainActivityTest.UNSUPPORTED);
		MainActivity main = (MainActivity) Start.launch();
		shadowOf(main).clickMenuItem(R.id.backupTool);
		assertEquals("Device not supported!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void flasherMenuLeavesBackup() throws Exception {
		BackupActivity backup = openBackup((MainActivity) Start.launch());
		// Choosing the flasher from the backup screen just finishes it.
		shadowOf(backup).clickMenuItem(R.id.menu_flash);
		assertTrue(backup.isFinishing());
	}

	@Test
	public void aboutShowsVersionOnBothScreens() throws Exception {
		MainActivity main = (MainActivity) Start.launch();
		shadowOf(main).clickMenuItem(R.id.about);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("UKF Tool v1.0 "));
		// Clearing toasts makes the second check see the backup screen's toast, not the one the
		// main screen left.
		ShadowToast.reset();
		shadowOf(openBackup(main)).clickMenuItem(R.id.about2);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("UKF Tool v1.0 "));
	}

	@Test
	public void adsOnBothScreens() throws Exception {
		MainActivity main = (MainActivity) Start.launch();
		assertTrue(((FrameLayout) main.findViewById(R.id.adsFrame)).getChildAt(0)
				instanceof com.google.android.gms.ads.AdView);
		// The interstitial logs under this tag when shown, which proves the launch loaded and
		// displayed it.
		assertFalse(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		BackupActivity backup = openBackup(main);
		assertTrue(((FrameLayout) backup.findViewById(R.id.adsFrame_backup)).getChildAt(0)
				instanceof com.google.android.gms.ads.AdView);
	}
}
