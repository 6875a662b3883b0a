/*
 * Shows one stored error question so that its saved image can be viewed and annotated. onCreate
 * loads the record by assignment, user and question ids, decodes the edited and original images
 * from disk, loads the question HTML into a WebView and puts a PaintView in a scrolling pad. The
 * mode button switches between viewing, which locks the pad on the original image and shows the
 * objective answer, and editing, which unlocks the pad on the edited image and shows the pen and
 * photo tools. A crop returned by CropPicActivity floats over the pad as a draggable overlay
 * window. Pressing back after edits starts a background save. The package-private fields
 * (editBitmap, subIndex, shapeGroup, paintView and others) are the state that the helper listener
 * classes and SaveRunnable are given through the activity reference.
 */
package com.mirodor.fh.errorscollection.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirodor.fh.errorscollection.CollectionConfig;
import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.database.ErrorRepository;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;
import com.mirodor.fh.errorscollection.ui.cropPic.CropPicActivity;
import com.mirodor.fh.errorscollection.ui.handwrite.DrawTool;
import com.mirodor.fh.errorscollection.ui.handwrite.PaintView;

import java.io.File;

public class BrowseActivity extends Activity {
    /**
     * Tag for every Log call in this activity.
     */
    static final String logTag = "ERC-" + BrowseActivity.class.getSimpleName();
    /**
     * 控制模式切换按钮：选中为编辑模式，未选中为扫描模式
     */
    Button operationModeButton;
    /**
     * 画板布局
     */
    private LinearLayout paintLayout;
    /**
     * Split bar between the question area and the pad; SplitDragListener handles its touches.
     */
    LinearLayout dragLayout;
    WebView questionWebView;
    private ImageView expandIcon;
    LinearLayout questionInfoLayout;
    private LinearLayout penSetLayout;
    private LinearLayout takePhotoLayout;
    /**
     * 画板滚动view
     */
    ScrollView paintScroll;
    PaintView paintView;
    ProgressDialog progressDialog;
    /**
     * 数据库管理类
     */
    ErrorRepository dataManager;
    AssignmentQuestion question;
    /**
     * 试题的原始图片
     */
    private Bitmap originalBitmap;
    /**
     * 编辑后的图片
     */
    Bitmap editBitmap;
    /**
     * Set when edit mode is left with a modified pad, or when a key is pressed while editing a
     * modified pad. Once it is true, back starts a save instead of the default handling.
     */
    private boolean hasEdits = false;
    /**
     * 选择题布局
     */
    private LinearLayout objAnswerLayout;
    /**
     * 综合题布局
     */
    private LinearLayout objMultAnswerLayout;
    /**
     * 综合题-选择题布局
     */
    private LinearLayout objMultChoiceLayout;
    private Button nextSubButton;
    private Button preSubButton;
    private TextView subNumText;
    /**
     * 当前查看的综合题小题序号
     */
    int subIndex;
    /**
     * Built during field initialisation with this activity. saveInBackground sends it message 1
     * just before starting the save thread.
     */
    Handler handler = new ProgressHandler(this);
    private CollectionConfig session;
    private View penSetView;
    PopupWindow penSetPopup;
    private RadioGroup operationGroup;
    private RadioButton colorBlackButton;
    private RadioButton eraserSize3Button;
    private RadioGroup eraserGroup;
    RadioGroup shapeGroup;
    private RadioButton shapeCurveButton;
    private RadioButton sizeTwoButton;
    private RadioGroup colorGroup;
    private RadioGroup sizeGroup;
    /**
     * 截图浮动窗口, 退出时仍显示则移除
     */
    private View cropOverlay;

    /**
     * Rebuilds the read-only answer widgets from the question type: "0" shows none, "1" one radio
     * group, "2" check boxes, "3" one radio group for the current sub-question. In edit mode all
     * three layouts are hidden. Option labels come from index + 65, so optionsNum "4" gives A, B,
     * C and D. For a type outside 0–3, optionsNum is still parsed but no layout changes.
     */
    final void updateAnswerView(boolean isEditMode) {
        String questionType = question.getQuestionType();
        if (isEditMode || questionType.equals("0")) {
            objAnswerLayout.setVisibility(View.GONE);
            objMultAnswerLayout.setVisibility(View.GONE);
            objMultChoiceLayout.setVisibility(View.GONE);
            return;
        }
        // optionsNum is read only for the choice types: an open answer may leave it empty.
        int optionNum = Integer.parseInt(question.getOptionsNum());
        String answer = question.getObjAnswer();
        if (questionType.equals("1")) {//单选
            objAnswerLayout.setVisibility(View.VISIBLE);
            objMultAnswerLayout.setVisibility(View.GONE);
            objMultChoiceLayout.setVisibility(View.GONE);
            // Each call builds the widgets again, so old children are cleared first; otherwise
            // every mode switch would add another row of options.
            objAnswerLayout.removeAllViews();
            RadioGroup optionGroup = new RadioGroup(this);
            optionGroup.setOrientation(LinearLayout.HORIZONTAL);
            RadioButton[] radioButton = new RadioButton[optionNum];
            for (int index = 0; index < optionNum; index++) {
                radioButton[index] = new RadioButton(this);
                optionGroup.addView(radioButton[index]);
            }
            for (int index = 0; index < optionNum; index++) {
                String tmp = String.valueOf((char) (index + 65));
                // Single choice marks the option only on an exact match: answer "B" checks index
                // 1.
                if (answer.equals(tmp)) {
                    radioButton[index].setChecked(true);
                }
                // Options only display the stored answer; the user cannot change them.
                radioButton[index].setClickable(false);
                radioButton[index].setText(tmp);
                radioButton[index].setLayoutParams(new LinearLayout.LayoutParams(ErrorCollectionUtils.dpToPx(this, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            objAnswerLayout.addView(optionGroup);
        } else if (questionType.equals("2")) {//多选
            objAnswerLayout.setVisibility(View.VISIBLE);
            objMultAnswerLayout.setVisibility(View.GONE);
            objMultChoiceLayout.setVisibility(View.GONE);
            objAnswerLayout.removeAllViews();
            for (int index = 0; index < optionNum; index++) {
                CheckBox checkBox = new CheckBox(this);
                objAnswerLayout.addView(checkBox);
                String tmp = String.valueOf((char) (index + 65));
                checkBox.setText(tmp);
                checkBox.setLayoutParams(new LinearLayout.LayoutParams(ErrorCollectionUtils.dpToPx(this, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
                // Multiple choice uses contains, so answer "AC" checks A and C and leaves B and D
                // unchecked.
                if (answer.contains(tmp)) {
                    checkBox.setChecked(true);
                }
                checkBox.setClickable(false);
            }
        } else if (questionType.equals("3")) {//综合题
            objAnswerLayout.setVisibility(View.GONE);
            objMultAnswerLayout.setVisibility(View.VISIBLE);
            objMultChoiceLayout.setVisibility(View.VISIBLE);
            objMultChoiceLayout.removeAllViews();
            // The int addition runs before the string concatenation, so subIndex 1 shows "2. ".
            subNumText.setText(subIndex + 1 + ". ");
            RadioGroup optionGroup = new RadioGroup(this);
            optionGroup.setOrientation(LinearLayout.HORIZONTAL);
            RadioButton[] radioButton = new RadioButton[optionNum];
            for (int index = 0; index < optionNum; index++) {
                radioButton[index] = new RadioButton(this);
                optionGroup.addView(radioButton[index]);
            }
            for (int index = 0; index < optionNum; index++) {
                String tmp = String.valueOf((char) (index + 65));
                // Only the character at subIndex is compared. For answer "BDA" and subIndex 1,
                // option D is checked. A subIndex at or past the answer's length makes substring
                // throw.
                if (answer.substring(subIndex, subIndex + 1).equals(tmp)) {
                    radioButton[index].setChecked(true);
                }
                radioButton[index].setClickable(false);
                radioButton[index].setText(tmp);
                radioButton[index].setLayoutParams(new LinearLayout.LayoutParams(ErrorCollectionUtils.dpToPx(this, 60.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            objMultChoiceLayout.addView(optionGroup);
        }
    }

    /**
     * Lock state and tool visibility come from the button's selected state. The isEditMode
     * argument only chooses which bitmap the pad shows and which answer view is built, so callers
     * pass the button state to keep them in step. isFirst resets the pad; the toggle passes true
     * and onCreate passes false.
     */
    private void updateModeView(boolean isEditMode, boolean isFirst) {
        if (operationModeButton.isSelected()) {
            operationModeButton.setText(getString(R.string.scan));
            paintView.setLocked(false);
            takePhotoLayout.setVisibility(View.VISIBLE);
            penSetLayout.setVisibility(View.VISIBLE);
        } else {
            operationModeButton.setText(getString(R.string.edit));
            paintView.setLocked(true);
            takePhotoLayout.setVisibility(View.GONE);
            penSetLayout.setVisibility(View.GONE);
        }
        if (isEditMode) {
            paintView.setBitmap(editBitmap);
        } else {
            paintView.setBitmap(originalBitmap);
        }
        if (isFirst) {
            paintView.reset();
        }
        paintView.invalidate();
        // Each mode change returns the pad to its top.
        paintScroll.setScrollY(0);
        // 更新题目信息界面
        updateAnswerView(isEditMode);
    }

    /**
     * 异步执行保存编辑图像操作
     */
    private synchronized void saveInBackground() {
        if (operationModeButton.isSelected()) {
            editBitmap = paintView.getBitmap();
        }
        // Message 1 is posted before the save thread starts, so the handler receives it ahead of
        // any message the thread sends.
        handler.sendEmptyMessage(1);
        new Thread(new SaveRunnable(this)).start();
    }

    /**
     * Does nothing for null or for a bitmap that is already recycled, so a second call for the
     * same bitmap has no effect.
     */
    static void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    /**
     * isHide true collapses the question info and shows the down arrow; false expands it and shows
     * the up arrow.
     */
    private void toggleQuestionInfo(boolean isHide) {
        if (isHide) {// 隐藏信息
            questionInfoLayout.setVisibility(View.GONE);
            expandIcon.setImageResource(R.drawable.ic_separator_down);
        } else {// 显示信息
            questionInfoLayout.setVisibility(View.VISIBLE);
            expandIcon.setImageResource(R.drawable.ic_separator_up);
        }
    }// end of toggleQuestionInfo

    /**
     * 根据选中的形状按钮设置画笔形状，默认为曲线
     */
    static void applyCheckedShape(BrowseActivity activity) {
        // When no radio button is checked the id is -1, which reaches the default, so the pad
        // falls back to the curve tool just as it does for an unknown id.
        switch (activity.shapeGroup.getCheckedRadioButtonId()) {
            case R.id.rb_vpp_shapeCurve:
                activity.paintView.setTool(DrawTool.CURVE);
                break;
            case R.id.rb_vpp_shapeLine:
                activity.paintView.setTool(DrawTool.LINE);
                break;
            case R.id.rb_vpp_shapeRect:
                activity.paintView.setTool(DrawTool.RECT);
                break;
            case R.id.rb_vpp_shapeSquare:
                activity.paintView.setTool(DrawTool.SQUARE);
                break;
            case R.id.rb_vpp_shapeCircle:
                activity.paintView.setTool(DrawTool.CIRCLE);
                break;
            case R.id.rb_vpp_shapeOval:
                activity.paintView.setTool(DrawTool.OVAL);
                break;
            default:
                activity.paintView.setTool(DrawTool.CURVE);
                break;
        }
    }

    /**
     * Handles taps on the pen settings, expand, take photo and mode views, chosen by view id; any
     * other id is ignored.
     */
    public void doBtnAction(View view) {
        switch (view.getId()) {
            case R.id.ln_ab_penSet:
                // If the clear operation was left checked, the pen option is selected before the
                // popup opens, so the popup always opens on the pen settings.
                if (operationGroup.getCheckedRadioButtonId() == R.id.rb_vpp_setClear) {
                    ((RadioButton) penSetView.findViewById(R.id.rb_vpp_setPen)).setChecked(true);
                }
                // The popup is anchored at the tapped view's x and sits 2 px above the bottom bar.
                penSetPopup.showAtLocation(
                        view,
                        Gravity.LEFT | Gravity.BOTTOM,
                        (int) view.getX(),
                        findViewById(R.id.rl_ab_bottomBar).getHeight() + 2);
                break;
            case R.id.iv_ab_expand:
                if (questionInfoLayout.getVisibility() == View.GONE) {
                    toggleQuestionInfo(false);// 显示question信息界面
                } else {
                    toggleQuestionInfo(true);// 隐藏question信息界面
                }
                break;
            // Launching is skipped while ErrorCollectionUtils.isRecentAction1s returns true.
            // Request code 1 is the case that onActivityResult handles.
            case R.id.ln_ab_takePhoto:
                // 添加截图
                if (!ErrorCollectionUtils.isRecentAction1s()) {
                    startActivityForResult(new Intent(this, CropPicActivity.class), 1);
                }
                break;
            case R.id.btn_ab_operationMode:
                // Leaving edit mode stores the pad bitmap in editBitmap, so the next switch into
                // edit mode shows these strokes. Only a modified pad sets hasEdits.
                if (operationModeButton.isSelected()) {// 正在编辑，则需保存编辑结果
                    editBitmap = paintView.getBitmap();
                    if (paintView.isModified()) {
                        hasEdits = true;
                    }
                }
                // The selection is flipped before updateModeView reads it, so the new mode drives
                // the lock state and the bitmap choice.
                operationModeButton.setSelected(!operationModeButton.isSelected()); // 切换模式
                updateModeView(operationModeButton.isSelected(), true);
                break;
            default: {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        switch (requestCode) {
            // resultCode is not checked; any result carrying an Intent is handled.
            // BitmapFactory.decodeFile returns null when the path cannot be decoded, and that null
            // is passed to the image view and to the listeners.
            case 1:
                if (resultIntent != null) {
                    Bitmap cropImage = BitmapFactory.decodeFile(resultIntent.getStringExtra("cropedPath")); //获取截图的路径

                    //显示可移动的图片
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.view_crop_drag, null);//截图缩览图
                    final ImageView cropView = (ImageView) layout.findViewById(R.id.iv_vcd_crop);
                    final FrameLayout.LayoutParams cropParams = (FrameLayout.LayoutParams) cropView.getLayoutParams();
                    final ImageButton confirmBtn = (ImageButton) layout.findViewById(R.id.btn_vcd_confirm);
                    final ImageButton cancelBtn = (ImageButton) layout.findViewById(R.id.btn_vcd_cancel);
                    final LinearLayout operationLayout = (LinearLayout) layout.findViewById(R.id.ln_vcd_operation);
                    final FrameLayout.LayoutParams operationParams = (FrameLayout.LayoutParams) operationLayout.getLayoutParams();
                    final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    cropView.setImageBitmap(cropImage);
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.gravity = Gravity.LEFT | Gravity.TOP;
                    params.x = 0;
                    // The overlay window's top is placed at the pad view's top offset.
                    params.y = paintView.getTop();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    // FLAG_NOT_FOCUSABLE keeps key input, including back, going to the activity
                    // while the overlay is shown.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN;

                    params.format = PixelFormat.TRANSLUCENT;
                    params.windowAnimations = 0;
                    // The overlay is a separate window. The confirm and cancel listeners are given
                    // wm and this layout; cropOverlay keeps it too, for onDestroy.
                    wm.addView(layout, params);
                    cropOverlay = layout;
                    confirmBtn.setOnClickListener(new AnnotationClickListener(
                            this,
                            cropParams,
                            cropImage,
                            wm,
                            layout));
                    cancelBtn.setOnClickListener(new DismissClickListener(
                            this,
                            wm,
                            layout,
                            cropImage));
                    // Touches anywhere on the overlay go to DragTouchListener, which is given the
                    // crop view, the operation bar and both of their layout params.
                    layout.setOnTouchListener(new DragTouchListener(
                            this,
                            operationParams,
                            operationLayout,
                            cropParams,
                            cropView));
                }
                break;
            default: {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = MyApplication.getErrorRepository();
        session = CollectionConfig.getInstance();
        String questionId = getIntent().getStringExtra("questionId");
        String assignmentId = getIntent().getStringExtra("assignmentId");

        // A record is looked up for the current user only; when none exists the activity finishes
        // without a layout.
        question = dataManager.findUserError(assignmentId, session.getUserId(), questionId);

        boolean hasInitdata = true;
        if (question == null) {
            Log.d(logTag, "init data failed");
            hasInitdata = false;
        } else {
            // A missing edited file is not an error and leaves editBitmap null. An edited file
            // that exists but fails to decode ends the activity.
            File editFile = new File(ErrorCollectionUtils.getErrorEFilePath(question));
            File originalFile = new File(ErrorCollectionUtils.getErrorAFilePath(question));
            if (editFile.exists()) {
                editBitmap = BitmapFactory.decodeFile(editFile.getAbsolutePath());
                if (editBitmap == null) {
                    Log.d(logTag, "editBitmap is null");
                    hasInitdata = false;
                }
            }
            // The original image is decoded only when the edited file did not fail. A missing
            // original file leaves originalBitmap null.
            if (hasInitdata && originalFile.exists()) {
                originalBitmap = BitmapFactory.decodeFile(originalFile.getAbsolutePath());
            }
            if (!hasInitdata) {
                Log.d(logTag, "init data failed");
            }
        }// end of init data

        // finish is called before setContentView, so none of the views are bound. onDestroy checks
        // paintView for null for this case.
        if (!hasInitdata) {
            finish();
        } else {
            setContentView(R.layout.activity_browse);

            objMultAnswerLayout = (LinearLayout) findViewById(R.id.ln_aqd_objMultAnswer);
            objMultChoiceLayout = (LinearLayout) findViewById(R.id.ln_aqd_objMultChoice);
            nextSubButton = (Button) findViewById(R.id.ib_aqd_nextSub);
            preSubButton = (Button) findViewById(R.id.ib_aqd_preSub);
            subNumText = (TextView) findViewById(R.id.tv_aqd_subNum);
            nextSubButton.setOnClickListener(new NextSubClickListener(this));
            preSubButton.setOnClickListener(new PrevSubClickListener(this));

            penSetLayout = (LinearLayout) findViewById(R.id.ln_ab_penSet);
            takePhotoLayout = (LinearLayout) findViewById(R.id.ln_ab_takePhoto);
            // 操作区域
            operationModeButton = (Button) findViewById(R.id.btn_ab_operationMode);
            operationModeButton.setSelected(false);
            objAnswerLayout = (LinearLayout) findViewById(R.id.ln_ab_objAnswer);
            expandIcon = (ImageView) findViewById(R.id.iv_ab_expand); // 展开按钮
            questionInfoLayout = (LinearLayout) findViewById(R.id.ln_ab_questionInfo);
            paintLayout = (LinearLayout) findViewById(R.id.paintLayout);
            // The pad is sized to MyApplication.layoutWidth wide and MyApplication.scaledWidth
            // high.
            paintView = new PaintView(this);
            paintView.setLayoutParams(new LinearLayout.LayoutParams(
                    MyApplication.layoutWidth,
                    MyApplication.scaledWidth));
            paintView.setPenSize(3);
            paintView.setPenColor(Color.BLACK);
            paintView.setTool(DrawTool.CURVE);
            paintLayout.addView(paintView);
            questionWebView = (WebView) findViewById(R.id.wv_ab_question);
            paintScroll = (ScrollView) findViewById(R.id.sv_ab_paint);

            String url = "file:///" + ErrorCollectionUtils.getErrorHtmlPath(question);
            questionWebView.loadUrl(url);
            paintView.setInterceptListener(new DisallowInterceptListener(this));
            // The screen starts in view mode, with a locked pad on the original image and no
            // reset.
            updateModeView(operationModeButton.isSelected(), false);

            penSetView = LayoutInflater.from(this).inflate(R.layout.view_popup_penset, null);
            // Focusable popup, 400 by 280 dp, holding the operation, shape, size, colour and
            // eraser groups.
            penSetPopup = new PopupWindow(
                    penSetView,
                    ErrorCollectionUtils.dpToPx(this, 400.0F),
                    ErrorCollectionUtils.dpToPx(this, 280.0F),
                    true);
            penSetPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_popup_penset));
            operationGroup = (RadioGroup) penSetView.findViewById(R.id.rg_vpp_operation);
            ((RadioButton) penSetView.findViewById(R.id.rb_vpp_setPen)).setChecked(true);
            LinearLayout penSetLayout = (LinearLayout) penSetView.findViewById(R.id.ln_vpp_setPen);
            LinearLayout clearSetLayout = (LinearLayout) penSetView.findViewById(R.id.ln_vpp_setClear);
            RadioGroup eraserOptionGroup = (RadioGroup) penSetView.findViewById(R.id.rg_vpe_setEraser);
            operationGroup.setOnCheckedChangeListener(new BrowseToolListener(this, penSetLayout, eraserOptionGroup, clearSetLayout));
            shapeGroup = (RadioGroup) penSetView.findViewById(R.id.rg_vpp_shape);
            shapeCurveButton = (RadioButton) penSetView.findViewById(R.id.rb_vpp_shapeCurve);
            // Each group's starting check is set together with the matching pad setting (curve,
            // size button 2 with pen size 3, black, eraser button 3 with eraser size 8), so the
            // popup matches the pad. They are set before the change listeners are attached.
            shapeCurveButton.setChecked(true);
            paintView.setTool(DrawTool.CURVE); // 曲线
            shapeGroup.setOnCheckedChangeListener(new ShapeListener(this));
            sizeGroup = (RadioGroup) penSetView.findViewById(R.id.rg_vpp_size);
            sizeTwoButton = (RadioButton) penSetView.findViewById(R.id.rb_vpp_size2);
            sizeTwoButton.setChecked(true);
            paintView.setPenSize(3);
            sizeGroup.setOnCheckedChangeListener(new PenSizeListener(this));
            colorGroup = (RadioGroup) penSetView.findViewById(R.id.rg_vpp_color);
            paintView.setPenColor(Color.BLACK);
            colorBlackButton = (RadioButton) penSetView.findViewById(R.id.rb_vpp_colorBlack);
            colorBlackButton.setChecked(true);
            colorGroup.setOnCheckedChangeListener(new ColorListener(this));
            eraserGroup = (RadioGroup) penSetView.findViewById(R.id.rg_vpe_setEraser);
            eraserSize3Button = (RadioButton) penSetView.findViewById(R.id.rb_vpe_size3);
            eraserSize3Button.setChecked(true);
            paintView.setEraserSize(8);
            eraserGroup.setOnCheckedChangeListener(new EraserSizeListener(this));
            Button penSetConfirm = (Button) penSetView.findViewById(R.id.btn_vpp_confirm);
            Button penSetCancel = (Button) penSetView.findViewById(R.id.btn_vpp_cancel);
            penSetConfirm.setOnClickListener(new ClearPadListener(this));
            penSetCancel.setOnClickListener(new DismissPopupListener(this));

            // Not cancelable, so the user cannot dismiss it while it is shown.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.processing_info));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);

            dragLayout = (LinearLayout) findViewById(R.id.ll_ab_drag);
            dragLayout.setOnTouchListener(new SplitDragListener(this));
        }// end of hasInitdata
    }

    @Override
    protected void onDestroy() {
        // 回收paintView的图像
        if (paintView != null) {
            paintView.release();
        }
        // Only the original bitmap is recycled here; the pad releases its own image through
        // release.
        BrowseActivity.recycleBitmap(originalBitmap);
        // A crop still floating over the pad is removed with the screen.
        if (cropOverlay != null && cropOverlay.getWindowToken() != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(cropOverlay);
        }
        // An overlay still attached is removed before the activity goes; a view whose window token
        // is null is no longer attached and is skipped.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果是编辑模式
        if (operationModeButton.isSelected() && paintView.isModified()) {
            // Every key press while editing a modified pad marks edits, not just back.
            hasEdits = true;
        }
        // Back with edits is consumed and starts the save; the activity is not finished here.
        // Without edits, back takes the default path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && hasEdits) {
            saveInBackground();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ErrorCollectionUtils.applyLanguage(this);
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        // Preference "is_only_pen_input", false when unset. It is read on every resume, so a
        // change made in settings applies on return.
        boolean stylusDrawPrefs = preference.getBoolean("is_only_pen_input", false); //读取"是否只支持stylus"的设置
        paintView.setOnlyPenInput(stylusDrawPrefs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches that reach the activity itself are never consumed here.
        return false;
    }
}
