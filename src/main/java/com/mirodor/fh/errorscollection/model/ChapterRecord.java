/*
 * Plain holder for a chapter's id and name and for the user, text, subject and schema ids that go
 * with it. Setters fill it and toContentValues exports it.
 */
package com.mirodor.fh.errorscollection.model;

import android.content.ContentValues;

/**
 * 章信息model
 */
public final class ChapterRecord {

	/** 章ID **/
	private String chapterId;
	/** 用户ID **/
	private String userId;
	/** 教材ID **/
	private String textId;
	/** 科目ID **/
	private String subjectId;
	/** 年级ID **/
	private String schemaId;
	/** 章名称 **/
	private String chapterName;

	public final String getChapterId() {
		return this.chapterId;
	}

	public final void setChapterId(final String chapterId) {
		this.chapterId = chapterId;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserId(final String userId) {
		this.userId = userId;
	}

	public final String getTextId() {
		return this.textId;
	}

	public final void setTextId(final String textId) {
		this.textId = textId;
	}

	public final String getSubjectId() {
		return this.subjectId;
	}

	public final void setSubjectId(final String subjectId) {
		this.subjectId = subjectId;
	}

	public final String getSchemaId() {
		return this.schemaId;
	}

	public final void setSchemaId(final String schemaId) {
		this.schemaId = schemaId;
	}

	public final String getChapterName() {
		return this.chapterName;
	}

	public final void setChapterName(final String chapterName) {
		this.chapterName = chapterName;
	}

	/**
	 * The fields have no initial value, so any field not yet set is put as null. The six keys
	 * match the field names, and each call returns a new ContentValues.
	 */
	public final ContentValues toContentValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put("chapterId", this.chapterId);
		initialValues.put("chapterName", this.chapterName);
		initialValues.put("schemaId", this.schemaId);
		initialValues.put("subjectId", this.subjectId);
		initialValues.put("textId", this.textId);
		initialValues.put("userId", this.userId);
		return initialValues;
	}
}
