package com.mirodor.fh.errorscollection.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirodor.fh.errorscollection.database.CollectionDbHelper;
import com.mirodor.fh.errorscollection.model.SectionRecord;

import java.util.List;

/**
 * Sections of a user's chapters, table section.
 */
public final class SectionDao extends BaseDao
{
	public SectionDao(CollectionDbHelper dbHelper)
	{
		super(dbHelper, "section");
	}

	public final boolean save(List list)
	{
		return saveAll(list);
	}

	public final List load(String userId)
	{
		return select(BY_USER, userId);
	}

	public final int delete(String userId)
	{
		return deleteRows(BY_USER, userId);
	}

	final ContentValues toValues(Object item)
	{
		return ((SectionRecord)item).toContentValues();
	}

	final Object read(Cursor cursor)
	{
		SectionRecord section = new SectionRecord();
		section.setSectionId(get(cursor, "sectionId"));
		section.setChapterId(get(cursor, "chapterId"));
		section.setSectionName(get(cursor, "sectionName"));
		section.setUserId(get(cursor, "userId"));
		return section;
	}
}
