/*
 * Drives LoginActivity under Robolectric through several flows: online sign-in, its error toasts,
 * remembered credentials with automatic sign-in on the next start, offline sign-in from what an
 * earlier online sign-in stored, and the language toggle. The helpers turn a tap into its visible
 * result: toastAfter returns the toast the tap produced, and opensHome waits until HomeActivity is
 * started and the login screen is finishing. Order within each test matters, because offline
 * sign-in only works after an online one has stored the account and its catalogue.
 */
package com.mirodor.fh.errorscollection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.mirodor.fh.errorscollection.AppTestBase;
import com.mirodor.fh.errorscollection.CollectionConfig;
import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.database.ErrorRepository;
import com.mirodor.fh.errorscollection.model.ExerciseRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

	private static LoginActivity start() {
		// setup() runs the whole lifecycle up to a visible, resumed activity, and that lifecycle
		// is enough to trigger the automatic sign-in seen in the remembered-credentials test.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static String toastAfter(LoginActivity login, String account, String password, int button)
			throws Exception {
		waitBeforeTap();
		// Clearing earlier toasts means that, if no toast appears, waitFor's result is ignored and
		// null is returned instead of a stale message.
		ShadowToast.reset();
		signIn(login, account, password, button);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static boolean opensHome(LoginActivity login) throws InterruptedException {
		return waitFor(() -> {
			// getNextStartedActivity removes the intent it returns, so each poll looks at the next
			// started activity.
			Intent next = shadowOf(login).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
		}) && login.isFinishing();
	}

	@Test
	public void onlineSignInStoresTheUserAndItsCatalogue() throws Exception {
		LoginActivity login = start();
		signIn(login, "zhangsan", "123456", R.id.btn_al_login);
		assertTrue(opensHome(login));

		ErrorRepository store = MyApplication.getErrorRepository();
		assertEquals("1001", store.findRecord("zhangsan").getUserId());
		// The stored password must not contain the plain text that was typed.
		assertFalse(store.findRecord("zhangsan").getPassword().contains("123456"));
		assertEquals("Zhang San", CollectionConfig.getInstance().getUserName());
		assertFalse(CollectionConfig.getInstance().isOffline());
		// The catalogue for user 1001 is 2 textbooks, 4 chapters and 8 sections.
		assertEquals(2, store.loadSchemaTexts("1001").size());
		assertEquals("Mathematics Grade 7 Volume 1", ((ExerciseRecord) store.loadSchemaTexts("1001").get(0)).getTextName());
		assertEquals(4, store.loadChapters("1001").size());
		assertEquals(8, store.loadSections("1001").size());
	}

	@Test
	public void onlineSignInToastsWhatWentWrong() throws Exception {
		LoginActivity login = start();
		assertEquals(login.getString(R.string.account_or_password_is_null),
				toastAfter(login, "zhangsan", "", R.id.btn_al_login));
		// This is a literal rather than a resource string, so the message is taken from the
		// server's reply.
		assertEquals("Wrong password", toastAfter(login, "zhangsan", "000000", R.id.btn_al_login));
		server.stop();
		assertEquals(login.getString(R.string.connect_error), toastAfter(login, "zhangsan", "123456", R.id.btn_al_login));
		// The failed attempts start no activity and store no account.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(MyApplication.getErrorRepository().findRecord("zhangsan"));
	}

	@Test
	public void theNextStartFillsTheFieldsAndSignsInByItself() throws Exception {
		LoginActivity first = start();
		signIn(first, "zhangsan", "123456", R.id.btn_al_login);
		assertTrue(opensHome(first));
		waitBeforeTap();

		// no field is focused: the window gets no initial focus in touch mode
		LoginActivity again = start();
		// The second start refills both fields from the first sign-in, and then signs in without
		// any tap.
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.et_al_account)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.et_al_password)).getText().toString());
		assertTrue(opensHome(again));
	}

	@Test
	public void offlineSignInChecksTheStoredAccountAndLoadsItsData() throws Exception {
		LoginActivity login = start();
		// Offline sign-in before any online sign-in finds no stored account.
		assertEquals(login.getString(R.string.account_not_exists),
				toastAfter(login, "zhangsan", "123456", R.id.btn_al_offlineLogin));
		waitBeforeTap();
		signIn(login, "zhangsan", "123456", R.id.btn_al_login);
		assertTrue(opensHome(login));
		// Clears the CollectionConfig singleton, so the offline session cannot reuse the online
		// one's state.
		setStatic(CollectionConfig.class, "instance", null);

		// Only create() runs here, unlike start(), whose full lifecycle signed in by itself in the
		// previous test.
		LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).create().get();
		assertEquals(offline.getString(R.string.password_error),
				toastAfter(offline, "zhangsan", "999999", R.id.btn_al_offlineLogin));
		waitBeforeTap();
		// The offline sign-in must succeed with the server stopped, relying only on the data
		// stored earlier.
		server.stop();
		signIn(offline, "zhangsan", "123456", R.id.btn_al_offlineLogin);
		assertTrue(opensHome(offline));
		CollectionConfig session = CollectionConfig.getInstance();
		// The session is rebuilt from the stored data: offline, user 1001, and the same 2/4/8
		// counts as the online catalogue.
		assertTrue(session.isOffline());
		assertEquals("1001", session.getUserId());
		assertEquals(2, session.getSubjects().size());
		assertEquals(4, session.getChapters().size());
		assertEquals(8, session.getSections().size());
	}

	@Test
	public void theLanguageButtonSwitchesTheLabelsAndTheChoiceHolds() throws Exception {
		LoginActivity login = start();
		Button signIn = (Button) login.findViewById(R.id.btn_al_login);
		Button language = (Button) login.findViewById(R.id.btn_al_language);
		assertEquals("Sign in", signIn.getText().toString());
		// the device's en_US is another object than Locale.ENGLISH: one tap gives Chinese
		language.performClick();
		assertEquals("登录", signIn.getText().toString());
		assertEquals("离线登录", ((Button) login.findViewById(R.id.btn_al_offlineLogin)).getText().toString());
		assertEquals("账号", ((EditText) login.findViewById(R.id.et_al_account)).getHint().toString());

		LoginActivity next = start();
		// A new activity starts in Chinese, so the choice was persisted and is not only held by
		// the old screen.
		assertEquals("登录", ((Button) next.findViewById(R.id.btn_al_login)).getText().toString());
		next.findViewById(R.id.btn_al_language).performClick();
		// A second tap switches back to English.
		assertEquals("Sign in", ((Button) next.findViewById(R.id.btn_al_login)).getText().toString());
	}
}
