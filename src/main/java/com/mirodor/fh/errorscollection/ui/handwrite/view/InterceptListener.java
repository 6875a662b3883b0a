/*
 * Single-method callback; implementers receive every change of the intercept flag.
 */
package com.mirodor.fh.errorscollection.ui.handwrite.view;

/** 画板通知外层是否可以拦截触摸：笔画开始时为false，结束时为true */
public interface InterceptListener {
	void onInterceptChanged(boolean intercept);
}
