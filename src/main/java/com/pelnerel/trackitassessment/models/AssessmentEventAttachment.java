/*
 * Persists one attachment of an assessment event as an ORMLite table row: a URI with its
 * attachment type, MIME type, free-form metadata, add date and deleted flag, plus a foreign link
 * to the owning event. Upload state is not a column of its own but bit 0 of the integer mFlags,
 * read by isUploaded and written by setUploaded through setFlags, which leaves every other bit of
 * mFlags as it was.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

@DatabaseTable
public class AssessmentEventAttachment implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * UPLOADED_MASK selects bit 0 of mFlags, and UPLOADED and NOT_UPLOADED are the two values that
	 * bit can hold.
	 */
	private static final int UPLOADED_MASK = 0x1;
	private static final int NOT_UPLOADED = 0;
	private static final int UPLOADED = 1;
	
	public static enum AttachmentType {
		TEXT,
		AUDIO,
		PHOTO,
		VIDEO
	}

	/**
	 * Stays 0 on a new object until ORMLite assigns the generated key on insert.
	 */
	@DatabaseField(generatedId = true)
	private int mId = 0;
	
	@DatabaseField
	private UUID mUuid = null;
	
	@DatabaseField
	private boolean mIsDeleted;
	
	@DatabaseField
	private int mFlags = 0;
	
	@DatabaseField
	private String mAttachmentUri = null;
	
	@DatabaseField
	private AttachmentType mAttachmentType = null;
	
	@DatabaseField
	private String mMimeType = null;

	@DatabaseField
	private String mMetaData = null;
	
	/**
	 * ORMLite stores only the event's id in this column; on a plain query the loaded event carries
	 * just that id until it is refreshed.
	 */
	@DatabaseField(foreign = true)
	private AssessmentEvent mAssessmentEvent = null;
	
	@DatabaseField
	private Date mDateAdded = null;
	
	public AssessmentEventAttachment() {
	}
	
	/**
	 * Metadata stays null, the deleted flag false and all flag bits clear, so a newly built
	 * attachment reports isUploaded() as false.
	 */
	public AssessmentEventAttachment(UUID uuid, String attachmentUri, AssessmentEventAttachment.AttachmentType attachmentType, String mimeType, Date dateAdded, AssessmentEvent assessmentEvent) {
		setUuid(uuid);
		setAttachmentUri(attachmentUri);
		setAttachmentType(attachmentType);
		setMimeType(mimeType);
		setDateAdded(dateAdded);
		setAssessmentEvent(assessmentEvent);
	}

	public AssessmentEvent getAssessmentEvent() {
		return mAssessmentEvent;
	}
	
	public AttachmentType getAttachmentType() {
		return mAttachmentType;
	}

	public String getAttachmentUri() {
		return mAttachmentUri;
	}
	
	public Date getDateAdded() {
		return mDateAdded;
	}

	public int getId() {
		return mId;
	}
	
	public String getMetaData() {
		return mMetaData;
	}
	
	public String getMimeType() {
		return mMimeType;
	}

	public UUID getUuid() {
		return mUuid;
	}

	public boolean isDeleted() {
		return mIsDeleted;
	}
	
	public boolean isUploaded() {
		// Isolates bit 0 before comparing, so other bits set in mFlags do not affect the answer;
		// e.g. mFlags 0b101 gives true, 0b100 gives false.
		return ((mFlags & UPLOADED_MASK) == UPLOADED);
	}
	
	private void setAttachmentType(AttachmentType mAttachmentType) {
		this.mAttachmentType = mAttachmentType;
	}

	private void setAttachmentUri(String mAttachmentUri) {
		this.mAttachmentUri = mAttachmentUri;
	}

	private void setDateAdded(Date mDateAdded) {
		this.mDateAdded = mDateAdded;
	}
	
	private void setFlags(int value, int mask) {
		// Clears the bits under mask, then ORs in only those bits of value that fall inside the
		// mask; e.g. mFlags 0b110 with setFlags(1, 0x1) becomes 0b111, and setFlags(0, 0x1) turns
		// it back into 0b110.
		mFlags = (mFlags & ~mask) | (value & mask);
	}
	
	private void setMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}
	
	public void setAssessmentEvent(AssessmentEvent mAssessmentEvent) {
		this.mAssessmentEvent = mAssessmentEvent;
	}	
			
	public void setDeleted(boolean mIsDeleted) {
		this.mIsDeleted = mIsDeleted;
	}

	public void setMetaData(String mMetaData) {
		this.mMetaData = mMetaData;
	}
	
	public void setUuid(UUID mUuid) {
		this.mUuid = mUuid;
	}

	public void setUploaded(boolean value) {
		if (value) {
			setFlags(UPLOADED, UPLOADED_MASK);
		} else {
			setFlags(NOT_UPLOADED, UPLOADED_MASK);
		}
	}

}
