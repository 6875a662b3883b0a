package com.mirodor.fh.errorscollection.ui;

/** 向服务器请求错题列表*/
final class RequestErrorsRunnable implements Runnable{
    final HomeActivity activity;
    RequestErrorsRunnable(HomeActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void run() {
        // Wraps the static requestErrors call so it can be posted or run later.
        HomeActivity.requestErrors(activity);
    }
}
