package com.mirodor.fh.errorscollection.ui.cropPic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.mirodor.fh.errorscollection.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 截图界面：从系统选择图片，拖出要保留的部分，确认后保存为PNG并以"cropedPath"返回路径
 */
public class CropPicActivity extends Activity {
	static final String logTag = "ERC-" + CropPicActivity.class.getSimpleName();

	private CropView cropView;
	private Bitmap picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_pic);
		cropView = (CropView) findViewById(R.id.cv_acp_crop);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				picture = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Log.d(logTag, "decode picture failed", e);
			}
		}
		// 没有选到图片则取消返回
		if (picture == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			cropView.setPicture(picture);
		}
	}

	public void doBtnAction(View view) {
		switch (view.getId()) {
			case R.id.btn_acp_confirm:
				Bitmap part = cropView.getCropped();
				File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
				try {
					FileOutputStream out = new FileOutputStream(file);
					part.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					setResult(RESULT_OK, new Intent().putExtra("cropedPath", file.getAbsolutePath()));
				} catch (IOException e) {
					Log.d(logTag, "save crop failed", e);
					setResult(RESULT_CANCELED);
				}
				part.recycle();
				finish();
				break;
			case R.id.btn_acp_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default: {
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (picture != null) {
			picture.recycle();
		}
		super.onDestroy();
	}
}
