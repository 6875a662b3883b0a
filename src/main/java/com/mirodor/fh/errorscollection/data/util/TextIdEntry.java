package com.mirodor.fh.errorscollection.data.util;

/**
 * One line of the asset textIdMap.txt: the textbook id of a grade (schemaId), subject, grade and
 * term.
 */
public final class TextIdEntry {
	private final String textId;
	private final String schemaId;
	private final String subjectId;
	private final String grade;
	private final String term;

	public TextIdEntry(final String textId, final String schemaId, final String subjectId, final String grade, final String term) {
		this.textId = textId;
		this.schemaId = schemaId;
		this.subjectId = subjectId;
		this.grade = grade;
		this.term = term;
	}

	public final String getTextId() {
		return this.textId;
	}

	public final String getSchemaId() {
		return this.schemaId;
	}

	public final String getSubjectId() {
		return this.subjectId;
	}

	public final String getGrade() {
		return this.grade;
	}

	public final String getTerm() {
		return this.term;
	}
}
