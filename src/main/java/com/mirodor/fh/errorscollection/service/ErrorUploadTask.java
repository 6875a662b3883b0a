/*
 * A timer task that, when the session is online, finds the current user's stored errors edited
 * after their last sync and uploads each one's file along with the token, assignment and question
 * ids. A success reply records the time the upload started as the item's new sync time. During the
 * upload each file is held with a non-blocking lock, so a file locked elsewhere is skipped this
 * round and retried on a later run. Both fields are read once, when the task is built.
 */
package com.mirodor.fh.errorscollection.service;

import android.util.Log;

import com.mirodor.fh.errorscollection.CollectionConfig;
import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.database.ErrorRepository;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorUploadTask extends TimerTask {
	public static final String LOG_TAG = "ERC-" + ErrorUploadTask.class.getSimpleName();
	
	private ErrorRepository errorStore = MyApplication.getErrorRepository();
	private CollectionConfig userSession = CollectionConfig.getInstance();
	
	@Override
	public void run() {
		// Offline runs return before any loading, so nothing is uploaded or marked and every
		// pending item stays pending.
		if (userSession.isOffline()) {
			return;
		}
		Log.d(LOG_TAG, "start sync task");
		List<AssignmentQuestion> userErrorList = errorStore.loadUserErrors(userSession.getUserId());
		List<AssignmentQuestion> needSyncList = new ArrayList<AssignmentQuestion>();
		for (AssignmentQuestion questionItem : userErrorList) {
			// Times are stored as strings of whole numbers; an item is picked only when edited
			// strictly after its last sync, e.g. sync 100 and edit 150 is picked, while 150 and
			// 150 is not.
			int syncTime = Integer.parseInt(questionItem.getSyncTime());
			int editTime = Integer.parseInt(questionItem.getEditTime());
			if (syncTime < editTime) {
				needSyncList.add(questionItem);
			}
		}
		Log.d(LOG_TAG, "sync size:" + needSyncList.size());
		for (AssignmentQuestion errorItem : needSyncList) {
			String eFilePath = ErrorCollectionUtils.getErrorEFilePath(errorItem);
			File eFile = new File(eFilePath);
			// Taken in seconds before the upload, so an edit made while uploading gets a later
			// edit time and is sent again next run.
			String syncTime = String.valueOf(System.currentTimeMillis() / 1000);
			//file not exists
			if (!eFile.exists()) {
				Log.d(LOG_TAG, eFilePath +" not exists");
				continue;
			}
			//lock file
			RandomAccessFile raf = null;
			FileChannel channel = null;
			FileLock lock = null;
			try {
				raf = new RandomAccessFile(eFile, "rw");
				channel = raf.getChannel();
				// Returns null at once instead of waiting when another process holds the lock.
				lock = channel.tryLock();
				//can't lock file
				if (lock == null) {
					Log.d(LOG_TAG, "lock " + errorItem.getQuestionId() + " failed");
					// The continue still passes through the finally block, which closes the
					// channel and file.
					continue;
				}
				//upload to server
				String tokenId = userSession.getTokenId();
				String assignmentId = errorItem.getAssignmentId();
				String questionId = errorItem.getQuestionId();
				String requestUrl = "http://203.0.113.10/cloudmate/mobile/StudentUserError.action?submitUserError=";
				Map<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("tokenId", tokenId);
				paramsMap.put("assignmentId", assignmentId);
				paramsMap.put("questionId", questionId);
				String responMsg = ErrorCollectionUtils.uploadFile(requestUrl, paramsMap, eFile);
				//upload failed
				if (responMsg == null) {
					Log.d(LOG_TAG, "upload " + errorItem.getQuestionId() + " failed, responseMsg is null");
					continue;
				}
				Log.d(LOG_TAG, "upload " + errorItem.getQuestionId() + " responseMsg:" + responMsg);
				JSONObject responObj = new JSONObject(responMsg);
				int resultCode = responObj.getInt("resultCode");
				// Any other result code leaves the sync time unchanged, so the item is retried
				// next run.
				if (resultCode == 1) {//sync successful,update error sync time
					// The stored row is re-read and only its sync time is set, so fields changed
					// in the store after loading are kept.
					AssignmentQuestion storedError = errorStore.findUserError(errorItem.getAssignmentId(), errorItem.getUserId(), errorItem.getQuestionId());
					if (storedError != null) {
						storedError.setSyncTime(syncTime);
						errorStore.updateUserError(storedError);
					}
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The lock is released before its channel closes, and each close has its own try
				// so one failure does not skip the rest.
				if (lock != null) {
					try {
						lock.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (channel != null) {
					try {
						channel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
