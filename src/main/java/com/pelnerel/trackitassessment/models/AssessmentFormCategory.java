/*
 * Persists one category of an assessment form page, holding its items as a foreign collection and
 * linking back to its page. Equality and hash code depend only on the generated id, so categories
 * can serve as map keys or set members once saved. The public fields negativeTag, unAssessed and
 * isAttempted carry no DatabaseField annotation, so ORMLite never stores them and they hold only
 * in-memory state on each object.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable
public class AssessmentFormCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Used as the column name of the page link, so it must match the name ORMLite gives that
	 * foreign column.
	 */
	public static final String ASSESSMENT_PAGE_FIELDNAME = "mAssessmentPage_id";
	public static final String ID_FIELDNAME = "mId";

	@ForeignCollectionField
	private Collection<AssessmentFormItem> mAssessmentItems = null;
	@DatabaseField(columnName = ASSESSMENT_PAGE_FIELDNAME, foreign = true)
	private AssessmentFormPage mAssessmentPage = null;
	@DatabaseField(columnName = "mCategoryId")
	private String mCategoryId = null;
	@DatabaseField(columnName = "mCategoryName")
	private String mCategoryName = null;
	@DatabaseField(columnName = ID_FIELDNAME, generatedId = true)
	private int mId;
	/**
	 * Written through setMasterQuestionAvail and read through hasMasterQuestion.
	 */
	@DatabaseField
	private boolean hasMasterQuestion = false;
	
	/**
	 * These flags are not persisted; a category read back from the database starts with all three
	 * false.
	 */
	public boolean negativeTag=false;
	public boolean unAssessed=false;
	public boolean isAttempted=false;

	/**
	 * Gives an in-memory category an empty item list; on a database read ORMLite replaces it with
	 * its foreign collection.
	 */
	public AssessmentFormCategory() {
		this.setAssessmentItems(new ArrayList<AssessmentFormItem>());
	}

	public AssessmentFormCategory(String categoryId, String categoryName,
			AssessmentFormPage page) {
		// Runs the no-arg constructor first, so the item list exists before the other fields are
		// set.
		this();
		this.setCategoryId(categoryId);
		this.setCategoryName(categoryName);
		this.setAssessmentPage(page);
	}

	/**
	 * Compares generated ids only, so two unsaved categories, both with id 0, are equal even if
	 * their names and pages differ.
	 */
	@Override
	public boolean equals(Object object) {
		boolean result = false;

		if ((object instanceof AssessmentFormCategory)
				&& (((AssessmentFormCategory) object).getId() == this.getId())) {
			result = true;
		}

		return result;
	}

	public Collection<AssessmentFormItem> getAssessmentItems() {
		return mAssessmentItems;
	}

	public AssessmentFormPage getAssessmentPage() {
		return mAssessmentPage;
	}

	public String getCategoryId() {
		return mCategoryId;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public int getId() {
		return mId;
	}

	public boolean getNegativeTag() {
		return negativeTag;
	}

	public boolean hasMasterQuestion() {
		return hasMasterQuestion;
	}

	/**
	 * Returns the same id that equals compares, keeping equal categories in the same hash bucket.
	 */
	@Override
	public int hashCode() {
		return mId;
	}

	public boolean isAttempted() {
		return isAttempted;
	}

	public boolean isUnAssessed() {
		return unAssessed;
	}

	public void setAttempted(boolean isAttempted) {
		this.isAttempted = isAttempted;
	}

	private void setAssessmentItems(
			Collection<AssessmentFormItem> assessmentItems) {
		this.mAssessmentItems = assessmentItems;
	}

	private void setAssessmentPage(AssessmentFormPage assessmentPage) {
		this.mAssessmentPage = assessmentPage;
	}

	private void setCategoryId(String categoryId) {
		this.mCategoryId = categoryId;
	}

	private void setCategoryName(String categoryName) {
		this.mCategoryName = categoryName;
	}

	public void setMasterQuestionAvail(boolean hasMasterQuestion) {
		this.hasMasterQuestion = hasMasterQuestion;
	}

	public void setNegativeTag(boolean negativeTag) {
		this.negativeTag = negativeTag;
	}

	public void setUnAssessed(boolean unAssessed) {
		this.unAssessed = unAssessed;
	}
}
