/*
 * Shows the login screen and loads a user's course data either online or offline. Online login
 * runs LoginRunnable on a worker thread, which calls requestLogin, requestUserClasses and
 * requestChapters in that order; failures go to the handler as code 2 (server message) or 3 (no
 * response). Offline login compares a stored password hash and fills the same lists from the local
 * database. The chapter, section and schema-text lists are the ones held by CollectionConfig, so
 * filling them here makes them visible to the rest of the app.
 */
package com.mirodor.fh.errorscollection.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.CollectionConfig;
import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.database.ErrorRepository;
import com.mirodor.fh.errorscollection.model.ChapterRecord;
import com.mirodor.fh.errorscollection.model.ExerciseRecord;
import com.mirodor.fh.errorscollection.model.SectionRecord;
import com.mirodor.fh.errorscollection.model.UserAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity {

	static final String logTag = "ERC-" + LoginActivity.class.getSimpleName();

	/**
	 * Status codes from the worker thread and from the offline path are posted here.
	 */
	Handler handler = new LoginHandler(this);

	/** Button用来显示当前语言，点击可以切换 */
	private Button languageButton;

	private Button loginButton;
	private Button offlineLoginButton;

	/**
	 * 账号输入框
	 */
	private EditText accountInput;

	/**
	 * 密码输入框
	 */
	private EditText passwordInput;

	/**
	 * These are captured from the inputs just before each login attempt; the worker thread reads
	 * them.
	 */
	String account;
	String password;

	ErrorRepository database;

	ProgressDialog progressDialog;

	/**
	 * requestLogin sets the user id and token on this config, and the later requests read them
	 * back from it.
	 */
	CollectionConfig session;

	/**
	 * This is the same list object as session.getSubjects(), and it is only assigned in onCreate.
	 * It is cleared and refilled in place, so every other holder sees the update.
	 */
	List schemaTexts;

	/** 所有的章节 */
	List chapters;

	/** 所有的小节 */
	List sections;

	/** 初始化进度条 */
	final void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setMessage(getString(R.string.logining_info));
		// The dialog cannot be cancelled, so it stays up until dismissProgress is called.
		progressDialog.setCancelable(false);
	}

	/**
	 * 显示进度条
	 */
	final void showProgress() {
		// The dialog is created lazily in case this runs before onCreate has built it; the
		// isFinishing check keeps it from being shown on an activity that is closing.
		if (progressDialog == null) {
			initProgressDialog();
		}
		if (!progressDialog.isShowing() && !isFinishing()) {
			progressDialog.show();
		}
	}

	/**
	 * Re-reads every visible string after a locale change. progressDialog must already exist;
	 * onCreate builds it before onResume calls this method.
	 */
	private void updateLabels() {
		loginButton.setText(getString(R.string.online_login));
		offlineLoginButton.setText(getString(R.string.offline_login));
		languageButton.setText(getString(R.string.language_change));
		accountInput.setHint(getString(R.string.account));
		passwordInput.setHint(getString(R.string.password));
		progressDialog.setMessage(getString(R.string.logining_info));
	}

	/**
	 * Stores the password exactly as entered; onCreate reads it back to prefill the form and to
	 * log in automatically.
	 */
	final void savePassword(String password) {
		Context applicationContext = this.getApplicationContext();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("defaultPassword", password);
		editor.commit();
	}

	/**
	 * 隐藏进度条
	 */
	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Clears chapters and sections, then refills them from the response. Each element of
	 * chapterAndSectionList adds its chapterList and sectionList to the two flat lists, in order;
	 * for example, two elements with 3 and 2 chapters give 5 chapters. Every record is stamped
	 * with the session's user id. A missing key throws JSONException after the clear, so the lists
	 * may be left partly filled.
	 */
	final void parseChapters(String content) throws JSONException {
		chapters.clear();
		sections.clear();
		ChapterRecord chapter;
		SectionRecord section;
		JSONArray chapterAndSectionList;
		chapterAndSectionList = new JSONObject(content)
				.getJSONArray("chapterAndSectionList");

		for (int i = 0; i < chapterAndSectionList.length(); i++) {
			JSONObject chapterAndSectionItem;
			JSONArray chapterList;
			JSONArray sectionList;
			chapterAndSectionItem = chapterAndSectionList.getJSONObject(i);
			chapterList = chapterAndSectionItem.getJSONArray("chapterList");
			for (int j = 0; j < chapterList.length(); j++) {
				JSONObject chapterItem = chapterList.getJSONObject(j);
				chapter = new ChapterRecord();
				chapter.setChapterId(chapterItem.getString("chapterId"));
				chapter.setChapterName(chapterItem.getString("chapterName"));
				chapter.setSchemaId(chapterItem.getString("schemaId"));
				chapter.setSubjectId(chapterItem.getString("subjectId"));
				chapter.setTextId(chapterItem.getString("textId"));
				chapter.setUserId(session.getUserId());
				chapters.add(chapter);
			}
			sectionList = chapterAndSectionItem.getJSONArray("sectionList");
			for (int j = 0; j < sectionList.length(); j++) {
				JSONObject sectionItem = sectionList.getJSONObject(j);
				section = new SectionRecord();
				section.setChapterId(sectionItem.getString("chapterId"));
				section.setSectionId(sectionItem.getString("sectionId"));
				section.setSectionName(sectionItem.getString("sectionName"));
				section.setUserId(session.getUserId());
				sections.add(section);
			}
		}
	}

	final void parseSchemaTexts(String content) throws JSONException {
		ExerciseRecord exercise;
		JSONArray array;
		// The array is read before the clear, so a response without schemaTextList throws while
		// the old list is still intact; a bad item partway through leaves the list partly filled.
		array = new JSONObject(content).getJSONArray("schemaTextList");

		schemaTexts.clear();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			exercise = new ExerciseRecord();
			exercise.setCategory(item.getString("category"));
			exercise.setSchemaId(item.getString("schemaId"));
			exercise.setSubjectId(item.getString("subjectId"));
			exercise.setSubjectName(item.getString("subjectName"));
			exercise.setTextName(item.getString("textName"));
			exercise.setTextId(item.getString("textId"));
			exercise.setUserId(session.getUserId());
			schemaTexts.add(exercise);
		}
	}

	/**
	 * login use remote server
	 */
	boolean requestLogin() throws JSONException {

		// Posts the account and password, plus the device's ANDROID_ID with type 3 when one is
		// available. Returns true only for resultCode 1. A null response sends code 3, resultCode
		// 0 sends code 2 with the server's msg, and any other code returns false with no message.
		// This runs on the worker thread, so all UI feedback goes through the handler.
		JSONObject resultJson;
		String androidId;
		int resultCode;
		String userId;
		String tokenId;
		String userName;
		UserAccount user;

		userId = null;
		tokenId = null;

		androidId = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String url = "http://203.0.113.10/cloudmate/mobile/StudentLogin.action?login=";

		Map<String, String> param = new HashMap<String, String>();
		param.put("account", account);
		param.put("pwd", password);
		// When ANDROID_ID is null, the type parameter is left out along with it.
		if (null != androidId) {
			param.put("androidId", androidId);
			param.put("type", "3");
		}

		String result = ErrorCollectionUtils.postForm(url, param, 10000, 10000);
		if (result == null) {
			handler.sendEmptyMessage(3);
		} else {
			resultJson = new JSONObject(result);
			resultCode = resultJson.getInt("resultCode");
			
			if (resultCode == 1) {
				tokenId = resultJson.getString("tokenId");
				userId = resultJson.getString("userId");
				userName = resultJson.getString("userName");
				// This local variable shadows the session field, which onCreate also filled from
				// getInstance(); the requests that follow read the token through that field.
				CollectionConfig session = CollectionConfig.getInstance();
				session.setUserId(userId);
				session.setUserName(userName);
				session.setTokenId(tokenId);

				// 记住密码
				Context applicationContext = this.getApplicationContext();
				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(applicationContext);
				SharedPreferences.Editor editor = sharedPref.edit();
				// Both the account and the raw password are remembered so that onCreate can
				// prefill the form and log in automatically next time.
				editor.putString("defaultAccount", this.account);
				editor.commit();
				savePassword(this.password);

				user = new UserAccount();
				user.setUserId(userId);
				user.setAccount(this.account);
				// The database keeps a hash of the account and password; offline login recomputes
				// this hash and compares it.
				user.setPassword(ErrorCollectionUtils.hashPassword(this.account, this.password));
				user.setUserName(userName);
				user.setTokenId(tokenId);
				// Keyed by account: an existing row is updated and a new account is inserted.
				if (database.findRecord(user.getAccount()) != null) {
					database.updateRecord(user.toContentValues(), this.account);
				} else {
					database.insertRecord(user.toContentValues());
				}
				Log.d(logTag, "login success");
				Log.d(logTag, userId + "|" + userName);
				return true;
			} else if (resultCode == 0) {
				String tips = resultJson.getString("msg");
				Message message = new Message();
				message.what = 2;
				Bundle info = new Bundle();
				info.putString("info", tips);
				message.setData(info);
				handler.sendMessage(message);
			}

		}
		return false;
	}

	/**
	 * 获取用户所在班级列表
	 */
	boolean requestUserClasses() throws JSONException {

		// Uses the token from requestLogin to fetch the user's schema texts. Result codes are
		// handled as in requestLogin, and on success parseSchemaTexts refills the shared list.
		JSONObject resultJson;
		String tokenId;
		int resultCode;
		String url = "http://203.0.113.10/cloudmate/mobile/StudentGetUserClass.action?getUserClass=";

		tokenId = session.getTokenId();
		Map<String, String> param = new HashMap<String, String>();
		param.put("tokenId", tokenId);

		String result = ErrorCollectionUtils.postForm(url, param, 10000, 10000);
		if (result == null) {
			handler.sendEmptyMessage(3);
		} else {
			Log.d(logTag, result);
			resultJson = new JSONObject(result);
			resultCode = resultJson.getInt("resultCode");
			if (resultCode == 1) {
				parseSchemaTexts(result);
				return true;
			} else if (resultCode == 0) {
				String tips = resultJson.getString("msg");
				Message message = new Message();
				message.what = 2;
				Bundle info = new Bundle();
				info.putString("info", tips);
				message.setData(info);
				handler.sendMessage(message);
			}
		}
		return false;
	}

	/**
	 * 获取所有章节
	 */
	boolean requestChapters() throws JSONException {

		// Prefers the local copy. If this user's preference file marks chapters as set and both
		// stored lists are non-empty, they are loaded with no network call. Otherwise the server
		// is asked, even when the flag is set; for example, a true flag with no stored sections
		// still fetches.
		JSONObject resultJson;
		String url;
		String userId;

		Map<String, String> param;
		boolean isChapterSetted;
		String fname;
		SharedPreferences preference;
		List oldChapters;
		List oldSections;

		userId = session.getUserId();
		// Both lists are cleared first, so either path starts from empty.
		chapters.clear();
		sections.clear();
		// Each user has a separate preference file, so is_chapter_setted is tracked per account.
		fname = ErrorCollectionUtils.getPrefFileName(session.getUserId());
		preference = getSharedPreferences(fname, Context.MODE_PRIVATE);
		isChapterSetted = preference.getBoolean("is_chapter_setted",
				false);

		if (isChapterSetted) {
			oldChapters = database.loadChapters(userId);
			oldSections = database.loadSections(userId);
			if (oldChapters != null && oldSections != null
					&& oldChapters.size() != 0 && oldSections.size() != 0) {
				chapters.addAll(oldChapters);
				sections.addAll(oldSections);
				return true;
			}
		}

		String tokenId = session.getTokenId();
		url = "http://203.0.113.10/cloudmate/mobile/StudentGetChapter.action?getChapterByUser=";
		param = new HashMap<String, String>();
		param.put("tokenId", tokenId);

		String result = ErrorCollectionUtils.postForm(url, param, 10000, 10000);
		if (result == null) {
			handler.sendEmptyMessage(3);
		} else {
			Log.d(logTag, result);
			resultJson = new JSONObject(result);
			int resultCode = resultJson.getInt("resultCode");
			if (resultCode == 1) {
				parseChapters(result);
				return true;
			} else if (resultCode == 0) {
				String tips = resultJson.getString("msg");
				Message message = new Message();
				message.what = 2;
				Bundle info = new Bundle();
				info.putString("info", tips);
				message.setData(info);
				handler.sendMessage(message);
			}
		}
		return false;
	}

	/**
	 * Deletes and then saves, so the database holds exactly the current lists for this user.
	 * LoginRunnable calls this only while the chapter flag is not yet set.
	 */
	void replaceLocalChapters() {
		database.deleteChapters(session.getUserId());
		database.deleteSections(session.getUserId());
		database.saveChapters(chapters);
		database.saveSections(sections);
	}

	/**
	 * The schema texts are replaced on every successful online login.
	 */
	void replaceLocalSchemaTexts() {
		database.deleteSchemaTexts(session.getUserId());
		database.saveSchemaTexts(schemaTexts);
	}

	/**
	 * 按钮点击处理
	 */
	public void doBtnAction(View v) {

		// Dispatches on the clicked view's id to online login, the language toggle or offline
		// login.
		switch (v.getId()) {
		case R.id.btn_al_login:
			attemptLogin();
			break;
		case R.id.btn_al_language:
			Configuration config = getResources().getConfiguration();
			// A local variable which takes the application's context and
			// invokes the PreferenceManager's getDefaultSharedPreferences
			// method.
			Context applicationContext = this.getApplicationContext();
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			SharedPreferences.Editor editor = sharedPref.edit();
			// Toggles between English and Chinese: English switches to Locale.CHINA and stores 1,
			// and any other language switches to English and stores 2; a device in French, for
			// example, goes to English.
			if (Locale.ENGLISH.getLanguage().equals(config.locale.getLanguage())) {
				config.locale = Locale.CHINA;
				editor.putInt("language", 1);
			} else {
				config.locale = Locale.ENGLISH;
				editor.putInt("language", 2);
			}

			editor.commit();
			// 更改语言
			getBaseContext().getResources().updateConfiguration(config, null);
			updateLabels();
			break;

		case R.id.btn_al_offlineLogin:
			// Returns early when isRecentAction2s reports a recent action, so rapid repeated taps
			// do nothing.
			if (ErrorCollectionUtils.isRecentAction2s()) {
				break;
			}
			account = accountInput.getText().toString();
			password = passwordInput.getText().toString();
			if (account == null || account.equals("") || password == null
					|| password.equals("")) {
				Toast.makeText(
						this,
						this.getString(R.string.account_or_password_is_null),
						Toast.LENGTH_SHORT).show();
				break;
			}
			UserAccount record = MyApplication.getErrorRepository().findRecord(
					account);
			// An unknown account is reported through handler code 2, the same path used for a
			// server message.
			if (record == null) {
				Bundle info = new Bundle();
				info.putString("info",
						getString(R.string.account_not_exists));
				Message loginMsg = new Message();
				loginMsg.setData(info);
				loginMsg.what = 2;
				handler.sendMessage(loginMsg);
				break;
			}
			// Compares hashes, so offline login works only for accounts whose hash requestLogin
			// stored in the database during an earlier online login.
			if (!record.getPassword().equals(ErrorCollectionUtils.hashPassword(account, password))) {
				Toast.makeText(this,
						this.getString(R.string.password_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// The offline path fills the same shared lists from the database instead of the
			// server, and no token is set.
			schemaTexts.clear();
			session.setUserId(record.getUserId());
			session.setUserName(record.getUserName());
			schemaTexts.addAll(database.loadSchemaTexts(session.getUserId()));

			// 记住密码
			savePassword(password);
			// Offline mode is marked in both the session and the is_online preference;
			// LoginRunnable sets both back to online.
			session.setOffline(true);
			Context applicationContext2 = this.getApplicationContext();
			SharedPreferences preference2 = PreferenceManager
					.getDefaultSharedPreferences(applicationContext2);

			SharedPreferences.Editor editor2 = preference2.edit();
			editor2.putBoolean("is_online", false);
			editor2.commit();
			chapters.clear();
			sections.clear();
			List storedChapters = database.loadChapters(record.getUserId());
			List storedSections = database.loadSections(record.getUserId());
			// Missing or empty stored lists leave the lists empty, and login still goes ahead.
			if (storedChapters != null && storedChapters.size() != 0) {
				chapters.addAll(storedChapters);
			}
			if (storedSections != null && storedSections.size() != 0) {
				sections.addAll(storedSections);
			}

			// Code 4 is the same success code that LoginRunnable sends.
			handler.sendEmptyMessage(4);
			break;

		default:
			break;
		}

	}

	/**
	 * Validates the input on the UI thread, then starts a new thread for the request chain because
	 * the posts block.
	 */
	private void attemptLogin() {
		if (ErrorCollectionUtils.isRecentAction2s()) {
			return;
		}
		account = accountInput.getText().toString();
		password = passwordInput.getText().toString();
		if (account == null || account.equals("") || password == null
				|| password.equals("")) {
			Toast.makeText(
					this,
					this.getString(R.string.account_or_password_is_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(new LoginRunnable(this)).start();
	}

	/**
	 * The language is applied before setContentView so the inflated layout uses it. The lists are
	 * bound to the session before any login path runs. Saved credentials prefill the form and,
	 * when both are non-empty, start a login at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 读取语言偏好
		ErrorCollectionUtils.applyLanguage(this);
		database = MyApplication.getErrorRepository();
		session = CollectionConfig.getInstance();

		schemaTexts = session.getSubjects();
		chapters = session.getChapters();
		sections = session.getSections();
		setContentView(R.layout.activity_login);
		accountInput = (EditText) findViewById(R.id.et_al_account);
		passwordInput = (EditText) findViewById(R.id.et_al_password);
		languageButton = (Button) findViewById(R.id.btn_al_language);
		loginButton = (Button) findViewById(R.id.btn_al_login);
		offlineLoginButton = (Button) findViewById(R.id.btn_al_offlineLogin);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		String defaultAccount = sharedPref.getString(
				"defaultAccount", "");
		String defaultPassword = sharedPref.getString("defaultPassword", "");

		// 初始化默认值
		if (defaultAccount != null && !defaultAccount.equals("")) {
			accountInput.setText(defaultAccount);
		}
		if (defaultPassword != null && !defaultPassword.equals("")) {
			passwordInput.setText(defaultPassword);
		}

		// Built here so that updateLabels in onResume can call setMessage on it.
		initProgressDialog();
		// 自动登录
		if (defaultAccount != null && !defaultAccount.equals("")) {
			if (defaultPassword != null && !defaultPassword.equals("")) {
				attemptLogin();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so it is not left attached to an activity being destroyed.
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The language is applied again on resume so that a change saved while away is shown.
		ErrorCollectionUtils.applyLanguage(this);
		updateLabels();
	}
}
