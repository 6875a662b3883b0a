/*
 * Maps each eraser-size radio button to a width and passes it to the browse activity's paint view
 * through setPenSize.
 */
package com.mirodor.fh.errorscollection.ui;

import android.widget.RadioGroup;

import com.mirodor.fh.errorscollection.R;

/** 橡皮粗细选择监听器 */
final class EraserSizeListener implements RadioGroup.OnCheckedChangeListener {
    final BrowseActivity activity;

    EraserSizeListener(BrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int id) {
        // The six buttons give widths 1, 3, 8, 14, 19 and 28, from size1 to size6. An unknown id
        // falls back to 8, the size3 width; this includes -1, which the group reports when its
        // check is cleared.
        switch (id) {
            case R.id.rb_vpe_size1:
                activity.paintView.setPenSize(1);
                break;
            case R.id.rb_vpe_size2:
                activity.paintView.setPenSize(3);
                break;
            case R.id.rb_vpe_size3:
                activity.paintView.setPenSize(8);
                break;
            case R.id.rb_vpe_size4:
                activity.paintView.setPenSize(14);
                break;
            case R.id.rb_vpe_size5:
                activity.paintView.setPenSize(19);
                break;
            case R.id.rb_vpe_size6:
                activity.paintView.setPenSize(28);
                break;
            default:
                activity.paintView.setPenSize(8);
        }
    }
}
