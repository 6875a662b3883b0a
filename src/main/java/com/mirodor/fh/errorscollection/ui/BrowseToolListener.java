/*
 * Switches the handwriting pop-up between its pen, eraser and clear panels when a tool radio
 * button is checked, showing exactly one of the three option views and hiding the other two.
 * Picking the pen re-applies the activity's checked shape through
 * BrowseActivity.applyCheckedShape. Picking the eraser sets the paint view's tool to
 * DrawTool.ERASER. Picking clear only changes which panel is visible.
 */
package com.mirodor.fh.errorscollection.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.ui.handwrite.DrawTool;

/** 画笔选择监听器 */
final class BrowseToolListener implements RadioGroup.OnCheckedChangeListener {
    final BrowseActivity activity;
    private final LinearLayout penOptions;
    private final RadioGroup eraserOptions;
    private final LinearLayout clearOptions;

    BrowseToolListener(BrowseActivity activity, LinearLayout penOptions,
                       RadioGroup eraserOptions, LinearLayout clearOptions) {
        this.activity = activity;
        this.penOptions = penOptions;
        this.eraserOptions = eraserOptions;
        this.clearOptions = clearOptions;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int id) {
        // An id other than the three tool buttons falls to the empty default, which leaves the
        // tool and the panel visibility as they were.
        switch (id) {
            case R.id.rb_vpp_setPen: // 设置画笔
                BrowseActivity.applyCheckedShape(activity);
                penOptions.setVisibility(View.VISIBLE);
                eraserOptions.setVisibility(View.GONE);
                clearOptions.setVisibility(View.GONE);
                break;
            case R.id.rb_vpp_setEraser: // 设置橡皮
                activity.paintView.setTool(DrawTool.ERASER);
                penOptions.setVisibility(View.GONE);
                eraserOptions.setVisibility(View.VISIBLE);
                clearOptions.setVisibility(View.GONE);
                break;
            case R.id.rb_vpp_setClear: // 设置清除工具
                penOptions.setVisibility(View.GONE);
                eraserOptions.setVisibility(View.GONE);
                clearOptions.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }
}
