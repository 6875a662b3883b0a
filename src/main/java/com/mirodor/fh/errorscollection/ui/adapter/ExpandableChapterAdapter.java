/*
 * Feeds an expandable list with chapters as groups and their sections as children. It keeps
 * private copies of both lists, and children are not stored per group. Instead they are recomputed
 * on every call by filterByChapter, which picks the sections whose chapter id matches. It also
 * appends a synthetic "others" section for every chapter except id "0". Group and child views are
 * white, single-line, end-ellipsized TextViews built fresh each time and tagged with their record,
 * so a click handler can read the record back from the view.
 */
package com.mirodor.fh.errorscollection.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mirodor.fh.errorscollection.CollectionConfig;
import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.model.ChapterRecord;
import com.mirodor.fh.errorscollection.model.SectionRecord;

import java.util.ArrayList;
import java.util.List;

public final class ExpandableChapterAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List chapters;
	private List sections;

	/**
	 * The incoming lists are copied into new ArrayLists, so later changes the caller makes to its
	 * own lists only reach the adapter through setData.
	 */
	public ExpandableChapterAdapter(List chapterList, List sectionList,
			Context context) {
		this.chapters = new ArrayList();
		this.sections = new ArrayList();
		this.chapters.addAll(chapterList);
		this.sections.addAll(sectionList);
		this.context = context;
	}

	/**
	 * Builds a new list on every call by comparing with equals against chapterId, so section
	 * chapter ids must be non-null and chapterId itself must be non-null.
	 */
	private List filterByChapter(String chapterId) {
		List res = new ArrayList();
		for (int i = 0; i < sections.size(); i++) {
			SectionRecord section = (SectionRecord) sections.get(i);
			if (section.getChapterId().equals(chapterId))
				res.add(section);
		}
		// Chapter "0" is itself shown as "others" by getGroupView, so it gets no extra child.
		// Every other chapter ends with one, e.g. a chapter with two matching sections reports
		// three children.
		if (!chapterId.equals("0")) {
			SectionRecord others = new SectionRecord();
			others.setChapterId(chapterId);
			// Only chapter id, user id and name are set on the synthetic section, so handlers that
			// receive it should rely on those fields alone.
			others.setUserId(CollectionConfig.getInstance().getUserId());
			others.setSectionName(context.getString(R.string.others));
			res.add(others);
		}
		return res;
	}

	/**
	 * Replaces the contents of both private lists in place and asks the list to redraw.
	 */
	public void setData(List chapterList, List sectionList) {
		this.chapters.clear();
		this.chapters.addAll(chapterList);
		this.sections.clear();
		this.sections.addAll(sectionList);
		this.notifyDataSetChanged();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The filtered list is rebuilt for this group, and childPosition indexes into it, so it
		// must be below getChildrenCount for the same group; convertView is not reused.
		ChapterRecord chapter = (ChapterRecord) chapters.get(groupPosition);
		List filters = filterByChapter(chapter.getChapterId());
		TextView result = new TextView(context);
		result.setTextColor(Color.WHITE);
		result.setSingleLine(true);
		result.setEllipsize(TextUtils.TruncateAt.END);
		float size = context.getResources().getDimension(
				R.dimen.home_item_section_text_size);
		// getDimension yields pixels, and the one-argument setTextSize expects scaled units, hence
		// the conversion through pxToDp.
		result.setTextSize(ErrorCollectionUtils.pxToDp(context, size));
		int left = (int) context.getResources().getDimension(
				R.dimen.home_item_section_tv_left_padding);
		result.setPadding(left, ErrorCollectionUtils.dpToPx(context, 3.0f), 0,
				ErrorCollectionUtils.dpToPx(context, 3.0f));
		SectionRecord section = (SectionRecord) filters.get(childPosition);
		result.setText(section.getSectionName());
		result.setTag(section);
		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ChapterRecord chapter = (ChapterRecord) chapters.get(groupPosition);
		List res = filterByChapter(chapter.getChapterId());
		return res.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ChapterRecord chapter = (ChapterRecord) chapters.get(groupPosition);
		List res = filterByChapter(chapter.getChapterId());
		return res.get(childPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		ChapterRecord chapter = (ChapterRecord) chapters.get(groupPosition);
		// Returns the group's child list rather than the ChapterRecord itself.
		return filterByChapter(chapter.getChapterId());
	}

	@Override
	public int getGroupCount() {
		return chapters.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView result = new TextView(context);
		ChapterRecord chapter = (ChapterRecord) chapters.get(groupPosition);
		// Chapter id "0" is labelled with the shared "others" string instead of its own name.
		if (chapter.getChapterId().equals("0"))
			result.setText(context.getString(R.string.others));
		else
			result.setText(chapter.getChapterName());
		result.setTag(chapter);
		result.setSingleLine(true);
		result.setEllipsize(TextUtils.TruncateAt.END);
		float size = context.getResources().getDimension(
				R.dimen.home_item_chapter_text_size);
		result.setTextSize(ErrorCollectionUtils.pxToDp(context, size));
		result.setTextColor(Color.WHITE);
		int left = (int) context.getResources().getDimension(
				R.dimen.home_item_chapter_tv_left_padding);
		result.setPadding(left, ErrorCollectionUtils.dpToPx(context, 5.0f), 0,
				ErrorCollectionUtils.dpToPx(context, 5.0f));
		result.setTag(chapter);
		return result;
	}
}
