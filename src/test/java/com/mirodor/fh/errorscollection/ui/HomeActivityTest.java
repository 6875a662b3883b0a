/*
 * Drives HomeActivity under Robolectric for the account "zhangsan" and checks that the
 * wrong-answer list follows the server when online and the local ErrorRepository when offline. It
 * also checks that subject, chapter and section picks narrow the list, and covers pull-to-refresh,
 * per-row download and open, log-out, settings, the back prompt and the upload task. Each test
 * starts from openHome in AppTestBase and then reads HomeActivity's package-visible fields, such
 * as errorAdapter, allErrors, chapterGroups and subjectPopup, directly. Work posted to the main
 * looper is flushed with idle(), and background results are awaited by polling.
 */
package com.mirodor.fh.errorscollection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirodor.fh.errorscollection.AppTestBase;
import com.mirodor.fh.errorscollection.CollectionConfig;
import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.common.ErrorTag;
import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.database.ErrorRepository;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;
import com.mirodor.fh.errorscollection.model.ChapterRecord;
import com.mirodor.fh.errorscollection.service.ErrorUploadTask;
import com.mirodor.fh.errorscollection.service.SyncService;
import com.mirodor.fh.errorscollection.ui.settings.SettingsPrefActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {
	private final ErrorRepository db = MyApplication.getErrorRepository();

	/** the rows of the wrong-answer list, as userId + questionId */
	private static List rows(HomeActivity home) {
		List ids = new ArrayList();
		// Reads the adapter rather than allErrors, so the result is what the list shows after
		// filtering. For example, user 1001 and question 500105 give "1001500105".
		for (int i = 0; i < home.errorAdapter.getCount(); i++) {
			ids.add(home.errorAdapter.getItem(i));
		}
		return ids;
	}

	private static AssignmentQuestion error(HomeActivity home, String questionId) {
		// Searches the unfiltered allErrors by questionId alone and returns the first match, or
		// null when no loaded answer has that id.
		for (Object o : home.allErrors) {
			if (((AssignmentQuestion) o).getQuestionId().equals(questionId)) {
				return (AssignmentQuestion) o;
			}
		}
		return null;
	}

	private static void idle() {
		// Runs every task already queued on the main looper, so UI posts made by a click take
		// effect before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickSubject(HomeActivity home, int position) {
		home.findViewById(R.id.ln_ah_subject).performClick();
		ListView list = (ListView) home.subjectPopup.getContentView().findViewById(R.id.lv_vpl_itemList);
		// Builds the row from the adapter instead of using a laid-out child, and passes the
		// position as the id too. With the data used here, position 0 clears the chapters and
		// shows all five rows, and position 1 gives three chapters.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	@Test
	public void listShowsServerErrorsNewestFirstOnlineAndStoredOnesOffline() throws Exception {
		HomeActivity home = openHome("zhangsan", "123456");
		assertEquals("Zhang San", ((TextView) home.findViewById(R.id.tv_ah_userName)).getText().toString());
		// While online the rows run from question 500105 down to 500101.
		assertEquals(Arrays.asList("1001500105", "1001500104", "1001500103", "1001500102", "1001500101"), rows(home));

		// Only 500103 is stored locally, so the single offline row below can only have come from
		// the repository.
		db.insertUserError(error(home, "500103"));
		server.stop();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitBeforeTap();
		signIn(login, "zhangsan", "123456", R.id.btn_al_offlineLogin);
		idle();
		// Builds HomeActivity from the very intent the offline login started, so it sees exactly
		// what that login passed on.
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
				shadowOf(login).getNextStartedActivity()).setup();
		HomeActivity offline = screen.get();
		idle();
		assertEquals("Zhang San", ((TextView) offline.findViewById(R.id.tv_ah_userName)).getText().toString());
		assertEquals(Arrays.asList("1001500103"), rows(offline));

		// a chapter picked under another subject does not narrow the list when it reloads
		pickSubject(offline, 1);
		// Flat position 0 is group 0, clicked as a group row of a subject that is about to be
		// left.
		offline.chapterListView.performItemClick(offline.chapterAdapter.getGroupView(0, false, null, offline.chapterListView), 0, 0);
		pickSubject(offline, 2);
		// Pausing and resuming through the controller runs the activity's reload path that the
		// assertion below checks.
		screen.pause().resume();
		idle();
		assertEquals(Arrays.asList("1001500103"), rows(offline));
	}

	@Test
	public void subjectChapterAndSectionNarrowTheListAndAllShowsEverything() throws Exception {
		HomeActivity home = openHome("zhangsan", "123456");
		pickSubject(home, 1);
		List names = new ArrayList();
		for (Object o : home.chapterGroups) {
			names.add(((ChapterRecord) o).getChapterName());
		}
		assertEquals(Arrays.asList("Rational Numbers", "Linear Equations in One Variable", "Others"), names);
		// Subject 1 keeps only 500105, 500102 and 500101 of the five answers.
		assertEquals(Arrays.asList("1001500105", "1001500102", "1001500101"), rows(home));

		ExpandableListView chapters = home.chapterListView;
		// The section clicks below rely on this click leaving group 1 expanded, which puts its two
		// sections at flat positions 2 and 3.
		chapters.performItemClick(home.chapterAdapter.getGroupView(1, false, null, chapters), 1, 1);
		idle();
		assertEquals(Arrays.asList("1001500102"), rows(home));
		// flat positions: group 0, group 1, its sections "Solving Equations" and "Word Problems"
		chapters.performItemClick(home.chapterAdapter.getChildView(1, 0, false, null, chapters), 2, 0);
		idle();
		// "Solving Equations" has no wrong answers, so the list is empty rather than falling back
		// to the chapter.
		assertEquals(0, home.errorAdapter.getCount());
		chapters.performItemClick(home.chapterAdapter.getChildView(1, 1, false, null, chapters), 3, 1);
		idle();
		// 500102 belongs to "Word Problems", the second section of "Linear Equations in One
		// Variable".
		assertEquals(Arrays.asList("1001500102"), rows(home));

		pickSubject(home, 0);
		// Going back to the first subject empties the chapter list and shows all five answers
		// again.
		assertEquals(0, home.chapterGroups.size());
		assertEquals(5, home.errorAdapter.getCount());
	}

	@Test
	public void pullingTheListDownReloadsIt() throws Exception {
		HomeActivity home = openHome("zhangsan", "123456");
		// Emptying both the data and the adapter first makes the five rows counted below proof
		// that a reload happened.
		home.allErrors.clear();
		home.errorAdapter.setData(home.allErrors);
		View list = home.errorListView;
		// These are synthetic events sent straight to the view: a press at y=5, 14 moves from y=25
		// to y=285 in steps of 20, and a release at y=300, a drag of 295 px.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		for (int y = 25; y < 300; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 300, 0));
		// The reload finishes asynchronously, so this polls until the adapter holds five rows
		// again.
		assertTrue(waitFor(() -> home.errorAdapter.getCount() == 5));
		// Checks that allErrors was refilled as well as the adapter.
		assertEquals(5, home.allErrors.size());
	}

	@Test
	public void downloadShowsTheRingThenOpenAndStoresTheAnswer() throws Exception {
		HomeActivity home = openHome("zhangsan", "123456");
		AssignmentQuestion q = error(home, "500105");
		// The row is found by the same userId + questionId string that rows() returns.
		View row = home.errorListView.findViewWithTag("1001500105");
		View ring = row.findViewById(R.id.cp_vilu_download);
		View open = row.findViewById(R.id.ib_vilu_open);
		row.findViewById(R.id.ib_vilu_download).performClick();
		// Polls up to 200 × 50 ms, about 10 s, until the answer is stored and no download tag
		// remains. The main looper is not idled here, so the UI updates stay queued for the loop
		// below.
		for (int i = 0; i < 200 && (db.findUserError("3003", "1001", "500105") == null
				|| !MyApplication.getDownloadingTags().isEmpty()); i++) {
			Thread.sleep(50);
		}
		boolean ring0 = false;
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Running queued tasks one at a time lets the test catch the progress ring while it is
		// visible. Calling idle() would run them all at once and show only the final state. The
		// loop stops after 500 tasks.
		for (int i = 0; i < 500 && open.getVisibility() != View.VISIBLE; i++) {
			looper.runOneTask();
			ring0 |= ring.getVisibility() == View.VISIBLE;
		}
		assertTrue(ring0);
		assertEquals(View.VISIBLE, open.getVisibility());
		assertEquals(View.GONE, ring.getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ib_vilu_download).getVisibility());
		assertTrue(db.findUserError("3003", "1001", "500105") != null);
		// Both the page and the A picture of the answer must exist on disk after the download.
		assertTrue(new File(ErrorCollectionUtils.getErrorHtmlPath(q)).isFile());
		assertTrue(new File(ErrorCollectionUtils.getErrorAFilePath(q)).isFile());
	}

	@Test
	public void tooManySameTwiceAndFailedDownloadsToast() throws Exception {
		HomeActivity home = openHome("zhangsan", "123456");
		View download = home.errorListView.findViewWithTag("1001500105").findViewById(R.id.ib_vilu_download);
		// loadingCount is a private field of the adapter, so it is reached through reflection.
		// Setting it to 5 is enough to make a click refuse with load_size_too_big.
		Field loading = home.errorAdapter.getClass().getDeclaredField("loadingCount");
		loading.setAccessible(true);
		loading.setInt(home.errorAdapter, 5);
		download.performClick();
		assertEquals(home.getString(R.string.load_size_too_big), ShadowToast.getTextOfLatestToast());
		// Resets the count so that the later clicks in this test are not refused for the same
		// reason.
		loading.setInt(home.errorAdapter, 0);

		// Marks this row's tag as already downloading, so the click below is refused with
		// usererror_is_loading.
		MyApplication.getDownloadingTags().add(new ErrorTag("1001500105"));
		download.performClick();
		assertEquals(home.getString(R.string.usererror_is_loading), ShadowToast.getTextOfLatestToast());
		MyApplication.getDownloadingTags().clear();

		server.stop();
		download.performClick();
		String failed = home.getString(R.string.load_failed);
		// The failure toast arrives asynchronously. It ends with load_failed and starts with the
		// answer's title, which begins "Weekly Test".
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(failed)));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Weekly Test"));
		// After the failure the download button is shown again.
		assertEquals(View.VISIBLE, download.getVisibility());
	}

	@Test
	public void openButtonOpensBrowseOnThatAnswer() throws Exception {
		HomeActivity home = openHome("zhangsan", "123456");
		db.insertUserError(error(home, "500104"));
		// Forces the row to rebind, so it now sees the stored answer and shows the open button
		// instead of the download one.
		home.errorAdapter.notifyDataSetChanged();
		idle();
		View open = home.errorListView.findViewWithTag("1001500104").findViewById(R.id.ib_vilu_open);
		assertEquals(View.VISIBLE, open.getVisibility());
		waitBeforeTap();
		open.performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(BrowseActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries question 500104 together with its assignment, 3002.
		assertEquals("500104", intent.getStringExtra("questionId"));
		assertEquals("3002", intent.getStringExtra("assignmentId"));
	}

	@Test
	public void logOutClearsThePasswordAndReturnsToSignIn() throws Exception {
		HomeActivity home = openHome("zhangsan", "123456");
		waitBeforeTap();
		home.findViewById(R.id.ln_ah_logout).performClick();
		// Expects the password to be overwritten with "" rather than removed, because a removed
		// key would return the null default here.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(home).getString("defaultPassword", null));
		assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void settingsCheckboxIsSavedInDefaultAndUserPreferences() throws Exception {
		HomeActivity home = openHome("zhangsan", "123456");
		waitBeforeTap();
		home.findViewById(R.id.ln_ah_settings).performClick();
		SettingsPrefActivity settings = Robolectric.buildActivity(SettingsPrefActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		idle();
		ListView list = settings.getListView();
		// The first preference row is the pen-only checkbox, and clicking it toggles it from false
		// to true.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("is_only_pen_input", false));
		// The same value must also land in the per-user file named after userId "1001".
		assertTrue(home.getSharedPreferences(ErrorCollectionUtils.getPrefFileName("1001"), Context.MODE_PRIVATE)
				.getBoolean("is_only_pen_input", false));
	}

	@Test
	public void backAsksFirstCancelStaysConfirmCloses() throws Exception {
		HomeActivity home = openHome("zhangsan", "123456");
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The first back press only shows the prompt, and the activity keeps running.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(home.isFinishing());
		// The negative button dismisses the prompt without closing the activity.
		dialog.findViewById(R.id.btn_de_negative).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button on the next prompt finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_de_positive).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void syncUploadsEditedPicturesOnlyOnline() throws Exception {
		HomeActivity home = openHome("zhangsan", "123456");
		// Opening the home screen also starts SyncService.
		assertEquals(SyncService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedService().getComponent().getClassName());
		AssignmentQuestion q = error(home, "500101");
		// The edit time is in seconds and set 5 s in the past. For example, with now at 1000 s,
		// edited is 995, and any sync time of 995 or later passes the check below.
		long edited = System.currentTimeMillis() / 1000 - 5;
		q.setEditTime(String.valueOf(edited));
		db.insertUserError(q);
		// Writes an E picture for 500101, so the upload task has an edited file to send.
		File picture = new File(ErrorCollectionUtils.getErrorEFilePath(q));
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		out.write("edited".getBytes());
		out.close();

		CollectionConfig.getInstance().setOffline(true);
		// The task runs synchronously on the test thread. While offline it leaves syncTime at "0".
		new ErrorUploadTask().run();
		assertEquals("0", db.findUserError("3001", "1001", "500101").getSyncTime());

		CollectionConfig.getInstance().setOffline(false);
		new ErrorUploadTask().run();
		assertTrue(Long.parseLong(db.findUserError("3001", "1001", "500101").getSyncTime()) >= edited);
		// Reloads the list from the server, which must now report a sync time for 500101 that is
		// not "0".
		HomeActivity.requestErrors(home);
		assertFalse("0".equals(error(home, "500101").getSyncTime()));
	}
}
