/*
 * Opens and migrates the local SQLite store for error collection, which has five tables: login
 * data, schema texts, chapters, sections and user errors. A new file gets its tables from
 * onCreate. An older file goes through onUpgrade, which for version 1 rebuilds three tables to add
 * text columns and fills them from two bundled asset maps. For any version before 3 it then
 * rewrites stored passwords as hashes. Each rebuild renames the table, adds the column, fills it,
 * lets onCreate recreate the table with the current schema, copies the rows back by column name
 * and drops the renamed copy.
 */
package com.mirodor.fh.errorscollection.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.data.util.StringPair;
import com.mirodor.fh.errorscollection.data.util.TextIdEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class CollectionDbHelper extends SQLiteOpenHelper
{
	/**
	 * Kept so that the bundled asset files can be read during an upgrade.
	 */
	private Context context;

	public CollectionDbHelper(Context ctx)
	{
		// Every helper built this way opens the same database file name.
		this(ctx, "errorCollection");
	}
	
	private CollectionDbHelper(Context context, String basename)
	{
		// Schema version 3: opening a version 1 or 2 file runs onUpgrade, and a new file runs onCreate.
		super(context, basename, null, 3);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// IF NOT EXISTS lets onUpgrade call onCreate again partway through a migration: only a
		// table that was just renamed away is recreated, and the others are left as they are.
		db.execSQL("CREATE TABLE IF NOT EXISTS loginInfo (userId INT, account TEXT, password TEXT, userName TEXT, tokenId TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS schemaText (schemaId TEXT, textId TEXT, subjectId TEXT, userId TEXT, subjectName TEXT, textName TEXT, category TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS chapter (chapterId INT, userId INT, chapterName TEXT, schemaId TEXT, subjectId TEXT, textId TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS section (sectionId INT, chapterId INT, sectionName TEXT, userId INT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS userError (assignmentId TEXT, questionNum TEXT, questionId TEXT, userId TEXT, createTime TEXT, schemaId TEXT, subjectId TEXT, optionsNum TEXT, objAnswer TEXT, questionType TEXT, chapterId TEXT, sectionId TEXT, assignmentName TEXT, syncTime TEXT, editTime TEXT, textId TEXT)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Version 1 tables lack the textId/textName columns; add them using the bundled asset maps
		if (oldVersion == 1)
		{
			List textIdEntries = loadTextIdEntries();
			List textNameEntries = loadTextNameEntries();
			
			try
			{
				db.beginTransaction();
				
				String tableName = "chapter";
				String tempTableName = tableName + "_temp";
				
				// Renaming first frees the name, so the later onCreate call builds chapter afresh
				// with the current column set.
				db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);
				
				// The old rows gain the new column, which stays null until the updates below fill
				// it.
				db.execSQL("ALTER TABLE " + tempTableName + " ADD textId TEXT");
				
				// A null list, returned when the asset could not be read, or an empty one skips
				// the fill and leaves textId null in every copied row.
				if ((textIdEntries != null) && (textIdEntries.size() != 0))
				{
					for (int i = 0; i < textIdEntries.size(); i = i + 1)
					{
						TextIdEntry entry = (TextIdEntry)textIdEntries.get(i);
						
						String sql = "UPDATE " + tempTableName + " SET textId = ? WHERE schemaId = ? AND subjectId = ? AND term = ?";
						
						db.execSQL(sql, new Object[] { entry.getTextId(), entry.getSchemaId(), entry.getSubjectId(), entry.getGrade() + entry.getTerm() });
					}
				}
				
				// Recreates only the chapter table, now missing, in its current form; tables that
				// still exist are untouched.
				onCreate(db);
				
				String columnList = "";
				
				// The column list is read from the new table, so each of its columns must also
				// exist in the renamed copy; for chapter that list is chapterId, userId,
				// chapterName, schemaId, subjectId, textId.
				String[] columnNames = getColumnNames(db, tableName);
				
				for (int j = 0; j < columnNames.length; j = j + 1)
				{
					columnList = columnList + columnNames[j];
					if (j != columnNames.length - 1)
						columnList = columnList + ", ";
				}
				
				// Copies by column name, so any column the old table had but the new schema lacks
				// is left out of the copy.
				String insertSql = "INSERT INTO " + tableName + " (" + columnList + ") " + " SELECT " + columnList + " FROM " + tempTableName;
				
				db.execSQL(insertSql);
				
				String dropSql = "DROP TABLE IF EXISTS " + tempTableName;
				
				db.execSQL(dropSql);
				
				// endTransaction commits only after this call; any earlier exit rolls the rename,
				// fill and copy back together.
				db.setTransactionSuccessful();
			}
			catch (SQLException e)
			{
				// Errors are logged and thrown on: the open fails and rolls the whole upgrade back,
				// so the file stays at version 1 and the next open tries again.
				e.printStackTrace();
				throw e;
			}
			catch (Exception e)
			{
				// Any non-SQL exception is only logged and not rethrown, so onUpgrade goes on to
				// the next rebuild.
				e.printStackTrace();
			}
			finally
			{
				db.endTransaction();
			}
			
			// Each rebuild has its own transaction; an SQL error in one fails the whole upgrade.
			rebuildTableWithTextIds(db, "userError", textIdEntries);
			
			rebuildSchemaTextTable(db, textNameEntries);
		}
		// Up to version 2 loginInfo held the password itself; from version 3 only its hash.
		if (oldVersion < 3)
		{
			// For each row, the password is replaced by hashPassword applied to the row's account
			// and stored value, and the row is matched by account.
			Cursor cursor = db.rawQuery("SELECT account, password FROM loginInfo", null);
			while (cursor.moveToNext())
			{
				db.execSQL("UPDATE loginInfo SET password = ? WHERE account = ?", new Object[] {
						ErrorCollectionUtils.hashPassword(cursor.getString(0), cursor.getString(1)), cursor.getString(0) });
			}
			cursor.close();
		}
	}

	/**
	 * Runs the same rename, add, fill, recreate, copy and drop sequence as the chapter step,
	 * matching rows on schemaId, subjectId, grade and term as separate values; onUpgrade passes
	 * only userError here.
	 */
	private void rebuildTableWithTextIds(SQLiteDatabase db, String tableName, List list)
	{
		
		try
		{
			db.beginTransaction();
			
			String tempTableName = tableName + "_temp";
			
			db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);
			
			db.execSQL("ALTER TABLE " + tempTableName + " ADD textId TEXT");
			
			if ((list != null) && (list.size() != 0))
			{
				for (int i = 0; i < list.size(); i = i + 1)
				{
					TextIdEntry entry = (TextIdEntry)list.get(i);
					
					String sql = "UPDATE " + tempTableName + " SET textId = ? WHERE schemaId = ? AND subjectId = ? AND grade = ? AND term = ?";
					
					db.execSQL(sql, new Object[] { entry.getTextId(), entry.getSchemaId(), entry.getSubjectId(), entry.getGrade(), entry.getTerm() });
					
					// Logs the UPDATE text once, for the first entry, not once per entry.
					if (i == 0)
						Log.d("---", sql);
				}
			}
			
			onCreate(db);
			
			String columnList = "";
			
			String[] columnNames = getColumnNames(db, tableName);
			
			for (int j = 0; j < columnNames.length; j = j + 1)
			{
				columnList = columnList + columnNames[j];
				if (j != columnNames.length - 1)
					columnList = columnList + ", ";
			}
			
			String insertSql = "INSERT INTO " + tableName + " (" + columnList + ") " + " SELECT " + columnList + " FROM " + tempTableName;
			
			db.execSQL(insertSql);
			
			String dropSql = "DROP TABLE IF EXISTS " + tempTableName;
			
			db.execSQL(dropSql);
			
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Runs the same rebuild sequence on schemaText, adding textName and setting it, on each row
	 * whose textId equals a pair's first value, to that pair's second value.
	 */
	private void rebuildSchemaTextTable(SQLiteDatabase db, List list)
	{
		try
		{
			db.beginTransaction();
			
			String tableName = "schemaText";
			String tempTableName = tableName + "_temp";
			
			db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tempTableName);
			
			db.execSQL("ALTER TABLE " + tempTableName + " ADD textName TEXT");
			
			if ((list != null) && (list.size() != 0))
			{
				for (int i = 0; i < list.size(); i = i + 1)
				{
					StringPair pair = (StringPair)list.get(i);
					
					String sql = "UPDATE " + tempTableName + " SET textName = ? WHERE textId = ?";
					
					db.execSQL(sql, new Object[] { pair.getSecond(), pair.getFirst() });
				}
			}
			
			onCreate(db);
			
			String columnList = "";
			
			String[] columnNames = getColumnNames(db, tableName);
			
			for (int i = 0; i < columnNames.length; i = i + 1)
			{
				columnList = columnList + columnNames[i];
				if (i != columnNames.length - 1)
					columnList = columnList + ", ";
			}
			
			String insertSql = "INSERT INTO " + tableName + " (" + columnList + ") " + " SELECT " + columnList + " FROM " + tempTableName;
			
			db.execSQL(insertSql);
			
			String dropSql = "DROP TABLE IF EXISTS " + tempTableName;
			
			db.execSQL(dropSql);
			
			db.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			throw e;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			db.endTransaction();
		}
		
	}

	// Reads the column names of a table via PRAGMA table_info
	private static String[] getColumnNames(SQLiteDatabase db, String tableName)
	{
		String[] columnNames = null;
		Cursor cursor = null;
		
		try
		{
			String sql = "PRAGMA table_info(" + tableName + ")";
			
			cursor = db.rawQuery(sql, null);
			if (cursor != null)
			{
				int nameIndex = cursor.getColumnIndex("name");
				if (-1 != nameIndex)
				{
					columnNames = new String[cursor.getCount()];
					
					int j = 0;
					for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
					{
						columnNames[j] = cursor.getString(nameIndex);
						j = j + 1;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			cursor.close();
		}
		
		return columnNames;
	}

	/**
	 * Parses textIdMap.txt into TextIdEntry objects, one per line that splits into exactly five
	 * comma-separated fields, each field trimmed; other lines are skipped. Because split drops
	 * trailing empty strings, a line such as a,b,c,d, gives four fields and is skipped. An
	 * unreadable asset gives null, not an empty list.
	 */
	private List loadTextIdEntries()
	{
		List entries = new ArrayList();
		try
		{
			AssetManager assetManager = this.context.getAssets();
			
			InputStream inputStream = assetManager.open("textIdMap.txt");
			
			String s = ErrorCollectionUtils.readStreamAsString(inputStream);
			
			if ((s != null) && (!s.equals("")))
			{
				String[] lines = s.split("\n");
				
				for (int i = 0; i < lines.length; i = i + 1)
				{
					String[] fields = lines[i].trim().split(",");
					
					if (fields.length == 5)
					{
						TextIdEntry entry = new TextIdEntry(fields[0].trim(), fields[1].trim(), fields[2].trim(), fields[3].trim(), fields[4].trim());
						
						entries.add(entry);
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			entries = null;
		}
		return entries;
	}

	/**
	 * Parses textNameMap.txt into StringPair objects from lines with exactly two comma-separated
	 * fields, so a name that holds a comma is skipped. Only the first field is trimmed on its own;
	 * the line trim removes only the spaces at the line's ends, so t1, Name gives t1 and a second
	 * value that keeps its leading space. An unreadable asset gives null.
	 */
	private List loadTextNameEntries()
	{
		List entries = new ArrayList();
		try
		{
			AssetManager assetManager = this.context.getAssets();
			InputStream inputStream = assetManager.open("textNameMap.txt");
			String s = ErrorCollectionUtils.readStreamAsString(inputStream);
			
			if ((s != null) && (!s.equals("")))
			{
				String[] lines = s.split("\n");
				for (int i = 0; i < lines.length; i = i + 1)
				{
					String[] fields = lines[i].trim().split(",");
					
					if (fields.length == 2)
					{
						StringPair pair = new StringPair(fields[0].trim(), fields[1]);
						
						entries.add(pair);
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			entries = null;
		}
		return entries;
	}
}
