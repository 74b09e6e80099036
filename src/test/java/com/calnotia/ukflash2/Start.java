/*
 * Shared setup for the Robolectric tests, plus a runnable check that prints the launched screen.
 * host and phone set up what the app sees (storage, Play services and the getprop file) and must
 * run before launch. launch builds the manifest's launcher activity through its full setup, and
 * print then walks the resulting view tree.
 */
package com.calnotia.ukflash2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

// The start: `mvn -q test -Dtest=Start` launches the manifest's launcher activity under Robolectric,
// the Android host here, on the stand-in phone of stubs/, and prints what the screen shows.
@RunWith(RobolectricTestRunner.class)
public class Start {

	// The host's part: external storage mounted, Google Play services installed
	static void host() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.installPackage(playServices);
	}

	// Picks the phone that getprop reads (key=value lines), or the default one with null
	static void phone(String props) throws IOException {
		// UKF_PHONE must be set; without it new File gets null and throws NullPointerException.
		File file = new File(System.getenv("UKF_PHONE"));
		// Deleting first means null leaves no file at all, which is what selects the default
		// phone.
		file.delete();
		if (props != null) {
			FileWriter writer = new FileWriter(file);
			writer.write(props);
			writer.close();
		}
	}

	@SuppressWarnings("unchecked")
	static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// Needs the manifest to declare a launcher activity; otherwise this intent is null and
		// getComponent throws.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName());
		Class<? extends Activity> activity = (Class<? extends Activity>) Class
				.forName(launcher.getComponent().getClassName());
		// setup() runs create, start, resume and the rest, so launch returns an activity already
		// showing its views.
		return Robolectric.buildActivity(activity, launcher).setup().get();
	}

	static void print(View view) {
		// A hidden view hides its whole subtree, so nothing below it prints.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons are TextViews too, so their labels print, marked when disabled; empty texts are
		// skipped.
		if (view instanceof TextView && ((TextView) view).length() > 0)
			System.out.println(((TextView) view).getText()
					+ (view.isEnabled() ? "" : " (disabled)"));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	@Test
	public void start() throws Exception {
		// It never calls phone, so the run uses whatever file UKF_PHONE holds, or the default
		// phone when there is none.
		host();
		Activity activity = launch();
		print(activity.findViewById(android.R.id.content));
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
	}
}
