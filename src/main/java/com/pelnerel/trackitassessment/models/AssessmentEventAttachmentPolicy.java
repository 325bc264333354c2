/*
 * Records, for one attachment type on one assessment form item, whether attachments of that type
 * are offered, whether they are required, and a minimum and maximum count, persisted by ORMLite
 * with a foreign link to the item. The class only holds these values; the constructor and setters
 * store what they are given and relate none of them to the others.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class AssessmentEventAttachmentPolicy implements Serializable {

	@DatabaseField(generatedId = true)
	private int mId;

	@DatabaseField
	private AssessmentEventAttachment.AttachmentType mAttachmentType = null;

	@DatabaseField
	private boolean mAvailable = false;
	
	@DatabaseField
	private boolean mRequired = false;
	
	/**
	 * Both counts default to 0 when a policy is made by the no-arg constructor and never set.
	 */
	@DatabaseField
	private int mMinimumCount = 0;

	@DatabaseField
	private int mMaximumCount = 0;
	
	/**
	 * Only the item's id is stored; a policy read back holds an item object carrying just that id
	 * until it is refreshed.
	 */
	@DatabaseField(foreign = true)
	private AssessmentFormItem mAssessmentFormItem = null;
			
	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite builds rows through this constructor when reading, then fills the fields from the
	 * columns.
	 */
	@SuppressWarnings("unused")
	public AssessmentEventAttachmentPolicy() {
	}

	/**
	 * Leaves the form item link null; setAssessmentFormItem supplies it, and a policy saved before
	 * that stores no item reference.
	 */
	public AssessmentEventAttachmentPolicy(AssessmentEventAttachment.AttachmentType attachmentType, boolean available, boolean required, int minimumCount, int maximumCount) {
		mAttachmentType = attachmentType;
		mAvailable = available;
		mRequired = required;
		mMinimumCount = minimumCount;
		mMaximumCount = maximumCount;
	}
	
	public AssessmentFormItem getAssessmentFormItem() {
		return mAssessmentFormItem;
	}
	
	public AssessmentEventAttachment.AttachmentType getAttachmentType() {
		return mAttachmentType;
	}
	
	public int getId() {
		return mId;
	}

	public int getMaximumCount() {
		return mMaximumCount;
	}
	
	public int getMinimumCount() {
		return mMinimumCount;
	}
	
	public boolean isAvailable() {
		return mAvailable;
	}
	
	public boolean isRequired() {
		return mRequired;
	}
	
	public void setAssessmentFormItem(AssessmentFormItem assessmentFormItem) {
		mAssessmentFormItem = assessmentFormItem;
	}
	
	public void setAttachmentType(AssessmentEventAttachment.AttachmentType attachmentType) {
		mAttachmentType = attachmentType;
	}
	
	public void setAvailable(boolean available) {
		mAvailable = available;
	}
	
	public void setMaximumCount(int maximumCount) {
		mMaximumCount = maximumCount;
	}
	
	public void setMinimumCount(int minimumCount) {
		mMinimumCount = minimumCount;
	}
	
	public void setRequired(boolean required) {
		mRequired = required;
	}
	
}
