/*
 * Runs the app end to end against a local SchoolServer: it points the app at the server's port,
 * mounts storage, builds the launcher activity and, given -Daccount, types the credentials and
 * taps sign-in. Each run then waits for the screen sign-in opens, builds it, lets it settle and
 * prints its name, the latest toast, the user name and the wrong-answer rows. The main looper is
 * idled by hand between sleeps so results posted from background threads are delivered.
 */
package com.mirodor.fh.errorscollection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.SchoolServer;

/**
 * The app's start on this machine: the school-server stand-in, the device (storage mounted) and
 * the launcher activity under Robolectric. Not a test (surefire's default includes skip it):
 * mvn -q test -Dtest=AppStart -Daccount=zhangsan -Dpassword=123456 [-Dstarts=2]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		SchoolServer server = SchoolServer.start();
		System.setProperty("errorscollection.server", "127.0.0.1:" + server.getPort());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Resolving the launcher intent makes the run start at whatever activity the manifest
		// declares.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		String account = System.getProperty("account");
		// -Dstarts=2 starts the app again on the same device: the remembered account signs in by itself
		for (int run = 1; run <= Integer.getInteger("starts", 1); run++) {
			if (run > 1) {
				Thread.sleep(2000);
				// Clearing toasts keeps the previous run's message from being printed or read as
				// this run's sign-in result.
				ShadowToast.reset();
				System.out.println("-- start " + run);
			}
			Activity screen = Robolectric.buildActivity(
					Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			if (run == 1 && account != null) {
				AppTestBase.type(screen, R.id.et_al_account, account);
				AppTestBase.type(screen, R.id.et_al_password, System.getProperty("password", ""));
				screen.findViewById(R.id.btn_al_login).performClick();
			}
			// With no account on the first run nothing starts another screen, so the launcher
			// screen is printed as built.
			Intent next = run > 1 || account != null ? waitForNext(screen) : null;
			if (next != null) {
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				// Twenty rounds of 100 ms let work the new screen posts finish before it is
				// printed.
				settle();
			}
			print(screen);
		}
		server.stop();
	}

	/** Lets the sign-in thread finish; gives the screen it opens, or null. */
	private static Intent waitForNext(Activity screen) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about ten seconds. A toast ends the wait only after round 20,
		// about one second, so an early toast cannot cut short a sign-in that still opens a
		// screen; a toast with no started screen gives null.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null || (i > 20 && ShadowToast.getTextOfLatestToast() != null)) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("Message: " + toast);
		}
		TextView user = (TextView) screen.findViewById(R.id.tv_ah_userName);
		if (user != null) {
			System.out.println("User: " + user.getText());
		}
		ListView list = (ListView) screen.findViewById(R.id.lv_ah_userError);
		if (list != null) {
			ListAdapter rows = list.getAdapter();
			System.out.println("Wrong answers: " + rows.getCount());
			for (int i = 0; i < rows.getCount(); i++) {
				// getView builds each row's view afresh to read its assignment name; the item
				// itself is printed after it.
				TextView row = (TextView) rows.getView(i, null, list).findViewById(R.id.tv_vilu_assignmentName);
				System.out.println("  " + row.getText() + " | " + rows.getItem(i));
			}
		}
	}
}
