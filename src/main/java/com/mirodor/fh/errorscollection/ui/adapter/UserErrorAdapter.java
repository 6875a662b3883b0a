/*
 * Backs the list of a user's wrong questions. Each row shows assignment name, question number,
 * type and creation time, plus either a download button, a progress ring or an open button.
 * getView picks the control from two checks: a tag in the shared downloading list means a download
 * is in progress, and a record in ErrorRepository means the question is already downloaded.
 * Downloads start in DownloadClickListener and run in DownloadTask on a worker thread, which calls
 * downloadAndSave; that method posts the request, fetches the zip through downloadFile, unzips it
 * and stores the question. All progress and result messages go to the handler given at
 * construction, each carrying the row's tag.
 */
package com.mirodor.fh.errorscollection.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirodor.fh.errorscollection.CollectionConfig;
import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.common.ErrorTag;
import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.database.ErrorRepository;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;
import com.mirodor.fh.errorscollection.ui.widget.CircleProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错题列表适配器
 */

public class UserErrorAdapter extends BaseAdapter {
	private static final String TAG = "ERC-"
			+ UserErrorAdapter.class.getSimpleName();

	private List errors;
	Context context;
	Handler handler;
	/**
	 * Package-visible count of downloads in flight, raised and lowered by DownloadTask and read by
	 * DownloadClickListener to cap concurrent downloads at five.
	 */
	int loadingCount;
	private ErrorRepository dao;

	public UserErrorAdapter(Context context, List questions, Handler handler) {
		this.context = context;
		// A private copy of the questions; only setData changes its contents.
		errors = new LinkedList();
		errors.addAll(questions);
		this.handler = handler;
		loadingCount = 0;
		dao = MyApplication.getErrorRepository();
	}

	/**
	 * 获取ErrorTag在缓存列表中的下载进度,如果不在则返回-1
	 */
	private static int getDownloadProgress(String tag) {
		// Scans the shared list for an entry equal to an ErrorTag built from the string. The
		// result is -1 when the tag is absent, otherwise the last percentage downloadFile stored
		// (0 to 100).
		int progress = -1;
		ErrorTag someTag = new ErrorTag(tag);
		for (ErrorTag errorTag : (List<ErrorTag>) MyApplication.getDownloadingTags()) {
			if (someTag.equals(errorTag)) {
				progress = errorTag.getProgress();
				break;
			}
		}
		return progress;
	}

	/**
	 * The result becomes true once downloadFile succeeds and unzip returns, whether or not the
	 * repository write below happens. JSON, zip and I/O exceptions are caught and give false;
	 * other runtime exceptions reach DownloadTask's thread.
	 */
	boolean downloadAndSave(AssignmentQuestion errorQuestion) {
		boolean result = false;
		try {
			String tokenId = CollectionConfig.getInstance().getTokenId();
			String assignmentId = errorQuestion.getAssignmentId();
			String questionId = errorQuestion.getQuestionId();
			Map map = new HashMap();
			map.put("tokenId", tokenId);
			map.put("assignmentId", assignmentId);
			map.put("questionId", questionId);
			String jsonStr = ErrorCollectionUtils
					.postForm(
							"http://203.0.113.10/service/mobile/StudentUserError.action?downloadUserError=",
							map, -1, -1);
			if (jsonStr != null) {
				Log.d("---", jsonStr);
				// The reply must hold an integer resultCode. Only 1 leads on to reading fileUrl
				// and downloading; any other code gives false.
				int resultCode = new JSONObject(jsonStr).getInt("resultCode");
				if (resultCode == 1) {
					String urlStr = new JSONObject(jsonStr)
							.getString("fileUrl");
					String path = ErrorCollectionUtils
							.getErrorZipPath(errorQuestion);
					// The zip is saved at a per-question path and unpacked into that question's
					// folder, both derived from the AssignmentQuestion.
					if (downloadFile(errorQuestion, urlStr, path)) {
						String targetPath = ErrorCollectionUtils
								.getErrorFolder(errorQuestion);
						File zip = new File(path);
						ErrorCollectionUtils.unzip(zip, targetPath);
						File target = new File(targetPath);
						if (zip.exists() && target.exists()) {
							// Inserts or updates the record keyed by assignment, user and
							// question, so downloading the same question again refreshes the
							// stored record instead of adding a second one.
							if (dao.findUserError(
									errorQuestion.getAssignmentId(),
									errorQuestion.getUserId(),
									errorQuestion.getQuestionId()) == null) {
								dao.insertUserError(errorQuestion);
							} else {
								dao.updateUserError(errorQuestion);
							}
						}
						result = true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private boolean downloadFile(AssignmentQuestion errorQuestion,
			String downloadUrl, String saveFilePath) {
		// 标志下载成功与否
		boolean downloadSucc = false;
		// Without mounted external storage no connection is made and false is returned at once.
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Log.d(TAG, "sdcard is not ready");
			return downloadSucc;
		}

		// Same user-id-plus-question-id string as DownloadClickListener builds, so the ErrorTag
		// made from it matches the entry DownloadTask registered.
		String tag = errorQuestion.getUserId()
				+ errorQuestion.getQuestionId();

		URL url = null;

		// 本地文件
		File file = new File(saveFilePath);

		File parentFile = file.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}

		FileOutputStream fos = null;

		HttpURLConnection connection = null;
		try {
			url = new URL(downloadUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(30000);
			connection.setConnectTimeout(30000);
			connection.setDoInput(true);
			// 设置是否使用缓存
			connection.setUseCaches(false);
			// 设置是否可输出
			connection.setDoOutput(true);
			// 设置为POST
			connection.setRequestMethod("POST");
			connection.connect();
			// getContentLength gives -1 when the server sends no length, which the progress
			// calculation below treats as 0 percent throughout.
			int fileLength = connection.getContentLength();
			Log.d(TAG, "fileLength:" + fileLength);
			// 下载计数
			int downloadCount = 0;
			byte[] buffer = new byte[4 * 1024];
			int readCount = 0;
			InputStream inputStream = connection.getInputStream();
			fos = new FileOutputStream(file);

			List errorTags = MyApplication.getDownloadingTags();
			ErrorTag temp = new ErrorTag(tag);
			while ((readCount = inputStream.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, readCount);
				// Worked example: after one 4096-byte read of an 8192-byte file, progress is
				// (4096.0 / 8192) * 100 = 50. The double division keeps partial progress from
				// truncating to 0.
				downloadCount += readCount;

				// 长度未知(-1)时进度保持0
				int progressCode = fileLength <= 0 ? 0 : (int) ((double) downloadCount
						/ fileLength * 100);

				// 更新下载进度数据缓存
				for (ErrorTag errorTag : (List<ErrorTag>) errorTags) {
					// Stores the percentage in the shared ErrorTag so getView can restore the ring
					// when a recycled row is redrawn.
					if (errorTag.equals(temp)) {
						errorTag.setProgress(progressCode);
						break;
					}
				}

				// 发送消息到主线程更新进度效果
				Message downloadingMsg = new Message();
				// One progress message is sent per buffer read, not only when the percentage
				// changes.
				downloadingMsg.what = 5;
				// 进度更新
				downloadingMsg.arg1 = 0;
				Bundle progressData = new Bundle();
				progressData.putInt("mainProgress", progressCode);
				progressData.putString("tag", tag);
				downloadingMsg.setData(progressData);
				handler.sendMessage(downloadingMsg);
			}

			fos.flush();
			// Success only requires the file to exist once the stream ends; the byte count is not
			// compared with fileLength.
			downloadSucc = file.exists();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both the connection and the file stream are released on every path, including after
			// an exception.
			if (connection != null) {
				connection.disconnect();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return downloadSucc;
	}

	public final void setData(List questions) {
		this.errors.clear();
		this.errors.addAll(questions);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return errors.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the tag string, not the record. getView passes it to getDownloadProgress and
		// also sets it as the row view's tag.
		AssignmentQuestion error = (AssignmentQuestion) errors.get(position);
		return error.getUserId() + error.getQuestionId();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored under a resource-id key rather than the plain tag, because the
		// plain tag is overwritten with the row's item string at the end of getView.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_item_list_usererror, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_vilu_assignmentName);
			holder.numView = (TextView) convertView
					.findViewById(R.id.tv_vilu_questionNum);
			holder.typeView = (TextView) convertView
					.findViewById(R.id.tv_vilu_questionType);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_vilu_createTime);
			holder.downloadButton = (ImageButton) convertView
					.findViewById(R.id.ib_vilu_download);
			holder.openButton = (ImageButton) convertView
					.findViewById(R.id.ib_vilu_open);
			holder.progressView = (CircleProgress) convertView
					.findViewById(R.id.cp_vilu_download);
			convertView.setTag(R.id.btn_al_login, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.btn_al_login);
		}

		// 初始化按钮，进度条，图标，拿到数据
		holder.progressView.setVisibility(View.GONE);
		// Every bind resets the row to the "not downloaded" state, since a recycled view keeps the
		// visibility and progress of whichever row it showed before.
		holder.downloadButton.setVisibility(View.VISIBLE);
		holder.openButton.setVisibility(View.GONE);
		holder.progressView.setMainProgress(0);

		AssignmentQuestion error = (AssignmentQuestion) errors.get(position);
		String questionType = error.getQuestionType();
		String typeName = "";
		// Question type codes "0" to "3" map to string resources; any other code leaves the type
		// text empty.
		if (questionType.equals("0"))
			typeName = context.getString(R.string.subject_question);
		else if (questionType.equals("1"))
			typeName = context.getString(R.string.single_choice_question);
		else if (questionType.equals("2"))
			typeName = context.getString(R.string.multiple_choice_question);
		else if (questionType.equals("3"))
			typeName = context.getString(R.string.multi_single_choice_question);
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// createTime holds seconds, and appending "000" turns it into milliseconds, e.g. "12"
		// becomes 12000. A non-numeric value throws NumberFormatException from parseLong.
		String createTime = format.format(Long.parseLong(error.getCreateTime()
				+ "000"));
		holder.nameView.setText(error.getAssignmentName());
		holder.numView.setText(error.getQuestionNum());
		holder.typeView.setText(typeName);
		holder.timeView.setText(createTime);

		// 下载功能实现
		holder.downloadButton.setOnClickListener(new DownloadClickListener(
				this, error));

		// An in-progress download is checked before the repository, so a question being downloaded
		// again shows the ring rather than the open button.
		int progress = getDownloadProgress((String) getItem(position));
		// 正在下载时显示进度，已下载时显示打开按钮
		if (progress != -1) {
			holder.progressView.setVisibility(View.VISIBLE);
			holder.downloadButton.setVisibility(View.GONE);
			holder.openButton.setVisibility(View.GONE);
			holder.progressView.setMainProgress(progress);
		} else if (dao.findUserError(error.getAssignmentId(),
				error.getUserId(), error.getQuestionId()) != null) {
			holder.progressView.setVisibility(View.GONE);
			holder.downloadButton.setVisibility(View.GONE);
			holder.openButton.setVisibility(View.VISIBLE);
		}

		// 单击打开
		holder.openButton.setOnClickListener(new OpenBrowseListener(this, error));

		// 以用户和题目编号作为标签
		convertView.setTag(getItem(position));
		return convertView;
	}
}
