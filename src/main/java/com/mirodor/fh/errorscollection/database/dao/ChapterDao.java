package com.mirodor.fh.errorscollection.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirodor.fh.errorscollection.database.CollectionDbHelper;
import com.mirodor.fh.errorscollection.model.ChapterRecord;

import java.util.List;

/**
 * Chapters of a user's textbooks, table chapter.
 */
public final class ChapterDao extends BaseDao
{
	public ChapterDao(CollectionDbHelper dbHelper)
	{
		super(dbHelper, "chapter");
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
		return ((ChapterRecord)item).toContentValues();
	}

	final Object read(Cursor cursor)
	{
		ChapterRecord chapter = new ChapterRecord();
		chapter.setChapterId(get(cursor, "chapterId"));
		chapter.setUserId(get(cursor, "userId"));
		chapter.setChapterName(get(cursor, "chapterName"));
		chapter.setSchemaId(get(cursor, "schemaId"));
		chapter.setSubjectId(get(cursor, "subjectId"));
		chapter.setTextId(get(cursor, "textId"));
		return chapter;
	}
}
