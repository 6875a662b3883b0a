package com.mirodor.fh.errorscollection.database;

import android.content.ContentValues;
import android.content.Context;

import com.mirodor.fh.errorscollection.database.dao.ChapterDao;
import com.mirodor.fh.errorscollection.database.dao.RecordDao;
import com.mirodor.fh.errorscollection.database.dao.SectionDao;
import com.mirodor.fh.errorscollection.database.dao.TextDao;
import com.mirodor.fh.errorscollection.database.dao.UserErrorDao;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;
import com.mirodor.fh.errorscollection.model.UserAccount;

import java.util.List;

/**
 * One entry point over all tables: each call goes straight to the matching DAO.
 */
public final class ErrorRepository
{
	private Context context;
	private CollectionDbHelper dbHelper;
	private RecordDao recordDao;
	private SectionDao sectionDao;
	private ChapterDao chapterDao;
	private TextDao textDao;
	private UserErrorDao userErrorDao;

	/**
	 * Every DAO shares this repository's single helper. A second repository creates its own helper
	 * for the same database file.
	 */
	public ErrorRepository(Context context)
	{
		this.context = context;
		this.dbHelper = new CollectionDbHelper(this.context);
		this.recordDao = new RecordDao(this.dbHelper);
		this.sectionDao = new SectionDao(this.dbHelper);
		this.chapterDao = new ChapterDao(this.dbHelper);
		this.textDao = new TextDao(this.dbHelper);
		this.userErrorDao = new UserErrorDao(this.dbHelper);
	}

	public final int updateRecord(ContentValues values, String key)
	{
		return this.recordDao.update(values, key);
	}

	public final long insertRecord(ContentValues values)
	{
		return this.recordDao.insert(values);
	}

	public final long insertUserError(AssignmentQuestion question)
	{
		return this.userErrorDao.insert(question);
	}

	public final UserAccount findRecord(String key)
	{
		return this.recordDao.find(key);
	}

	/**
	 * The three keys go to the DAO in the order given.
	 */
	public final AssignmentQuestion findUserError(String first, String second, String third)
	{
		return this.userErrorDao.find(first, second, third);
	}

	/**
	 * editTime is passed through unchanged as a long.
	 */
	public final void updateEditTime(String key, long editTime)
	{
		this.userErrorDao.updateEditTime(key, editTime);
	}

	public final void saveSections(List list)
	{
		this.sectionDao.save(list);
	}

	public final int updateUserError(AssignmentQuestion question)
	{
		return this.userErrorDao.update(question);
	}

	public final boolean saveChapters(List list)
	{
		return this.chapterDao.save(list);
	}

	public final List loadSections(String key)
	{
		return this.sectionDao.load(key);
	}

	public final boolean saveTexts(List list)
	{
		return this.textDao.save(list);
	}

	public final void deleteSection(String key)
	{
		this.sectionDao.delete(key);
	}

	public final List loadChapters(String key)
	{
		return this.chapterDao.load(key);
	}

	public final int deleteChapters(String key)
	{
		return this.chapterDao.delete(key);
	}

	public final List loadTexts(String key)
	{
		return this.textDao.load(key);
	}

	public final int deleteTexts(String key)
	{
		return this.textDao.delete(key);
	}

	public final List loadUserErrors(String key)
	{
		return this.userErrorDao.load(key);
	}
}
