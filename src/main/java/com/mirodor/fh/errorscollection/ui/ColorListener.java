/*
 * Sets the drawing board's pen colour from the checked radio button. Any unknown id falls back to
 * black, including the -1 a RadioGroup reports when its check is cleared.
 */
package com.mirodor.fh.errorscollection.ui;

import android.graphics.Color;
import android.widget.RadioGroup;

import com.mirodor.fh.errorscollection.R;

final class ColorListener implements RadioGroup.OnCheckedChangeListener {

	final BrowseActivity activity;
	
	ColorListener(BrowseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_vpp_colorBlack:
			activity.paintView.setPenColor(Color.BLACK);
			break;
		case R.id.rb_vpp_colorRed:
			activity.paintView.setPenColor(Color.RED);
			break;
		case R.id.rb_vpp_colorGreen:
			activity.paintView.setPenColor(Color.GREEN);
			break;
		case R.id.rb_vpp_colorBlue:
			activity.paintView.setPenColor(Color.BLUE);
			break;
		case R.id.rb_vpp_colorYellow:
			activity.paintView.setPenColor(Color.YELLOW);
			break;
		// The default shares black with the black button, so the pen always ends up with a defined
		// colour.
		default:
			activity.paintView.setPenColor(Color.BLACK);
			break;
		}
	}

	
}
