/*
 * Gives callers one entry point to the local error-collection store by passing each call on to one
 * of five data-access objects: records, schema texts, chapters, sections and user errors. The
 * constructor builds a single CollectionDbHelper and hands it to all five, so they all work on the
 * same database file. The methods add no logic of their own and return whatever the called object
 * returns.
 */
package com.mirodor.fh.errorscollection.database;

import android.content.ContentValues;
import android.content.Context;

import com.mirodor.fh.errorscollection.database.dao.ChapterDao;
import com.mirodor.fh.errorscollection.database.dao.RecordDao;
import com.mirodor.fh.errorscollection.database.dao.SchemaTextDao;
import com.mirodor.fh.errorscollection.database.dao.SectionDao;
import com.mirodor.fh.errorscollection.database.dao.UserErrorDao;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;
import com.mirodor.fh.errorscollection.model.UserAccount;

import java.util.List;

public final class ErrorRepository
{
	private Context context;
	private CollectionDbHelper dbHelper;
	private RecordDao recordDao;
	private SchemaTextDao schemaTextDao;
	private ChapterDao chapterDao;
	private SectionDao sectionDao;
	private UserErrorDao userErrorDao;

	public ErrorRepository(Context context)
	{
		this.context = context;
		// Creating the helper does not open the file; opening, and with it onCreate or onUpgrade,
		// waits until a database is first requested from the helper.
		this.dbHelper = new CollectionDbHelper(this.context);
		this.recordDao = new RecordDao(this.dbHelper);
		this.schemaTextDao = new SchemaTextDao(this.dbHelper);
		this.chapterDao = new ChapterDao(this.dbHelper);
		this.sectionDao = new SectionDao(this.dbHelper);
		this.userErrorDao = new UserErrorDao(this.dbHelper);
	}

	public final int updateRecord(ContentValues values, String account)
	{
		return this.recordDao.update(values, account);
	}

	public final long insertRecord(ContentValues values)
	{
		return this.recordDao.insert(values);
	}

	public final long insertUserError(AssignmentQuestion question)
	{
		return this.userErrorDao.insert(question);
	}

	public final UserAccount findRecord(String account)
	{
		return this.recordDao.find(account);
	}

	public final AssignmentQuestion findUserError(String assignmentId, String userId, String questionId)
	{
		return this.userErrorDao.find(assignmentId, userId, questionId);
	}

	public final void updateEditTime(String questionId, long editTime)
	{
		this.userErrorDao.updateEditTime(questionId, editTime);
	}

	public final void saveSchemaTexts(List list)
	{
		this.schemaTextDao.save(list);
	}

	public final int updateUserError(AssignmentQuestion question)
	{
		return this.userErrorDao.update(question);
	}

	public final boolean saveChapters(List list)
	{
		return this.chapterDao.save(list);
	}

	public final List loadSchemaTexts(String userId)
	{
		return this.schemaTextDao.load(userId);
	}

	public final boolean saveSections(List list)
	{
		return this.sectionDao.save(list);
	}

	/**
	 * Unlike deleteChapters and deleteSections, this delete returns nothing, so callers get no
	 * count of removed rows.
	 */
	public final void deleteSchemaTexts(String userId)
	{
		this.schemaTextDao.delete(userId);
	}

	public final List loadChapters(String userId)
	{
		return this.chapterDao.load(userId);
	}

	public final int deleteChapters(String userId)
	{
		return this.chapterDao.delete(userId);
	}

	public final List loadSections(String userId)
	{
		return this.sectionDao.load(userId);
	}

	public final int deleteSections(String userId)
	{
		return this.sectionDao.delete(userId);
	}

	public final List loadUserErrors(String userId)
	{
		return this.userErrorDao.load(userId);
	}
}
