/*
 * Plain holder for a section's id and name, its chapter id and its user id, exported as one
 * ContentValues by toContentValues.
 */
package com.mirodor.fh.errorscollection.model;

import android.content.ContentValues;

/**
 * 节信息model
 */
public final class SectionRecord {

	/** 节ID **/
	private String sectionId = "0";
	/** 章ID **/
	private String chapterId = "0";
	/** 节名称 **/
	private String sectionName = "";
	/** 用户ID **/
	private String userId = "";

	public final String getSectionId() {
		return this.sectionId;
	}

	public final void setSectionId(final String sectionId) {
		this.sectionId = sectionId;
	}

	public final String getChapterId() {
		return this.chapterId;
	}

	public final void setChapterId(final String chapterId) {
		this.chapterId = chapterId;
	}

	public final String getSectionName() {
		return this.sectionName;
	}

	public final void setSectionName(final String sectionName) {
		this.sectionName = sectionName;
	}

	public final String getUserId() {
		return this.userId;
	}

	public final void setUserId(final String userId) {
		this.userId = userId;
	}

	/**
	 * sectionId and chapterId default to "0" while the name and user default to "", so an
	 * untouched record exports "0" for both ids and "" for the rest.
	 */
	public final ContentValues toContentValues() {
		ContentValues initialValues = new ContentValues();
		initialValues.put("chapterId", this.chapterId);
		initialValues.put("sectionId", this.sectionId);
		initialValues.put("sectionName", this.sectionName);
		initialValues.put("userId", this.userId);
		return initialValues;
	}
}
