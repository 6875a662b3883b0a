/*
 * Shows the signed-in user's recorded question errors, filtered by subject, chapter and section.
 * onCreate fills shared lists and wires the views, adapters, subject popup and SyncService.
 * loadErrors gets errors either from the local ErrorRepository (offline) or from a background
 * thread that starts the server request. requestErrors posts form data, parses the reply with
 * parseErrorList and reports to uiHandler: what 4 means loaded, what 1 carries a server message
 * under "info", and what 2 means failure. The filter methods rebuild displayedErrors in place, the
 * list the error adapter was given, so the adapters only need a notifyDataSetChanged.
 */
package com.mirodor.fh.errorscollection.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mirodor.fh.errorscollection.CollectionConfig;
import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.database.ErrorRepository;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;
import com.mirodor.fh.errorscollection.model.ChapterRecord;
import com.mirodor.fh.errorscollection.model.ExerciseRecord;
import com.mirodor.fh.errorscollection.service.SyncService;
import com.mirodor.fh.errorscollection.ui.adapter.ExpandableChapterAdapter;
import com.mirodor.fh.errorscollection.ui.adapter.SubjectAdapter;
import com.mirodor.fh.errorscollection.ui.adapter.UserErrorAdapter;
import com.mirodor.fh.errorscollection.ui.settings.SettingsPrefActivity;
import com.mirodor.fh.errorscollection.ui.widget.ErrorDialogBuilder;
import com.mirodor.fh.errorscollection.ui.widget.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
	static final String logTag = "ERC-" + HomeActivity.class.getSimpleName();

	CollectionConfig session;
	ErrorRepository errorStore;

	/** all errors of the user */
	List allErrors;
	/** all chapters, used to make the chapter list of a subject */
	List allChapters;
	/** all sections, the children of the chapter list */
	List allSections;
	/** the data for the list view of exercise categories */
	List chapterGroups;
	/** used user error to make error list */
	List displayedErrors;
	/** user error adapter for displayed errors */
	UserErrorAdapter errorAdapter;
	/** chapter adapter for categories's data */
	ExpandableChapterAdapter chapterAdapter;
	/** when display list, limit it by this chapter's id */
	String selectedChapterId;
	/** when display list, limit it by this section's id */
	String selectedSectionId;
	/** the selected subject; ids of "-1" stand for all subjects */
	ExerciseRecord selectedSubject;

	private TextView userNameView;
	MyListView errorListView;
	ExpandableListView chapterListView;
	PopupWindow subjectPopup;
	/** the one expanded chapter group, or -1 for none; with none, a loaded list rebuilds the chapters */
	int expandedGroup = -1;
	Toast toast;
	/** the errors shown were read from the local store */
	boolean loadedOffline;
	/**
	 * Every result of a load reaches the UI as a message on this handler, never by touching views
	 * directly from requestErrors.
	 */
	Handler uiHandler = new HomeHandler(this);

	/** request for the error list */
	private void loadErrors() {
		// Offline, the stored errors replace allErrors at once and the same what 4 message as a
		// server load is sent, with arg1 0 so the chapter list is not rebuilt.
		if (session.isOffline()) {
			// Holds the same lock as parseErrorList, so allErrors is not swapped while a parse is
			// filling it.
			synchronized (this) {
				allErrors = errorStore.loadUserErrors(session.getUserId());
				loadedOffline = true;
				Message ndMsg = new Message();
				ndMsg.what = 4;
				ndMsg.arg1 = 0;
				uiHandler.sendMessage(ndMsg);
			}
		} else {
			new Thread(new RequestErrorsRunnable(this)).start();
		}
	}

	/** limits the displayed errors by the selected subject, chapter and section */
	static void filterDisplayedErrors(HomeActivity activity) {
		List subjectErrors = new LinkedList();
		if (activity.selectedSubject.getTextId().equals("-1")) {
			subjectErrors.addAll(activity.allErrors);
		} else {
			for (Object o : activity.allErrors) {
				AssignmentQuestion uError = (AssignmentQuestion) o;
				String textId = uError.getTextId();
				if (uError.getSubjectId().equals(activity.selectedSubject.getSubjectId())
						&& textId.equals(activity.selectedSubject.getTextId())) {
					subjectErrors.add(uError);
				}
			}
		}
		// displayedErrors is cleared and refilled rather than replaced, because errorAdapter keeps
		// a reference to this exact list.
		activity.displayedErrors.clear();
		if (activity.selectedChapterId.equals("-1")) {
			activity.displayedErrors.addAll(subjectErrors);
		} else if (activity.selectedSectionId.equals("-1")) {
			for (Object o : subjectErrors) {
				AssignmentQuestion uError = (AssignmentQuestion) o;
				if (uError.getChapterId().equals(activity.selectedChapterId)) {
					activity.displayedErrors.add(uError);
				}
			}
		} else {
			for (Object o : subjectErrors) {
				AssignmentQuestion uError = (AssignmentQuestion) o;
				if (uError.getChapterId().equals(activity.selectedChapterId)
						&& uError.getSectionId().equals(activity.selectedSectionId)) {
					activity.displayedErrors.add(uError);
				}
			}
		}
		Collections.sort(activity.displayedErrors);
	}

	/** shows the text in a single reused toast */
	static void showToast(HomeActivity activity, String text) {
		// One Toast is kept and its text replaced, so rapid calls update a single toast instead of
		// queueing several.
		if (activity.toast == null) {
			activity.toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		} else {
			activity.toast.setText(text);
		}
		activity.toast.show();
	}

	/**
	 * Each element of "userErrorList" must have every key read below. getString throws on a
	 * missing key, which leaves allErrors holding only the entries parsed before it.
	 */
	final synchronized void parseErrorList(String errorsJson) throws JSONException {
		allErrors.clear();
		// Local records are read once before the loop and matched against each server entry to
		// bring their placement up to date.
		List preErrors = errorStore.loadUserErrors(session.getUserId());
		JSONArray errArray = new JSONObject(errorsJson).getJSONArray("userErrorList");
		for (int i = 0; i < errArray.length(); i++) {
			JSONObject nD = errArray.getJSONObject(i);
			AssignmentQuestion uError = new AssignmentQuestion();
			uError.setAssignmentId(nD.getString("assignmentId"));
			uError.setAssignmentName(nD.getString("assignmentName"));
			uError.setQuestionId(nD.getString("questionId"));
			uError.setUserId(nD.getString("userId"));
			uError.setSchemaId(nD.getString("schemaId"));
			uError.setSubjectId(nD.getString("subjectId"));
			uError.setTextId(nD.getString("textId"));
			uError.setQuestionNum(nD.getString("questionNum"));
			uError.setQuestionType(nD.getString("questionType"));
			uError.setChapterId(nD.getString("chapterId"));
			uError.setSectionId(nD.getString("sectionId"));
			uError.setCreateTime(nD.getString("createTime"));
			uError.setSyncTime(nD.getString("syncTime"));
			uError.setObjAnswer(nD.getString("objAnswer"));
			uError.setOptionsNum(nD.getString("optionsNum"));

			allErrors.add(uError);
			
			if(preErrors == null || preErrors.size() == 0) {
				continue;
			}
			
			// A local record is changed only when its user and question match and its chapter,
			// section, subject or text differs. The placement is then copied from the server,
			// written back with updateUserError, and the search stops at that first record. A
			// local record whose placement already matches is skipped, and the search goes on.
			for(Object o : preErrors) {
				AssignmentQuestion a = (AssignmentQuestion) o;
				if (!a.getUserId().equals(uError.getUserId()) 
						|| !a.getQuestionId().equals(uError.getQuestionId())) {
					continue;
				}
				
				if(a.getChapterId().equals(uError.getChapterId()) 
						&& a.getSectionId().equals(uError.getSectionId())
						&& a.getSubjectId().equals(uError.getSubjectId())
						&& a.getTextId().equals(uError.getTextId())) {
					continue;
				}
				
				a.setChapterId(uError.getChapterId());
				a.setSectionId(uError.getSectionId());
				a.setSubjectId(uError.getSubjectId());
				a.setTextId(uError.getTextId());
				
				errorStore.updateUserError(a);
				break;
			}
		}
		// A successful parse marks the data as server data, which onResume compares with the
		// current mode.
		loadedOffline = false;
	}

	/** rebuilds the chapter list for the selected subject and filters the displayed errors */
	static void refreshChapterGroups(HomeActivity activity) {
		// the new chapter list starts with no chapter or section picked
		activity.selectedChapterId = "-1";
		activity.selectedSectionId = "-1";
		activity.chapterGroups.clear();
		if (!activity.selectedSubject.getTextId().equals("-1")) {
			for (Object o : activity.allChapters) {
				ChapterRecord chapter = (ChapterRecord) o;
				if (chapter.getSubjectId().equals(activity.selectedSubject.getSubjectId())
						&& chapter.getTextId().equals(activity.selectedSubject.getTextId())) {
					activity.chapterGroups.add(chapter);
				}
			}
			ChapterRecord others = new ChapterRecord();
			others.setChapterId("0");
			others.setChapterName(activity.getString(R.string.others));
			activity.chapterGroups.add(others);
			activity.displayedErrors.clear();
			// With both ids reset to "-1" just above, this first branch runs and copies all of
			// allErrors.
			if (activity.selectedChapterId.equals("-1")) {
				activity.displayedErrors.addAll(activity.allErrors);
			} else if (activity.selectedSectionId.equals("-1")) {
				for (Object o : activity.allErrors) {
					AssignmentQuestion uError = (AssignmentQuestion) o;
					if (uError.getChapterId().equals(activity.selectedChapterId)) {
						activity.displayedErrors.add(uError);
					}
				}
			} else {
				for (Object o : activity.allErrors) {
					AssignmentQuestion uError = (AssignmentQuestion) o;
					if (uError.getChapterId().equals(activity.selectedChapterId)
							&& uError.getSectionId().equals(activity.selectedSectionId)) {
						activity.displayedErrors.add(uError);
					}
				}
			}
			Collections.sort(activity.displayedErrors);
			return;
		}
	}

	/** limits the displayed errors by the selected subject only */
	static void filterErrorsBySubject(HomeActivity activity) {
		activity.displayedErrors.clear();
		if (!activity.selectedSubject.getTextId().equals("-1")) {
			for (Object o : activity.allErrors) {
				AssignmentQuestion uError = (AssignmentQuestion) o;
				String textId = uError.getTextId();
				if (uError.getSubjectId().equals(activity.selectedSubject.getSubjectId())
						&& textId.equals(activity.selectedSubject.getTextId())) {
					activity.displayedErrors.add(uError);
				}
			}
			Collections.sort(activity.displayedErrors);
			return;
		}
		activity.displayedErrors.addAll(activity.allErrors);
		Collections.sort(activity.displayedErrors);
	}

	static void markLoadedOffline(HomeActivity activity) {
		activity.loadedOffline = true;
	}

	/** fetches the user's errors from the server and reports the result to the handler */
	static void requestErrors(HomeActivity activity) {
		String tokenId = activity.session.getTokenId();
		Map params = new HashMap();
		params.put("tokenId", tokenId);
		params.put("chapterId", "-1");
		params.put("sectionId", "-1");
		String response = ErrorCollectionUtils.postForm(
				"http://203.0.113.10/cloudmate/mobile/StudentUserError.action?getUserErrorListByChapterSection=",
				params, -1, -1);
		// A null response sends the same what 2 message as a parse failure.
		if (response == null) {
			Log.d(logTag, "responseMsg for userError is null");
			activity.uiHandler.sendEmptyMessage(2);
		} else {
			Log.d(logTag, response);
			try {
				JSONObject result = new JSONObject(response);
				int resultCode = result.getInt("resultCode");
				if (resultCode == 1) {
					activity.parseErrorList(response);
					Message loadedMsg = new Message();
					loadedMsg.what = 4;
					// The arg1 value tells the handler to rebuild the chapter list only when no
					// chapter group is expanded, so an open group is not collapsed under the user.
					if (activity.expandedGroup == -1) {
						loadedMsg.arg1 = 1;
					} else {
						loadedMsg.arg1 = 0;
					}
					activity.uiHandler.sendMessage(loadedMsg);
				} else if (resultCode == 0) {
					String info = result.getString("msg");
					Message infoMsg = new Message();
					infoMsg.what = 1;
					Bundle data = new Bundle();
					data.putString("info", info);
					infoMsg.setData(data);
					activity.uiHandler.sendMessage(infoMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.uiHandler.sendEmptyMessage(2);
			}
		}
	}

	public void doBtnAction(View view) {
		switch (view.getId()) {
		case R.id.ln_ah_logout:
			// log out obviously
			if (!ErrorCollectionUtils.isRecentAction1s()) {
				// reset default password
				SharedPreferences.Editor editor =
						PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
				// The stored default password is overwritten before returning to LoginActivity.
				// finish() then removes this screen from the back stack.
				editor.putString("defaultPassword", "");
				editor.commit();

				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
			break;
		case R.id.ln_ah_settings:
			if (!ErrorCollectionUtils.isRecentAction1s()) {
				startActivity(new Intent(this, SettingsPrefActivity.class));
			}
			break;
			case R.id.ln_ah_subject:
			// The subject popup is anchored below the tapped view.
			subjectPopup.showAsDropDown(view);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectedChapterId = "-1";
		selectedSectionId = "-1";
		session = CollectionConfig.getInstance();
		errorStore = MyApplication.getErrorRepository();

		loadedOffline = session.isOffline();
		allChapters = session.getChapters();
		allSections = session.getSections();

		// The lists must exist before loadErrors, because parseErrorList calls clear() on
		// allErrors.
		allErrors = new LinkedList();
		chapterGroups = new ArrayList();
		displayedErrors = new LinkedList();
		loadErrors();

		// 复制界面配置到默认配置
		SharedPreferences defPref =
				PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences userPref = getSharedPreferences(
				ErrorCollectionUtils.getPrefFileName(session.getUserId()),
				Context.MODE_PRIVATE);
		// The per-user setting, read from the file named by getPrefFileName, is copied into the
		// default preferences so code reading the defaults sees this user's value.
		boolean onlyPenInput = userPref.getBoolean("is_only_pen_input", false);
		SharedPreferences.Editor editor = defPref.edit();
		editor.putBoolean("is_only_pen_input", onlyPenInput);
		editor.commit();

		setContentView(R.layout.activity_home);
		userNameView = (TextView) findViewById(R.id.tv_ah_userName);
		chapterListView = (ExpandableListView) findViewById(R.id.elv_ah_chapterAndSection);
		chapterAdapter = new ExpandableChapterAdapter(chapterGroups, allSections, this);
		chapterListView.setAdapter(chapterAdapter);
		chapterListView.setOnGroupClickListener(new GroupClickListener(this));
		chapterListView.setOnChildClickListener(new ChildClickListener(this));
		errorListView = (MyListView) findViewById(R.id.lv_ah_userError);
		// The first copy of allErrors is taken under the lock that parseErrorList holds, so it
		// never sees a half-filled list from a request already running.
		synchronized (this) {
			displayedErrors.clear();
			displayedErrors.addAll(allErrors);
			Collections.sort(displayedErrors);
			errorAdapter = new UserErrorAdapter(this, displayedErrors, uiHandler);
		}
		errorListView.setListAdapter(errorAdapter);
		errorListView.setRefreshCallback(new RefreshCallback(this));

		View subjectsView = LayoutInflater.from(this).inflate(R.layout.view_popup_list, null);
		TextView subjectChoiceView = (TextView) findViewById(R.id.tv_ah_subjectChoice);
		ListView subjectsListView = (ListView) subjectsView
				.findViewById(R.id.lv_vpl_itemList);

		// A leading record with subject and text ids "-1" stands for all subjects. It is selected
		// at start, which is why the filters treat "-1" as no limit.
		List<ExerciseRecord> totalSubjectList = new ArrayList();
		ExerciseRecord totalRecord = new ExerciseRecord();
		totalRecord.setSubjectId("-1");
		totalRecord.setTextId("-1");
		totalSubjectList.add(totalRecord);
		totalSubjectList.addAll(session.getSubjects());
		selectedSubject = totalSubjectList.get(0);
		subjectsListView.setAdapter(new SubjectAdapter(totalSubjectList, this));
		subjectsListView.setOnItemClickListener(new SubjectPickListener(this, subjectChoiceView));

		// The popup is focusable, the last argument, so it takes touches and can be dismissed. Its
		// width comes from a dimension resource.
		subjectPopup = new PopupWindow(subjectsView,
				(int) getResources().getDimension(R.dimen.home_subject_and_term_pop_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		subjectPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_white_edging2));

		// The sync service runs only while this activity exists, because onDestroy stops it.
		startService(new Intent(this, SyncService.class));
	}

	@Override
	protected void onDestroy() {
		// This stops the SyncService started in onCreate.
		stopService(new Intent(this, SyncService.class));
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕获返回键的点击
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			ErrorDialogBuilder builder = new ErrorDialogBuilder(this);
			builder.setTitle(getString(R.string.prompt));
			builder.setMessage(getString(R.string.errorscollection_exit_info));
			builder.setPositiveButton(getString(R.string.confirm), new ExitConfirmListener(this));
			builder.setNegativeButton(getString(R.string.cancel), new DismissDialogListener(this));
			builder.create().show();
			// 已处理: 由对话框决定是否退出
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// The language is applied before super.onResume so the resumed screen uses the chosen
		// locale.
		ErrorCollectionUtils.applyLanguage(this);
		super.onResume();
		// Offline, the local store is re-read on every resume. Online, a reload happens only if
		// the shown data came from the local store. For example, with loadedOffline true and the
		// session now online, the server is asked again.
		if (session.isOffline() || loadedOffline != session.isOffline()) {
			loadErrors();
		}
		// Both adapters are notified even when no reload was started, so filter changes made
		// elsewhere show up.
		chapterAdapter.notifyDataSetChanged();
		errorAdapter.notifyDataSetChanged();

		userNameView.setText(session.getUserName());
	}
}
