/*
 * Holds one question of an assignment as a set of string fields that setters fill and
 * toContentValues exports, each under a key equal to its field name. compareTo sorts instances by
 * createTime with the newest first and breaks ties by assignmentName in reverse. syncTime,
 * editTime and optionsNum are kept as strings that default to "0", and the other fields default to
 * the empty string.
 */
package com.mirodor.fh.errorscollection.model;

import android.content.ContentValues;

/**
 * 作业习题
 */
public final class AssignmentQuestion implements Comparable {

	/** 作业ID **/
	private String assignmentId = "";
	/** 题目ID **/
	private String questionId = "";
	/** 用户ID **/
	private String userId = "";
	/** 创建时间 **/
	private String createTime = "";
	/** 年级ID **/
	private String schemaId = "";
	/** 科目ID **/
	private String subjectId = "";
	/** 教材ID **/
	private String textId = "";
	/** 章ID **/
	private String chapterId = "";
	/** 节ID **/
	private String sectionId = "";
	/** 作业名称 **/
	private String assignmentName = "";
	/** 同步时间 **/
	private String syncTime = "0";
	/** 修改时间 **/
	private String editTime = "0";
	/** 题号 **/
	private String questionNum = "";
	/** 题目类型 **/
	private String questionType = "";
	/* 选项个数 */
	private String optionsNum = "0";
	/* 客观题答案 */
	private String objAnswer = "";

	public final String getAssignmentId() {
		return this.assignmentId;
	}

	public final void setAssignmentId(final String assignmentId) {
		this.assignmentId = assignmentId;
	}

	public final String getQuestionId() {
		return this.questionId;
	}

	public final void setQuestionId(final String questionId) {
		this.questionId = questionId;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserId(final String userId) {
		this.userId = userId;
	}

	public final String getCreateTime() {
		return this.createTime;
	}

	public final void setCreateTime(final String createTime) {
		this.createTime = createTime;
	}

	public final String getSchemaId() {
		return this.schemaId;
	}

	public final void setSchemaId(final String schemaId) {
		this.schemaId = schemaId;
	}

	public final String getSubjectId() {
		return this.subjectId;
	}

	public final void setSubjectId(final String subjectId) {
		this.subjectId = subjectId;
	}

	public final String getChapterId() {
		return this.chapterId;
	}

	public final void setChapterId(final String chapterId) {
		this.chapterId = chapterId;
	}

	public final String getSectionId() {
		return this.sectionId;
	}

	public final void setSectionId(final String sectionId) {
		this.sectionId = sectionId;
	}

	public final String getAssignmentName() {
		return this.assignmentName;
	}

	public final void setAssignmentName(final String assignmentName) {
		this.assignmentName = assignmentName;
	}

	public final String getSyncTime() {
		return this.syncTime;
	}

	public final void setSyncTime(final String syncTime) {
		this.syncTime = syncTime;
	}

	public final String getEditTime() {
		return this.editTime;
	}

	public final void setEditTime(final String editTime) {
		this.editTime = editTime;
	}

	public final String getQuestionNum() {
		return this.questionNum;
	}

	public final void setQuestionNum(final String questionNum) {
		this.questionNum = questionNum;
	}

	public final String getQuestionType() {
		return this.questionType;
	}

	public final void setQuestionType(final String questionType) {
		this.questionType = questionType;
	}

	public final String getOptionsNum() {
		return this.optionsNum;
	}

	public final void setOptionsNum(final String optionsNum) {
		this.optionsNum = optionsNum;
	}

	public final String getObjAnswer() {
		return this.objAnswer;
	}

	public final void setObjAnswer(final String objAnswer) {
		this.objAnswer = objAnswer;
	}

	public final String getTextId() {
		return this.textId;
	}

	public final void setTextId(final String textId) {
		this.textId = textId;
	}

	/**
	 * Requires another to be an AssignmentQuestion and both createTime values to be decimal
	 * integers in int range; otherwise the cast or Integer.parseInt throws, and the default empty
	 * createTime throws NumberFormatException.
	 */
	@Override
	public final int compareTo(final Object another) {

		AssignmentQuestion obj = (AssignmentQuestion) another;

		int ret = Integer.parseInt(this.createTime);
		int ano = Integer.parseInt(obj.createTime);

		// Subtracting this value from the other one gives descending order: with this=100 and
		// other=200 the result is 100, which is positive, so the item with 200 sorts first.
		ano = ano - ret; // 降序处理

		if (ano == 0) {
			// Equal times fall back to assignmentName compared in reverse, so "B" sorts before
			// "A"; a null name here throws NullPointerException.
			ano = obj.assignmentName.compareTo(this.assignmentName);
		}

		return ano;
	}

	/**
	 * Puts all sixteen fields, including any null passed to a setter, under keys that match the
	 * field names; each call builds a new ContentValues.
	 */
	public final ContentValues toContentValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put("assignmentId", this.assignmentId);
		initialValues.put("assignmentName", this.assignmentName);
		initialValues.put("chapterId", this.chapterId);
		initialValues.put("createTime", this.createTime);
		initialValues.put("editTime", this.editTime);
		initialValues.put("questionId", this.questionId);
		initialValues.put("schemaId", this.schemaId);
		initialValues.put("sectionId", this.sectionId);
		initialValues.put("subjectId", this.subjectId);
		initialValues.put("syncTime", this.syncTime);
		initialValues.put("textId", this.textId);
		initialValues.put("userId", this.userId);
		initialValues.put("questionNum", this.questionNum);
		initialValues.put("questionType", this.questionType);
		initialValues.put("optionsNum", this.optionsNum);
		initialValues.put("objAnswer", this.objAnswer);
		return initialValues;
	}

	@Override
	public final String toString() {
		// Shows only the three identifying ids and leaves out times, names and answers.
		return "assignmentId:" + this.assignmentId + "|questionId:" + this.questionId + "|userId:" + this.userId;
	}

}
