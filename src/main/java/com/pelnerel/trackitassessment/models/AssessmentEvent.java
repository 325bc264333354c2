/*
 * Records one event in an assessment session as an ORMLite-mapped row: the form item it concerns,
 * its input type, the chosen option, the entered value, score, time, task, attachments and sensor
 * data. The constructors stamp the current time and link the session. When a form item is given,
 * they also copy its id and its input style name into formItemId and eventType.
 * getUndeletedEventAttachments filters out attachments flagged as deleted, and equals and hashCode
 * rest on the database id.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

/**
 * This class represents an event that takes place during an assessment.
 *
 */
@DatabaseTable()
public class AssessmentEvent implements Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String ASSESSMENT_FORM_ITEM_FIELD_NAME = "mAssessmentFormItem";
	public static final String TIME_FIELD_NAME = "mTime";
	public static final String ASSESSMENT_SESSION_FIELD_NAME = "mAssessmentSession";

	/**
	 * Has no DatabaseField, so it is not stored and reads back as 0 after an event is loaded.
	 */
	private int selectedOption;

	@DatabaseField(generatedId = true)
	private int mId;

	@DatabaseField(foreign = true, columnName = ASSESSMENT_SESSION_FIELD_NAME)
	private AssessmentSession mAssessmentSession;

	@DatabaseField
	private String formCategoryId = "";

	@DatabaseField
	private final UUID mUuid = null;

	@DatabaseField(defaultValue = "0")
	private boolean mIgnored = false;

	@DatabaseField(columnName = ASSESSMENT_FORM_ITEM_FIELD_NAME, foreign = true, foreignAutoRefresh = true)
	private AssessmentFormItem mAssessmentFormItem = null;

	@DatabaseField
	private String eventType;

	@DatabaseField
	private String formItemId;

	@DatabaseField
	private String inputValue;

	@DatabaseField(columnName = "ImageID")
	private String imageId="";

	@DatabaseField
	private int mScore;

	/**
	 * Both collections start as empty lists for new events; ORMLite sets foreign collections in
	 * their place when it loads a row.
	 */
	@ForeignCollectionField
	private Collection<AssessmentEventAttachment> mEventAttachments = new ArrayList<AssessmentEventAttachment>();

	@ForeignCollectionField
	private Collection<AssessmentSensorData> mAssessmentSensorData = new ArrayList<AssessmentSensorData>();

	@DatabaseField(columnName = "mTime")
	private Date mTime;

	@DatabaseField(columnName = "Task", foreign = true, foreignAutoRefresh = true)
	private Task task;

	// Not final: ORMLite writes the column back into it when it reads an event, which a JVM refuses
	// for a static final field (Android's runtime allows it).
	@DatabaseField
	private static String mandatory = "false";

	public AssessmentEvent()
	{

	}

	/**
	 * For TWO_CHOICE items, the option is 1 only when itemOption equals Positive, ignoring case,
	 * and otherwise stays 0, so itemOption must not be null for those items. For MULTI_CHOICE
	 * items, the form item's default option id is parsed as an integer, so a non-numeric id throws
	 * NumberFormatException.
	 */
	public AssessmentEvent(AssessmentSession assessmentSession, AssessmentFormItem assessmentFormItem, String itemOption)
	{
		this();

		this.mTime = new Date();
		this.setAssessmentSession( assessmentSession );
		if (assessmentFormItem != null) {
			this.setAssessmentFormItem(assessmentFormItem);
			// The enum name of the style type, such as TWO_CHOICE, becomes eventType, and the
			// checks below compare it as text.
			this.setEventType(assessmentFormItem.getInputStyle().getStyleType().name());

			if (this.getEventType().equalsIgnoreCase("TWO_CHOICE")) {
				if (itemOption.equalsIgnoreCase("Positive")) {
					this.setSelectedOption(1);
				}
			} else if (this.getEventType().equalsIgnoreCase("MULTI_CHOICE")) {
				if (assessmentFormItem.getInputStyle().getDefaultOption()!=null) {
					this.setSelectedOption(Integer.parseInt(assessmentFormItem.getInputStyle().getDefaultOption().getOptionId()));
				}
			}}
	}

	/**
	 * Without a form item, eventType becomes an empty string rather than null, and formItemId
	 * stays null.
	 */
	public AssessmentEvent(AssessmentSession assessmentSession, AssessmentFormItem assessmentFormItem)
	{
		this();

		mTime = new Date();
		this.setAssessmentSession( assessmentSession );
		if (assessmentFormItem != null) {
			this.setAssessmentFormItem( assessmentFormItem );
			this.setEventType( assessmentFormItem.getInputStyle().getStyleType().name() );
		}else
			this.setEventType("");
	}


	/**
	 * Two events are equal when their database ids match and their mUuid fields refer to the same
	 * object; the UUIDs are compared by reference.
	 */
	public boolean equals( Object o )
	{
		if ( o instanceof AssessmentEvent )
		{
			if ( ( ( AssessmentEvent )o ).getmId() == this.getmId() )
			{
				if ( ( ( AssessmentEvent )o ).mUuid == this.mUuid )
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Uses only the id, which equals also requires to match, so equal events always share a hash.
	 * Unsaved events all have id 0 and therefore share one hash.
	 */
	public int hashCode()
	{
		return this.getmId();
	}

	public AssessmentFormItem getAssessmentFormItem()
	{
		return mAssessmentFormItem;
	}

	public String getFormItemId()
	{
		return formItemId;
	}

	public Integer getSelectedOption()
	{
		return selectedOption;
	}

	/**
	 * Returns the mandatory flag, which is always "false".
	 */
	public static String getMandatory()
	{
		return mandatory;
	}

	public String getInputValue()
	{
		return this.inputValue;
	}

	public void setInputValue( String inputValue )
	{
		this.inputValue = inputValue;
	}

	public void setSelectedOption(int selectedOption)
	{
		this.selectedOption = selectedOption;
	}

	public Collection<AssessmentSensorData> getAssessmentSensorData()
	{
		return mAssessmentSensorData;
	}

	public void setAssessmentSensorData( Collection<AssessmentSensorData> assessmentSensorData )
	{
		mAssessmentSensorData = assessmentSensorData;
	}

	public String getEventType()
	{
		return this.eventType;
	}

	/**
	 * Private, so eventType is set only by the constructors.
	 */
	private void setEventType( String eventType )
	{
		this.eventType = eventType;
	}

	private void setFormItemId( String itemId )
	{
		this.formItemId = itemId;
	}

	/**
	 * Also copies the item's id into formItemId, so a null item throws here; the constructors
	 * check for null before calling it.
	 */
	public void setAssessmentFormItem( AssessmentFormItem assessmentFormItem )
	{
		this.mAssessmentFormItem = assessmentFormItem;
		this.setFormItemId( assessmentFormItem.getItemId() );
	}

	public void setIgnored( boolean ignored)
	{
		this.mIgnored = ignored;
	}

	public boolean isIgnored()
	{
		return mIgnored;
	}

	public int getmId()
	{
		return mId;
	}

	public void setmId( int mId )
	{
		this.mId = mId;
	}

	public void setTime( Date time)
	{
		this.mTime = time;
	}

	public Date getTime()
	{
		return this.mTime;
	}

	public void setScore( int score )
	{
		this.mScore = score;
	}

	public int getScore()
	{
		return this.mScore;
	}

	public Collection<AssessmentEventAttachment> getEventAttachments()
	{
		return this.mEventAttachments;
	}

	public void setEventAttachments( Collection<AssessmentEventAttachment> attachments )
	{
		this.mEventAttachments = attachments;
	}

	/**
	 * Private, so the session can only be linked by the constructors.
	 */
	private void setAssessmentSession( AssessmentSession assessmentSession )
	{
		this.mAssessmentSession = assessmentSession;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public ArrayList<AssessmentEventAttachment> getUndeletedEventAttachments()
	{
		// Works on a copy, so the stored collection keeps its deleted attachments, and removeAll
		// relies on the attachment's equals to drop the flagged ones. A null collection gives a
		// new empty list.
		if (mEventAttachments != null) {
			ArrayList<AssessmentEventAttachment> undeletedEventAttachments = new ArrayList<AssessmentEventAttachment>(mEventAttachments);
			ArrayList<AssessmentEventAttachment> deletedEventAttachmentsListToRemove = new ArrayList<AssessmentEventAttachment>();
			for (AssessmentEventAttachment attachment : undeletedEventAttachments) {
				if (attachment.isDeleted()) {
					deletedEventAttachmentsListToRemove.add(attachment);
				}
			}
			undeletedEventAttachments.removeAll(deletedEventAttachmentsListToRemove);
			return undeletedEventAttachments;
		}else
			return new ArrayList<>();
	}

	public AssessmentSession getAssessmentSession()
	{
		return this.mAssessmentSession;
	}

	public String getFormCategoryId() {
		return formCategoryId;
	}

	public void setFormCategoryId(String formCategoryId) {
		this.formCategoryId = formCategoryId;
	}

	public UUID getUuid() {
		return mUuid;
	}

	public String getimageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
}
