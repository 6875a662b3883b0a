/*
 * Drives the login screen from messages posted during sign-in, showing or hiding the progress
 * indicator and reporting the result. Each outcome code dismisses the progress before it acts. On
 * success the home screen is started and the login activity is finished, so back does not return
 * to it.
 */
package com.mirodor.fh.errorscollection.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mirodor.fh.errorscollection.R;

/** LoginActivity的Handler，用于处理登录过程中的消息 */
final class LoginHandler extends Handler {
    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Codes: 1 shows the progress, 2 failure with an "info" text, 3 connection error, 4 success;
        // other codes are ignored.
        switch (msg.what) {
            case 1: // 显示进度条
                activity.showProgress();
                break;
            case 2: // 登录失败
                activity.dismissProgress();
                // The failure text comes from the "info" key of the message data.
                String message = msg.getData().getString("info");
                Toast.makeText(activity, message,
                        Toast.LENGTH_SHORT).show();
                break;
            case 3: // 网络连接异常
                activity.dismissProgress();
                Toast.makeText(activity, activity.getString(R.string.connect_error),
                        Toast.LENGTH_SHORT).show();
                break;
            case 4: // 登录成功并跳转到主页面
                activity.dismissProgress();
                Intent intent = new Intent(activity, HomeActivity.class);
                activity.startActivity(intent);
                activity.finish();
                break;
            default:
        }
    }
}
