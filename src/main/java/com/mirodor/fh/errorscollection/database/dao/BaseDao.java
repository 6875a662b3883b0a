package com.mirodor.fh.errorscollection.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirodor.fh.errorscollection.database.CollectionDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared work of the DAOs: each one reads and writes one table of the helper's database and
 * maps its rows to one model class through toValues and read.
 */
abstract class BaseDao
{
	static final String BY_USER = "userId = ?";

	private final CollectionDbHelper dbHelper;
	private final String table;

	BaseDao(CollectionDbHelper dbHelper, String table)
	{
		this.dbHelper = dbHelper;
		this.table = table;
	}

	/** The row of one model object. */
	abstract ContentValues toValues(Object item);

	/** The model object of the cursor's current row. */
	abstract Object read(Cursor cursor);

	static String get(Cursor cursor, String column)
	{
		return cursor.getString(cursor.getColumnIndex(column));
	}

	final long insertRow(ContentValues values)
	{
		return this.dbHelper.getWritableDatabase().insert(this.table, null, values);
	}

	final int updateRows(ContentValues values, String where, String... args)
	{
		return this.dbHelper.getWritableDatabase().update(this.table, values, where, args);
	}

	final int deleteRows(String where, String... args)
	{
		return this.dbHelper.getWritableDatabase().delete(this.table, where, args);
	}

	/**
	 * Inserts every item in one transaction: false when an insert fails, and then none is kept.
	 */
	final boolean saveAll(List list)
	{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		boolean ok = true;
		db.beginTransaction();
		try
		{
			for (int i = 0; ok && (i < list.size()); i = i + 1)
				ok = db.insert(this.table, null, toValues(list.get(i))) != -1;
			if (ok)
				db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		return ok;
	}

	/** The matching rows in table order; empty, never null, when none match. */
	final List select(String where, String... args)
	{
		List list = new ArrayList();
		Cursor cursor = this.dbHelper.getReadableDatabase().query(this.table, null, where, args, null, null, null);
		try
		{
			while (cursor.moveToNext())
				list.add(read(cursor));
		}
		finally
		{
			cursor.close();
		}
		return list;
	}

	/** The first matching row, or null. */
	final Object selectFirst(String where, String... args)
	{
		List list = select(where, args);
		return list.isEmpty() ? null : list.get(0);
	}
}
