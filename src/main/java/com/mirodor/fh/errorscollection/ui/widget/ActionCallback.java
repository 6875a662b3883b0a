/*
 * Declares a no-argument, no-result action for callers to implement and run.
 */
package com.mirodor.fh.errorscollection.ui.widget;

public interface ActionCallback {
    void run();
}
