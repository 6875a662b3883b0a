/*
 * Subclasses drive screens through the static helpers: type fills fields, signIn taps a chosen
 * button, waitFor polls with the main looper idled, and openHome chains them from a new
 * LoginActivity to a HomeActivity with rows. setStatic writes private statics by reflection; the
 * @Before uses it to reset state, and the @After stops the server started there.
 */
package com.mirodor.fh.errorscollection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.ui.HomeActivity;
import com.mirodor.fh.errorscollection.ui.LoginActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import school.SchoolServer;

/**
 * What every test of the app starts from: a fresh school-server stand-in that the app is pointed
 * at, mounted storage, and a fresh app state (the session singleton and the double-tap guard are
 * static, and Robolectric keeps statics between tests).
 */
public abstract class AppTestBase {
	protected SchoolServer server;

	@Before
	public void startDevice() throws Exception {
		server = SchoolServer.start();
		System.setProperty("errorscollection.server", "127.0.0.1:" + server.getPort());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setStatic(CollectionConfig.class, "instance", null);
		// Zero counts as no recent tap, so a test's first tap is not swallowed as a repeat.
		setStatic(ErrorCollectionUtils.class, "lastActionTime", 0L);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Works on private fields; a misspelt name throws NoSuchFieldException, and static fields take
	 * null as the object to set.
	 */
	protected static void setStatic(Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Forgets the last tap, as if the user waited before the next one. */
	protected static void waitBeforeTap() throws Exception {
		setStatic(ErrorCollectionUtils.class, "lastActionTime", 0L);
	}

	/** Runs the main looper until the condition holds or ten seconds pass. */
	protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Idling first delivers anything already posted before the check; on timeout it returns
		// false rather than throwing, so callers choose whether to assert.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Types into the field; no view is focused, as on a device in touch mode. */
	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types the account and password into the sign-in screen and taps the button with that id. */
	protected static void signIn(LoginActivity login, String account, String password, int button) {
		type(login, R.id.et_al_account, account);
		type(login, R.id.et_al_password, password);
		login.findViewById(button).performClick();
	}

	/** Signs in online from a new sign-in screen and opens the home screen it starts. */
	protected static HomeActivity openHome(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		signIn(login, account, password, R.id.btn_al_login);
		// A one-element array lets the lambda keep the intent, which must be kept as read, since
		// getNextStartedActivity removes it from the queue.
		Intent[] next = new Intent[1];
		if (!waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null)) {
			throw new AssertionError("sign-in did not open the home screen");
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
		// The result is not checked: a home screen whose list stays empty is still returned after
		// the wait.
		waitFor(() -> home.findViewById(R.id.lv_ah_userError) != null
				&& ((android.widget.ListView) home.findViewById(R.id.lv_ah_userError)).getAdapter().getCount() > 0);
		return home;
	}
}
