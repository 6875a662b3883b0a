/*
 * Shows or cancels the editing screen's progress dialog on the handler's thread: code 1 shows it,
 * 2 cancels it, and other codes are ignored. SaveRunnable sends 2 after saving.
 */
package com.mirodor.fh.errorscollection.ui;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {

  final BrowseActivity activity;

  ProgressHandler(BrowseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void handleMessage(Message message) {
    switch (message.what) {
      case 1:
        activity.progressDialog.show();
        break;
      case 2:
        activity.progressDialog.cancel();
        break;
    }
  }
}
