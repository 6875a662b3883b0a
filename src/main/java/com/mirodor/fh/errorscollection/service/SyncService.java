package com.mirodor.fh.errorscollection.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;

/** 同步服务：立即并每分钟上传修改过的错题图片 */
public class SyncService extends Service {
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		timer = new Timer();
		timer.schedule(new ErrorUploadTask(), 0, 60000);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
