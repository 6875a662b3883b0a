/*
 * Background task that reloads the error list for the home activity and refreshes the list view
 * when it is done. Offline, it loads the user's errors from the local store and posts message 4 to
 * HomeHandler. Online, it hands off to HomeActivity.requestErrors.
 */
package com.mirodor.fh.errorscollection.ui;

import android.os.AsyncTask;
import android.os.Message;

/** 加载错题列表异步任务*/
final class FetchTask extends AsyncTask {
    final HomeActivity activity;
    FetchTask(HomeActivity activity) {
        this.activity = activity;
    }

    private String[] loadData() {
        if (activity.session.isOffline()) {
            synchronized (this) {
                activity.allErrors = activity.errorStore.loadUserErrors(activity.session.getUserId());
                HomeActivity.markLoadedOffline(activity);
                Message msg = new Message();
                msg.what = 4;
                // With no group expanded, arg1 1 also makes HomeHandler rebuild the chapter
                // groups. Otherwise arg1 0 keeps the open chapter and only refilters the displayed
                // errors.
                if (activity.expandedGroup == -1) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 0;
                }
                activity.uiHandler.sendMessage(msg);
            }
        } else {
            HomeActivity.requestErrors(activity);
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadData();
    }

    @Override
    protected final void onPostExecute(Object o) {
        activity.errorListView.refreshView();
        super.onPostExecute(o);
    }
}
