/*
 * Sets the stroke width on the browse activity's paint view from the pen-size radio buttons.
 */
package com.mirodor.fh.errorscollection.ui;

import android.widget.RadioGroup;

import com.mirodor.fh.errorscollection.R;

final class PenSizeListener implements RadioGroup.OnCheckedChangeListener {

	final BrowseActivity activity;
	
	PenSizeListener(BrowseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Five buttons map to widths 1, 3, 8, 14 and 19. Any other id, such as -1 after the group
		// is cleared, falls back to 3, the size2 width.
		switch (checkedId) {
		case R.id.rb_vpp_size1:
			activity.paintView.setPenSize(1);
			break;
		case R.id.rb_vpp_size2:
			activity.paintView.setPenSize(3);
			break;
		case R.id.rb_vpp_size3:
			activity.paintView.setPenSize(8);
			break;
		case R.id.rb_vpp_size4:
			activity.paintView.setPenSize(14);
			break;
		case R.id.rb_vpp_size5:
			activity.paintView.setPenSize(19);
			break;
		default:
			activity.paintView.setPenSize(3);
			break;
		}
	}

}
