/*
 * Drives BrowseActivity the way a user reaches it: openHome signs in, the answer is downloaded
 * from its home-list row and opened, then the test acts on the screen. Helpers find rows by tag,
 * synthesize finger strokes on views, read pixels straight from paintView's bitmap and collect the
 * checked answer buttons. The tests cover the question page, choice answers, the split bar,
 * drawing and pen settings, photo paste and Back.
 */
package com.mirodor.fh.errorscollection.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mirodor.fh.errorscollection.AppTestBase;
import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.ui.cropPic.CropPicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The question screen as the home screen's open button starts it, on answers downloaded from the
 * school-server stand-in: what it shows, drawing in edit mode, take photo, and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest extends AppTestBase {
	/**
	 * Expected at pad pixel (20, 20) once the stored picture is shown on the pad.
	 */
	private static final int BLUE = 0xFFDCEEFA; // stubs/school/picture.png
	/**
	 * Kept so a test can drive the lifecycle, as the pause then resume does.
	 */
	private ActivityController<BrowseActivity> screen;
	private BrowseActivity browse;

	/** Downloads the answer with its row's button, waits till it is stored and opens it. */
	private BrowseActivity open(HomeActivity home, String questionId) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.lv_ah_userError);
		// Rows are tagged user id plus question id, 1001 and 500101 giving 1001500101; the loop
		// selects the matching item so its row gets a view.
		String tag = "1001" + questionId;
		for (int i = 0; i < list.getCount(); i++) {
			if (tag.equals(list.getItemAtPosition(i))) {
				list.setSelection(i);
			}
		}
		// Only rows on screen have views, so wait until the selected row is laid out.
		waitFor(() -> list.findViewWithTag(tag) != null);
		list.findViewWithTag(tag).findViewById(R.id.ib_vilu_download).performClick();
		// The open button shows once the download has finished; it must within ten seconds.
		assertTrue(waitFor(() -> list.findViewWithTag(tag).findViewById(R.id.ib_vilu_open).isShown()));
		// The download tap just set the guard; clearing it lets the open tap act.
		waitBeforeTap();
		list.findViewWithTag(tag).findViewById(R.id.ib_vilu_open).performClick();
		// The intent the open button started is taken from home and built through create, start
		// and resume.
		screen = Robolectric.buildActivity(BrowseActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		return browse = screen.get();
	}

	private BrowseActivity open(String questionId) throws Exception {
		return open(openHome("zhangsan", "123456"), questionId);
	}

	/** A file of answer 3001/500101 of user 1001. */
	private static File stored(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/errorscollection/1001/3001/500101/" + name);
	}

	/**
	 * One finger pointer with pressure 1; the finger tool type is what the only-pen setting
	 * rejects.
	 */
	private static MotionEvent event(int action, float x, float y) {
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.toolType = MotionEvent.TOOL_TYPE_FINGER;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = y;
		c.pressure = 1;
		return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {p},
				new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A finger stroke from (x1, y1) over the middle to (x2, y2). */
	private static void drag(View view, float x1, float y1, float x2, float y2) {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x1, y1));
		// The midpoint move makes a stroke, so (50, 50) to (150, 50) passes through the checked
		// pixel (100, 50).
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x2, y2));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x2, y2));
	}

	private int pixel(int x, int y) {
		// Reads the pad's bitmap, not the screen, so coordinates are pad pixels.
		return browse.paintView.getBitmap().getPixel(x, y);
	}

	/**
	 * Ticks a button in the pen popup; the tests draw right after, without confirming.
	 */
	private void check(int id) {
		((RadioButton) browse.penSetPopup.getContentView().findViewById(id)).setChecked(true);
	}

	/** The checked letters among the answer's buttons in that layout, and how many there are. */
	private String checked(int id) {
		ViewGroup group = (ViewGroup) browse.findViewById(id);
		// Single choice puts its buttons in a RadioGroup inside the layout, the other kinds put
		// them directly; CompoundButton covers both kinds. Four options with B ticked give B/4.
		if (group.getChildAt(0) instanceof RadioGroup) {
			group = (ViewGroup) group.getChildAt(0);
		}
		String letters = "";
		for (int i = 0; i < group.getChildCount(); i++) {
			CompoundButton option = (CompoundButton) group.getChildAt(i);
			letters += option.isChecked() ? option.getText() : "";
		}
		return letters + "/" + group.getChildCount();
	}

	private void back() {
		browse.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		browse.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void showsQuestionPictureAndSingleChoice() throws Exception {
		open("500101");
		File html = stored("500101.html");
		assertTrue(html.exists());
		// The question page is loaded from the stored html file's path as a file URL.
		assertEquals("file:///" + html, shadowOf(browse.questionWebView).getLastLoadedUrl());
		assertEquals(BLUE, pixel(20, 20));
		assertEquals("B/4", checked(R.id.ln_ab_objAnswer));
		View expand = browse.findViewById(R.id.iv_ab_expand);
		expand.performClick();
		assertEquals(View.GONE, browse.questionInfoLayout.getVisibility());
		expand.performClick();
		assertEquals(View.VISIBLE, browse.questionInfoLayout.getVisibility());
	}

	@Test
	public void showsMultipleCompositeAndSubjectiveAnswers() throws Exception {
		// One home screen serves three opens; open scrolls and waits afresh for each row.
		HomeActivity home = openHome("zhangsan", "123456");
		open(home, "500103");
		assertEquals("AC/4", checked(R.id.ln_ab_objAnswer));
		open(home, "500104");
		TextView subNum = (TextView) browse.findViewById(R.id.tv_aqd_subNum);
		View next = browse.findViewById(R.id.ib_aqd_nextSub);
		View previous = browse.findViewById(R.id.ib_aqd_preSub);
		assertEquals("1. B/4", subNum.getText() + checked(R.id.ln_aqd_objMultChoice));
		next.performClick();
		assertEquals("2. D/4", subNum.getText() + checked(R.id.ln_aqd_objMultChoice));
		// Two taps from the second sub-question leave it on the third, the last; three previous
		// taps from there stop at the first.
		next.performClick();
		next.performClick();
		assertEquals("3. A/4", subNum.getText() + checked(R.id.ln_aqd_objMultChoice));
		previous.performClick();
		previous.performClick();
		previous.performClick();
		assertEquals("1. B/4", subNum.getText() + checked(R.id.ln_aqd_objMultChoice));
		// an open answer: the stand-in gives it no option count
		open(home, "500102");
		assertFalse(browse.findViewById(R.id.ln_ab_objAnswer).isShown());
		assertFalse(browse.findViewById(R.id.ln_aqd_objMultAnswer).isShown());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void theSplitBarFollowsTheFinger() throws Exception {
		// Landscape at mdpi, density 1, so event coordinates, dp and pixels coincide.
		open("500102");
		View bar = browse.findViewById(R.id.ll_ab_drag);
		bar.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10, 350)); // on the screen
		int[] shown = new int[2];
		bar.getLocationOnScreen(shown);
		// The bar moves so its vertical centre sits at the finger's y, 350, and the paint area
		// starts right below it.
		assertEquals(350, shown[1] + bar.getHeight() / 2);
		assertEquals(bar.getBottom(), browse.paintScroll.getTop());
	}

	@Test
	public void editStrokeDrawsButOnlyStylusIgnoresFinger() throws Exception {
		open("500102");
		browse.operationModeButton.performClick();
		assertEquals(Color.WHITE, pixel(100, 50));
		drag(browse.paintView, 50, 50, 150, 50);
		assertEquals(Color.BLACK, pixel(100, 50));
		assertTrue(browse.paintView.isModified());
		// The setting goes to the default preferences and is read again on resume, so the finger
		// stroke that follows leaves the pad white.
		PreferenceManager.getDefaultSharedPreferences(browse).edit().putBoolean("is_only_pen_input", true).commit();
		screen.pause().resume();
		drag(browse.paintView, 50, 150, 150, 150);
		assertEquals(Color.WHITE, pixel(100, 150));
	}

	@Test
	public void penColourSizeShapeEraserAndClearApply() throws Exception {
		open("500102");
		browse.operationModeButton.performClick();
		// Opens the pen popup; its choices apply as soon as they are ticked.
		browse.findViewById(R.id.ln_ab_penSet).performClick();
		assertTrue(browse.penSetPopup.isShowing());
		check(R.id.rb_vpp_colorRed);
		drag(browse.paintView, 50, 100, 150, 100);
		assertEquals(Color.RED, pixel(100, 100));
		check(R.id.rb_vpp_size5);
		drag(browse.paintView, 50, 200, 150, 200);
		// After size5 the stroke along y 200 still colours y 207, 7 px off the line.
		assertEquals(Color.RED, pixel(100, 207));
		check(R.id.rb_vpp_shapeRect);
		drag(browse.paintView, 50, 250, 150, 350);
		// A rectangle from (50, 250) to (150, 350): its left edge at (50, 300) is red and its
		// centre at (100, 300) stays white, so it is outlined, not filled.
		assertEquals(Color.RED, pixel(50, 300));
		assertEquals(Color.WHITE, pixel(100, 300));
		// the popup is 400dp wide: Oval shows on one line and is tapped there
		waitFor(() -> browse.penSetPopup.getContentView().getWidth() > 0);
		TextView oval = (TextView) browse.penSetPopup.getContentView().findViewById(R.id.rb_vpp_shapeOval);
		assertEquals(1, oval.getLineCount());
		oval.performClick();
		drag(browse.paintView, 200, 250, 300, 350);
		// The oval in the box (200, 250) to (300, 350) touches the box's left side at (200, 300)
		// but not its corner at (200, 250).
		assertEquals(Color.RED, pixel(200, 300));
		assertEquals(Color.WHITE, pixel(200, 250));
		check(R.id.rb_vpp_setEraser);
		check(R.id.rb_vpe_size6);
		// The size6 eraser along y 200 whitens where the wide red line was and leaves the line at
		// y 100.
		drag(browse.paintView, 50, 200, 150, 200);
		assertEquals(Color.WHITE, pixel(100, 207));
		assertEquals(Color.RED, pixel(100, 100));
		check(R.id.rb_vpp_setClear);
		// Clear acts on confirm: every stroke is gone and the popup closes.
		browse.penSetPopup.getContentView().findViewById(R.id.btn_vpp_confirm).performClick();
		assertEquals(Color.WHITE, pixel(100, 100));
		assertEquals(Color.WHITE, pixel(50, 300));
		assertFalse(browse.penSetPopup.isShowing());
	}

	@Test
	public void takePhotoCropsPartAndPastesOrDropsIt() throws Exception {
		open("500102");
		browse.operationModeButton.performClick();
		waitBeforeTap();
		browse.findViewById(R.id.ln_ab_takePhoto).performClick();
		IntentForResult take = shadowOf(browse).getNextStartedActivityForResult();
		// The crop screen is started for a result with request code 1, and this intent is reused
		// below to deliver that result back.
		assertEquals(1, take.requestCode);
		CropPicActivity crop = Robolectric.buildActivity(CropPicActivity.class, take.intent).setup().get();
		// The crop screen at once asks for a picture with ACTION_GET_CONTENT; the test answers
		// with a file URI.
		IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		View cropView = crop.findViewById(R.id.cv_acp_crop);
		// twice the view's width: shown at half size
		Bitmap photo = Bitmap.createBitmap(2 * cropView.getWidth(), 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.GREEN);
		File file = new File(crop.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// At half size the drag from (10, 10) to (70, 60) spans 60 by 50 view pixels, which become
		// the 120 by 100 photo pixels asserted below.
		drag(cropView, 10, 10, 70, 60);
		crop.findViewById(R.id.btn_acp_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		Bitmap part = BitmapFactory.decodeFile(result.getStringExtra("cropedPath"));
		assertEquals("120x100", part.getWidth() + "x" + part.getHeight());
		assertEquals(Color.GREEN, part.getPixel(60, 50));

		ShadowWindowManagerImpl windows = Shadow.extract(browse.getSystemService(Activity.WINDOW_SERVICE));
		// Delivering the crop to the question screen adds a floating window, the last view the
		// window manager holds.
		shadowOf(browse).receiveResult(take.intent, Activity.RESULT_OK, result);
		List<View> views = windows.getViews();
		View floating = views.get(views.size() - 1);
		// shown on the screen 100 px right of and below the pad's corner, as the user sees them
		int[] pad = new int[2];
		browse.paintView.getLocationOnScreen(pad);
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) floating.getLayoutParams();
		drag(floating, 90, 90, 190 + pad[0] - window.x, 190 + pad[1] - window.y);
		assertEquals(Color.WHITE, pixel(150, 150));
		floating.findViewById(R.id.btn_vcd_confirm).performClick();
		// Nothing was pasted before confirm; after it the 120 by 100 piece covers pad pixels 100
		// to 219 across and 100 to 199 down, and the pixels just outside stay white.
		assertEquals(Color.GREEN, pixel(100, 100));
		assertEquals(Color.GREEN, pixel(219, 199));
		assertEquals(Color.WHITE, pixel(99, 99));
		assertEquals(Color.WHITE, pixel(220, 200));
		assertFalse(windows.getViews().contains(floating));

		Bitmap before = browse.paintView.getBitmap();
		shadowOf(browse).receiveResult(take.intent, Activity.RESULT_OK, result);
		views = windows.getViews();
		// The second result adds a new floating window rather than reusing the removed one.
		assertFalse(views.contains(floating));
		floating = views.get(views.size() - 1);
		drag(floating, 90, 90, 390, 390);
		floating.findViewById(R.id.btn_vcd_cancel).performClick();
		assertFalse(windows.getViews().contains(floating));
		// Cancel drops the piece: the pad matches the bitmap taken before.
		assertTrue(before.sameAs(browse.paintView.getBitmap()));
	}

	@Test
	public void backAfterDrawingSavesEditedPictureAndCloses() throws Exception {
		open("500101");
		browse.operationModeButton.performClick();
		drag(browse.paintView, 50, 50, 150, 50);
		// Seconds taken before Back, so the saved edit time, also in seconds, must be at least
		// this.
		long now = System.currentTimeMillis() / 1000;
		back();
		assertTrue(waitFor(() -> browse.isFinishing()));
		// The edited picture is saved beside the question as 500101_E.png with the stroke in it.
		assertEquals(Color.BLACK, BitmapFactory.decodeFile(stored("500101_E.png").getPath()).getPixel(100, 50));
		String editTime = MyApplication.getErrorRepository().findUserError("3001", "1001", "500101").getEditTime();
		assertTrue(Long.parseLong(editTime) >= now);
	}

	@Test
	public void backWithNothingDrawnJustCloses() throws Exception {
		open("500101");
		back();
		// With nothing drawn it finishes at once, and no _E picture is written.
		assertTrue(browse.isFinishing());
		assertFalse(stored("500101_E.png").exists());
	}
}
