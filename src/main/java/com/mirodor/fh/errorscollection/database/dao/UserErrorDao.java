package com.mirodor.fh.errorscollection.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirodor.fh.errorscollection.database.CollectionDbHelper;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;

import java.util.List;

/**
 * Downloaded wrong answers, table userError, keyed by assignmentId, userId and questionId.
 */
public final class UserErrorDao extends BaseDao
{
	private static final String BY_KEYS = "assignmentId = ? AND userId = ? AND questionId = ?";

	public UserErrorDao(CollectionDbHelper dbHelper)
	{
		super(dbHelper, "userError");
	}

	public final long insert(AssignmentQuestion question)
	{
		return insertRow(toValues(question));
	}

	public final int update(AssignmentQuestion question)
	{
		return updateRows(toValues(question), BY_KEYS, question.getAssignmentId(), question.getUserId(), question.getQuestionId());
	}

	/** The stored wrong answer, or null when it was never downloaded. */
	public final AssignmentQuestion find(String assignmentId, String userId, String questionId)
	{
		return (AssignmentQuestion)selectFirst(BY_KEYS, assignmentId, userId, questionId);
	}

	public final List load(String userId)
	{
		return select(BY_USER, userId);
	}

	/** Stores the edit time, in seconds, as text like the model's other times. */
	public final void updateEditTime(String questionId, long seconds)
	{
		ContentValues values = new ContentValues();
		values.put("editTime", String.valueOf(seconds));
		updateRows(values, "questionId = ?", questionId);
	}

	final ContentValues toValues(Object item)
	{
		return ((AssignmentQuestion)item).toContentValues();
	}

	final Object read(Cursor cursor)
	{
		AssignmentQuestion question = new AssignmentQuestion();
		question.setAssignmentId(get(cursor, "assignmentId"));
		question.setQuestionNum(get(cursor, "questionNum"));
		question.setQuestionId(get(cursor, "questionId"));
		question.setUserId(get(cursor, "userId"));
		question.setCreateTime(get(cursor, "createTime"));
		question.setSchemaId(get(cursor, "schemaId"));
		question.setSubjectId(get(cursor, "subjectId"));
		question.setOptionsNum(get(cursor, "optionsNum"));
		question.setObjAnswer(get(cursor, "objAnswer"));
		question.setQuestionType(get(cursor, "questionType"));
		question.setChapterId(get(cursor, "chapterId"));
		question.setSectionId(get(cursor, "sectionId"));
		question.setAssignmentName(get(cursor, "assignmentName"));
		question.setSyncTime(get(cursor, "syncTime"));
		question.setEditTime(get(cursor, "editTime"));
		question.setTextId(get(cursor, "textId"));
		return question;
	}
}
