/*
 * Callback that starts a new FetchTask each time run is called, because an AsyncTask instance can
 * be executed only once.
 */
package com.mirodor.fh.errorscollection.ui;

import com.mirodor.fh.errorscollection.ui.widget.ActionCallback;

/** 列表刷新回调*/
final class RefreshCallback implements ActionCallback {
    final HomeActivity activity;

    RefreshCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        new FetchTask(activity).execute();
    }
}
