/*
 * Chooses the drawing shape for the browse activity's paint view from the shape radio buttons, one
 * DrawTool per button: curve, line, rectangle, square, circle or oval.
 */
package com.mirodor.fh.errorscollection.ui;

import android.widget.RadioGroup;

import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.ui.handwrite.DrawTool;

/** 支持的图形工具监听器 */
final class ShapeListener implements RadioGroup.OnCheckedChangeListener {
    final BrowseActivity activity;

    ShapeListener(BrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int id) {
        // An unknown id falls back to the CURVE tool; this includes -1, which the group reports
        // when its check is cleared. So every change passes through this listener sets one of
        // these six tools.
        switch (id) {
            case R.id.rb_vpp_shapeCurve:
                activity.paintView.setTool(DrawTool.CURVE);
                break;
            case R.id.rb_vpp_shapeLine:
                activity.paintView.setTool(DrawTool.LINE);
                break;
            case R.id.rb_vpp_shapeRect:
                activity.paintView.setTool(DrawTool.RECT);
                break;
            case R.id.rb_vpp_shapeSquare:
                activity.paintView.setTool(DrawTool.SQUARE);
                break;
            case R.id.rb_vpp_shapeCircle:
                activity.paintView.setTool(DrawTool.CIRCLE);
                break;
            case R.id.rb_vpp_shapeOval:
                activity.paintView.setTool(DrawTool.OVAL);
                break;
            default:
                activity.paintView.setTool(DrawTool.CURVE);
        }
    }
}
