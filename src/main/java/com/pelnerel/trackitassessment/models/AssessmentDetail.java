package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * These are the details that are associated with an assessment. Details will refer back to the form details.
 *
 */
@DatabaseTable
public class AssessmentDetail implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Foreign key column to the owning assessment, used in queries by this name.
	 */
	public static final String ASSESSMENT_FIELD_NAME = "mAssessment_id";

	/**
	 * The primary key field.
	 */
	@DatabaseField(generatedId = true)
	private int mId;

	/**
	 * Copy of the form detail's id. Assessment.findAssessmentDetail looks details up by it, so it
	 * must be set whenever a detail is created.
	 */
	@DatabaseField
	private String mDetailId;

	/**
	 * The assessment this detail is associated with.
	 */
	@DatabaseField(foreign = true, columnName = ASSESSMENT_FIELD_NAME )
	private Assessment mAssessment;

	/**
	 * The assessment form detail that this assessment detail is associated with.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private AssessmentFormDetail mFormDetail;

	/**
	 * The value of the field. Can be anything depending on the form detail
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] mValue;

	/**
	 * The details type. i.e. String, Image, etc.
	 */
	@DatabaseField
	private ValueType mValueType;

	/**
	 * The text of the detail - used if the detail was not a form detail.
	 */
	private String detailText;

	private Location loc;


	/**
	 * The assessment session that was active when this detail was added.
	 */
	@DatabaseField(foreign = true, canBeNull = true)
	private AssessmentSession mSession;


	/**
	 * The ValueType enumeration represents the different data types that can be used in a value
	 * associated with this object. Details could be strings, images, audio...
	 */
	public enum ValueType
	{
		/**
		 * This is a string representation of this object.
		 */
		STRING,

		/**
		 * This is an image representation of this object.
		 */
		IMAGE,

		/**
		 * This is an audio representation of this object.
		 */
		AUDIO
	}

	/**
	 * Retrieves the assessment session that was active when this detail was added.
	 * @return An AssessmentSession object that indicates what the assessor was doing when the detail was added.
	 */
	public AssessmentSession getAssessmentSession()
	{
		return this.mSession;
	}

	/**
	 * Specifies the assessment session for this detail record.
	 * @param session An AssessmentSession object that indicates what the assessor was doing when the detail was added.
	 */
	public void setAssessmentSession( AssessmentSession session )
	{
		this.mSession = session;
	}

	/**
	 * Retrieves the ID of this object. This is a unique ID but is intended for internal use within the DB.
	 * @return An integer value representing the ID of this object.
	 */
	public int getId()
	{
		return this.mId;
	}

	/**
	 * Retrieves the assessment form detail that this assessment detail is associated with.
	 * @return An AssessmentFormDetail object that represents the assessment that this object is associated with.
	 */
	public AssessmentFormDetail getFormDetail()
	{
		return this.mFormDetail;
	}

	/**
	 * Sets the assesssment form detail that this assessment detail is associated with.
	 * @param formDetail An AssessmentFormDetail object that represents the formDetail that this object is associated with.
	 */
	public void setFormDetail( AssessmentFormDetail formDetail )
	{
		this.mFormDetail = formDetail;
	}

	/**
	 * Retrieves the value of this detail. This value can be a string, image, audio value depending
	 * on the form detail that it refers to.
	 * @return A byte array that holds the value of this detail.
	 */
	public byte[] getValue()
	{
		return this.mValue;
	}

	/**
	 * Sets the value of this detail. This value can be a string, image, audio value depending
	 * on the form detail that it refers to.
	 * @param value A byte array that holds the value of this detail.
	 */
	public void setValue( byte[] value )
	{
		this.mValue = value;
	}

	/**
	 * Returns the assessment associated with this detail.
	 * @return An Assessment object.
	 */
	public Assessment getAssessment()
	{
		return this.mAssessment;
	}

	/**
	 * Sets the assessment object this detail is associated with.
	 * @param assessment An assessment object.
	 */
	public void setAssessment( Assessment assessment )
	{
		this.mAssessment = assessment;
	}

	/**
	 * Returns the detail text of the object.
	 * @return The detail text as a string.
	 */
	public String getDetailText()
	{
		return this.detailText;
	}

	/**
	 * Sets the detail text of the object. This is used when the detail text refers to a form detail text
	 * but is a completely random and new string such as "Pothole on intersection on First Avenue".
	 * @param text The detail text as a string.
	 */
	public void setDetailText( String text )
	{
		this.detailText = text;
	}

	public Location getLoc() {
		return loc;
	}

	public void setLoc(Location loc) {
		this.loc = loc;
	}

	public String getmDetailId() {
		return mDetailId;
	}

	public void setmDetailId(String mDetailId) {
		this.mDetailId = mDetailId;
	}
}
