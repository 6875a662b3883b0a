/*
 * Lists subjects, held as ExerciseRecord entries, as single-line, end-ellipsized TextViews built
 * fresh on every getView call. A record whose text id is "-1" is shown with the "all chapters"
 * string instead of its own name. The incoming list is copied, and item ids are simply positions.
 */
package com.mirodor.fh.errorscollection.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.model.ExerciseRecord;

import java.util.ArrayList;
import java.util.List;

public final class SubjectAdapter extends BaseAdapter {
	private List subjects;
	private Context context;

	public SubjectAdapter(List subjectList, Context context) {
		this.subjects = new ArrayList();
		this.subjects.addAll(subjectList);
		this.context = context;
	}

	@Override
	public int getCount() {
		return subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExerciseRecord subject = (ExerciseRecord) subjects.get(position);
		TextView name = new TextView(context);
		name.setSingleLine(true);
		name.setEllipsize(TextUtils.TruncateAt.END);
		// Text id "-1" marks the catch-all entry, and any other id shows getTextName; the text id
		// must be non-null for equals to be called.
		if (subject.getTextId().equals("-1")) {
			name.setText(context.getString(R.string.all_chapter));
		} else {

			name.setText(subject.getTextName());
		}
		// The record is stored as the view's tag so a selection handler can recover it from the
		// clicked view.
		name.setTag(subject);
		float size = context.getResources().getDimension(
				R.dimen.home_subject_text_size);
		name.setTextSize(ErrorCollectionUtils.pxToDp(context, size));
		return name;
	}

}
