package com.mirodor.fh.errorscollection.ui;

/** 空页面绘制*/
final class EmptyStateRunnable implements Runnable{
    final HomeActivity activity;
    EmptyStateRunnable(HomeActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        // Wraps the static showEmptyState call so it can be posted or run later.
        HomeActivity.requestErrors(activity);
    }
}
