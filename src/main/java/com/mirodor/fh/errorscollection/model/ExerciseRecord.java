/*
 * Plain holder for an exercise category together with its subject, text, schema and user values.
 * Every field defaults to the empty string, setters fill the fields, and toContentValues exports
 * all seven under their field names.
 */
package com.mirodor.fh.errorscollection.model;

import android.content.ContentValues;

/**
 * 习题model
 */
public final class ExerciseRecord {

	/** 习题类别 **/
	private String category = "";
	/** 科目名称 **/
	private String subjectName = "";
	/** 科目ID **/
	private String subjectId = "";
	/** 教材ID **/
	private String textId = "";
	/** 初高中ID **/
	private String schemaId = "";
	/** 用户ID **/
	private String userId = "";
	/** 教材名称 **/
	private String textName = "";

	public final String getCategory() {
		return this.category;
	}

	public final void setCategory(final String category) {
		this.category = category;
	}

	public final String getSubjectName() {
		return this.subjectName;
	}

	public final void setSubjectName(final String subjectName) {
		this.subjectName = subjectName;
	}

	public final String getSubjectId() {
		return this.subjectId;
	}

	public final void setSubjectId(final String subjectId) {
		this.subjectId = subjectId;
	}

	public final String getTextId() {
		return this.textId;
	}

	public final void setTextId(final String textId) {
		this.textId = textId;
	}

	public final String getSchemaId() {
		return this.schemaId;
	}

	public final void setSchemaId(final String schemaId) {
		this.schemaId = schemaId;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserId(final String userId) {
		this.userId = userId;
	}

	public final String getTextName() {
		return this.textName;
	}

	public final void setTextName(final String textName) {
		this.textName = textName;
	}

	/**
	 * Builds a new ContentValues on each call; a value set to null through a setter is stored as
	 * null.
	 */
	public final ContentValues toContentValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put("category", this.category);
		initialValues.put("schemaId", this.schemaId);
		initialValues.put("subjectId", this.subjectId);
		initialValues.put("subjectName", this.subjectName);
		initialValues.put("textId", this.textId);
		initialValues.put("userId", this.userId);
		initialValues.put("textName", this.textName);
		return initialValues;
	}

	@Override
	public final String toString() {
		// Joins schemaId, textId and subjectName with "|": the values "a", "b" and "c" give
		// "a|b|c", and an unset field shows as an empty segment, as in "||c".
		return this.schemaId + "|" + this.textId + "|" + this.subjectName;
	}

}
