package com.mirodor.fh.errorscollection.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirodor.fh.errorscollection.database.CollectionDbHelper;
import com.mirodor.fh.errorscollection.model.ExerciseRecord;

import java.util.List;

/**
 * A user's subjects and textbooks, table schemaText.
 */
public final class SchemaTextDao extends BaseDao
{
	public SchemaTextDao(CollectionDbHelper dbHelper)
	{
		super(dbHelper, "schemaText");
	}

	public final void save(List list)
	{
		saveAll(list);
	}

	public final List load(String userId)
	{
		return select(BY_USER, userId);
	}

	public final void delete(String userId)
	{
		deleteRows(BY_USER, userId);
	}

	final ContentValues toValues(Object item)
	{
		return ((ExerciseRecord)item).toContentValues();
	}

	final Object read(Cursor cursor)
	{
		ExerciseRecord exercise = new ExerciseRecord();
		exercise.setSchemaId(get(cursor, "schemaId"));
		exercise.setTextId(get(cursor, "textId"));
		exercise.setSubjectId(get(cursor, "subjectId"));
		exercise.setUserId(get(cursor, "userId"));
		exercise.setSubjectName(get(cursor, "subjectName"));
		exercise.setTextName(get(cursor, "textName"));
		exercise.setCategory(get(cursor, "category"));
		return exercise;
	}
}
