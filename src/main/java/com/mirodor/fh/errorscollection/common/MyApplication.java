/*
 * Application subclass that, when the process starts, stores screen dimensions in public static
 * fields and creates the shared ErrorRepository and tag list, which the rest of the app reads
 * through the static getters.
 */
package com.mirodor.fh.errorscollection.common;

import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import com.mirodor.fh.errorscollection.database.ErrorRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统缺省Application
 */
public class MyApplication extends Application {
	/** 屏幕宽度 **/
	public static int screenWidth;
	/** 屏幕高度 **/
	public static int screenHeight;
	/** 控件宽度 **/
	public static int layoutWidth;
	/** 初始图片缩放之后的宽度 **/
	public static int scaledWidth;

	// 数据库帮助类
	private static ErrorRepository errorRepository;

	/**
	 * Raw list created empty in onCreate; getDownloadingTags hands out this same instance, so a
	 * change made by any caller is seen by every other caller.
	 */
	private static List downloadingTags;

	@Override
	public void onCreate() {
		super.onCreate();

		int w2 = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int h2 = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		// The larger side always becomes screenWidth, so the stored values describe a landscape
		// layout whichever way the device is held.
		if (w2 > h2) {
			MyApplication.screenWidth = w2;
			MyApplication.screenHeight = h2;
		} else {
			MyApplication.screenWidth = h2 + 48;
			MyApplication.screenHeight = w2;
		}
		MyApplication.layoutWidth = MyApplication.screenWidth;
		// Example: a screenWidth of 1280 gives 1280 / 0.7070707 ≈ 1810.3, which the int cast
		// truncates to 1810.
		MyApplication.scaledWidth = (int) (MyApplication.screenWidth / 0.7070707F);

		// errorRepository and downloadingTags stay null until onCreate runs. Static getters called
		// earlier return null.
		MyApplication.errorRepository = new ErrorRepository(this);

		MyApplication.downloadingTags = new ArrayList();
	}

	/**
	 * @return the errorRepository
	 */
	public static ErrorRepository getErrorRepository() {
		return MyApplication.errorRepository;
	}

	/**
	 * @return the downloadingTags
	 */
	public static List getDownloadingTags() {
		return MyApplication.downloadingTags;
	}

}
