/*
 * Runs online login off the UI thread. It sends code 1, then calls the login, class and chapter
 * requests, stopping at the first that fails. On success it hides the keyboard, writes chapters to
 * the database once per user, always writes schema texts, records online mode and sends code 4.
 * Any exception, including a JSONException from a malformed response, sends code 3.
 */
package com.mirodor.fh.errorscollection.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;

final class LoginRunnable implements Runnable {

  final LoginActivity activity;

  LoginRunnable(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.handler.sendEmptyMessage(1);
    try {
      // The && short-circuits, so the later requests, which depend on the token that requestLogin
      // stores, are skipped when an earlier one fails; the failing request has already sent its
      // own message.
      if (activity.requestLogin() && activity.requestUserClasses() && activity.requestChapters()) {
        InputMethodManager imm = (InputMethodManager) activity
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);

        SharedPreferences preference = activity
            .getSharedPreferences(ErrorCollectionUtils.getPrefFileName(activity.session.getUserId()),
                Context.MODE_PRIVATE);
        // Once this flag is set, requestChapters serves chapters from the database on later logins
        // while both stored lists are non-empty.
        if (!preference.getBoolean("is_chapter_setted", false)) {
          activity.replaceLocalChapters();
          SharedPreferences.Editor editor = preference.edit();
          editor.putBoolean("is_chapter_setted", true);
          editor.commit();
        }
        activity.replaceLocalSchemaTexts();
        activity.session.setOffline(false);
        SharedPreferences.Editor editor = PreferenceManager
            .getDefaultSharedPreferences(activity.getApplicationContext()).edit();
        editor.putBoolean("is_online", true);
        editor.commit();
        activity.handler.sendEmptyMessage(4);
      }
    } catch (Exception e) {
      activity.handler.sendEmptyMessage(3);
      e.printStackTrace();
    }

  }

}
