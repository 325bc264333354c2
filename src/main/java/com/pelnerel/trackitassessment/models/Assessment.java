/*
 * Holds one assessment as an ORMLite-mapped record: its status, the form it follows, its sessions,
 * the values entered against the form's details, grades and upload data. Building one from a form
 * gives it a random UUID, INCOMPLETE status and one AssessmentDetail per form detail, each later
 * found again by detail id. The detail setters update the matching detail, or add a new one only
 * when the form detail belongs to this assessment's form. commit writes the assessment first, then
 * its details and sessions, through the helper's DAOs.
 */
package com.pelnerel.trackitassessment.models;

import java.sql.SQLException;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnerel.trackitassessment.utilities.DatabaseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * This entity represents an assessment, which can be completed by an assessor.
 *
 */
@DatabaseTable()
public class Assessment implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * The first three constants are the column names used in the annotations of mAssessmentStatus,
	 * mAssessmentForm and mId, so changing one renames that column.
	 */
	public static final String ASSESSMENTSTATUS_FIELD_NAME = "mAssessmentStatus";
	public static final String ASSESSMENT_FORM_FIELD_NAME = "mAssessmentForm_id";
	public static final String ASSESSMENT_ID_FIELD_NAME ="mId";
	public static final String SAVED_ASSESSMENT_ID ="assessmentSavedId";
	public static final String DVI_ASSESSMENT="isDVIForm";

	/**
	 * This field is static, so every Assessment instance shares one value, and getmDateTime and
	 * setmDateTime read and write it without an instance.
	 */
	@DatabaseField(columnName = "manufactured")
	public static
	Long manufactured;

	/**
	 * This is an enumeration of the possible states that an assessment can be in.
	 */
	public enum AssessmentStatus
	{
		/**
		 * The assessment is a new assessment and has not been completed.
		 */
		INCOMPLETE,

		/**
		 * The assessment is complete.
		 */
		COMPLETE,
		PENDING_SUBMISSION,
		SUBMITING,
		SUBMITTED,
		AWS_UPLOADING,
		AWS_INTERNET_REQUIRED,
		SUBMIT_ERROR,
		PAUSED,
		DELETED,
		RECOVERED
	}

	/**
	 * The primary key for the assessment.
	 */
	@DatabaseField(generatedId = true, columnName = ASSESSMENT_ID_FIELD_NAME)
	private int mId;

	/**
	 * The status of the assessment.
	 */
	@DatabaseField(columnName = ASSESSMENTSTATUS_FIELD_NAME)
	private AssessmentStatus mAssessmentStatus = AssessmentStatus.INCOMPLETE;

	/**
	 * The assessment form for which this assessment was structured upon.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = ASSESSMENT_FORM_FIELD_NAME)
	private AssessmentForm mAssessmentForm = null;

	/**
	 * Set to a random UUID only by the form constructor; the no-argument constructor leaves it
	 * null.
	 */
	@DatabaseField
	private UUID mUuid = null;

	@DatabaseField
	private String mComments = null;

	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private AssessmentFormGrade mFinalGrade = null;

	/**
	 * Replaced by an empty list in the constructor, so a new assessment can hold sessions before
	 * it is saved. ORMLite sets a database-backed collection when it loads a row.
	 */
	@ForeignCollectionField
	private Collection<AssessmentSession> mAssessmentSessions = null;

	/**
	 * Eager, so ORMLite loads the details together with the assessment, and findAssessmentDetail
	 * can scan them in memory.
	 */
	@ForeignCollectionField( eager = true )
	private Collection<AssessmentDetail> mAssessmentDetails = null;

	@ForeignCollectionField
	private Collection<AssessmentUnmarkedItem> mUnmarkedItems = null;

	@DatabaseField(columnName = "mQualityDescription")
	private String mQualityDescription = null;

	@DatabaseField
	private String mSubmitError = null;

	@DatabaseField
	private Boolean isDVIForm;
	@DatabaseField(columnName = "GraphicalView")
	public String assessmentGraphicalImage;

	@DatabaseField
	private String  loggerId;

	/**
	 * emailBodyMessage, the two checked lists, selectedGradesText and selectedMultiGrades carry no
	 * DatabaseField, so they are not stored in the table. An assessment read back from the
	 * database has them at their initial values.
	 */
	private String emailBodyMessage;

	private ArrayList<EmbedRecommendItem> mGroupCheckedList;
	private ArrayList<EmbedRecommendItem> mManagerCheckedList;

	private String selectedGradesText="";
	@DatabaseField
	private String unitUsed;


	@DatabaseField
	private String totalscoregained;


	private HashMap<String, String> selectedMultiGrades;

	@DatabaseField
	private String updatedGrades;

	@DatabaseField
	private int uploadingAssessmentProgress;

	public String getUnitUsed() {
		return unitUsed;
	}

	public void setUnitUsed(String unitUsed) {
		this.unitUsed = unitUsed;
	}

	@DatabaseField
	private int awsUploaderID;

	/**
	 * Declared with false as the column default. The Java field itself starts as null until it is
	 * set.
	 */
	@DatabaseField(defaultValue = "false",dataType = DataType.BOOLEAN_OBJ)
	public Boolean downloaded;

	public int getAwsUploaderID() {
		return awsUploaderID;
	}

	public void setAwsUploaderID(int awsUploaderID) {
		this.awsUploaderID = awsUploaderID;
	}

	/**
	 * ORMLite calls this constructor when it loads rows, and the form constructor calls it as
	 * well. It starts the collections empty so that createAssessmentDetails and the detail setters
	 * have a list to add to.
	 */
	public Assessment()
	{
		mAssessmentSessions = new ArrayList<AssessmentSession>();
		mAssessmentDetails = new ArrayList<AssessmentDetail>();
		mUnmarkedItems = new ArrayList<AssessmentUnmarkedItem>();
		selectedMultiGrades=new HashMap<>();
	}

	/**
	 * The order matters: the form must be set before createAssessmentDetails, which reads its
	 * details. assessmentForm must not be null, because isDVIForm is also called on it.
	 */
	public Assessment( AssessmentForm assessmentForm )
	{
		this();
		mUuid = UUID.randomUUID();
		setAssessmentStatus( AssessmentStatus.INCOMPLETE);
		setAssessmentForm( assessmentForm );
		this.createAssessmentDetails();
		setDVIForm(assessmentForm.isDVIForm());
	}

	private void createAssessmentDetails()
	{
		// Adds one detail per form detail, each pointing back to this assessment and keyed by the
		// form detail's id. If the form has duplicate ids, duplicate details are created, and
		// findAssessmentDetail only ever returns the first of them.
		for ( AssessmentFormDetail detail : mAssessmentForm.getAssessmentFormDetails() )
		{
			AssessmentDetail assessmentDetail = new AssessmentDetail();
			assessmentDetail.setAssessment( this );
			assessmentDetail.setFormDetail( detail );
			assessmentDetail.setmDetailId(detail.getDetailId());
			this.mAssessmentDetails.add( assessmentDetail );
		}
	}

	public static Long getmDateTime() {
		return manufactured;
	}

	public static void setmDateTime(Long dateTime) {
		Assessment.manufactured = dateTime;
	}

	public int getId()
	{
		return mId;
	}

	public AssessmentForm getAssessmentForm()
	{
		return mAssessmentForm;
	}

	public Collection<AssessmentSession> getAssessmentSessions()
	{
		return mAssessmentSessions;
	}

	public AssessmentStatus getAssessmentStatus()
	{
		return mAssessmentStatus;
	}

    public void setAssessmentStatus(AssessmentStatus assessmentStatus)
    {
        this.mAssessmentStatus = assessmentStatus;
    }

    public void setDownloaded(Boolean isDownloaded)
    {
        this.downloaded = isDownloaded;
    }
    public Boolean getDownloaded()
    {
        return this.downloaded;
    }


	public String getComments()
	{
		return this.mComments;
	}

	public void setComments( String comments )
	{
		this.mComments = comments;
	}



	/**
	 * The earliest start date of this assessment's sessions.
	 * @return A Date object representing the date in which this assessment was started.
	 */
	public Date getStartDate()
	{
		// Returns null when there are no sessions. Otherwise it keeps the first session's start
		// and replaces it with any strictly earlier one; for example, starts of 10:00, 09:00 and
		// 09:30 give 09:00.
		Date startDate = null;

		for ( AssessmentSession workingSession : this.mAssessmentSessions )
		{
			if ( startDate == null )
			{
				startDate = workingSession.getSessionStartDate();
			}
			else
			{
				if ( workingSession.getSessionStartDate().before( startDate ) )
				{
					startDate = workingSession.getSessionStartDate();
				}
			}
		}

		return startDate;
	}

	/**
	 * Retrieves the finish date of the assessment session - i.e. the date when the session has been completed.
	 * @return The date in which the assessment session was completed.
	 */
	public Date getFinishDate()
	{
		// Works like getStartDate but keeps the latest finish, and gives null when there are no
		// sessions. While finishedDate is still null, the next session's finish is taken directly
		// instead of being compared.
		Date finishedDate = null;

		for ( AssessmentSession workingSession : this.mAssessmentSessions )
		{
			if ( finishedDate == null )
			{
				finishedDate = workingSession.getSessionFinishDate();
			}
			else
			{
				if ( workingSession.getSessionFinishDate().after( finishedDate ) )
				{
					finishedDate = workingSession.getSessionFinishDate();
				}
			}
		}

		return finishedDate;
	}

	/**
	 * Runs the same earliest-start scan as getStartDate(), but over the sessions of the assessment
	 * passed in rather than this one.
	 */
	public Date getStartDate( Assessment assessment )
	{
		Date startDate = null;

		for ( AssessmentSession workingSession : assessment.getAssessmentSessions() )
		{
			if ( startDate == null )
			{
				startDate = workingSession.getSessionStartDate();
			}
			else
			{
				if ( workingSession.getSessionStartDate().before( startDate ) )
				{
					startDate = workingSession.getSessionStartDate();
				}
			}
		}

		return startDate;
	}

	public UUID getUuid()
	{
		return mUuid;
	}

	public Collection<AssessmentDetail> getAssessmentDetails()
	{
		// Returns a copy, so adding to or removing from the result leaves this assessment's
		// details unchanged; getAllAssessmentDetails returns the live collection instead.
		Collection<AssessmentDetail> assessmentDetails = new ArrayList<AssessmentDetail>();
		assessmentDetails.addAll( this.mAssessmentDetails );
		return assessmentDetails;
	}

	private AssessmentDetail findAssessmentDetail( AssessmentFormDetail assessmentFormDetail )
	{
		// Matches by detail id, ignoring case, rather than by object identity, so a different
		// AssessmentFormDetail instance with the same id still finds its entry. Returns the first
		// match, or null if there is none.
		for ( AssessmentDetail workingAssessmentDetail : this.mAssessmentDetails )
		{
			if ( workingAssessmentDetail.getmDetailId().equalsIgnoreCase(assessmentFormDetail.getDetailId() ))
			{
				return workingAssessmentDetail;
			}
		}

		return null;
	}

	public void setAssessmentDetail( AssessmentFormDetail assessmentFormDetail, byte[] value )
	{
		// An existing detail receives the new value. Otherwise a detail is created only when the
		// form detail's form id equals this assessment's form id; any other form detail is ignored
		// without error.
		AssessmentDetail assessmentDetail = this.findAssessmentDetail( assessmentFormDetail );

		if ( assessmentDetail != null )
		{
			assessmentDetail.setValue( value );
		}
		else
		{
			if (assessmentFormDetail.getAssessmentForm().getFormId().equals(this.mAssessmentForm.getFormId()))
			{
				assessmentDetail = new AssessmentDetail();
				assessmentDetail.setAssessment( this );
				assessmentDetail.setFormDetail( assessmentFormDetail );
				assessmentDetail.setmDetailId(assessmentFormDetail.getDetailId());
				assessmentDetail.setValue( value );
				this.mAssessmentDetails.add( assessmentDetail );
			}
		}
	}

	public void setAssessmentDetailText( AssessmentFormDetail assessmentFormDetail, String detailText )
	{
		// Follows the same find-or-create rule as setAssessmentDetail but sets the detail text.
		// AssessmentDetail has no DatabaseField on detailText, so commit does not store it.
		AssessmentDetail assessmentDetail = this.findAssessmentDetail( assessmentFormDetail );

		if ( assessmentDetail != null )
		{
			assessmentDetail.setDetailText( detailText );
		}
		else
		{
			if ( assessmentFormDetail.getAssessmentForm().getFormId().equals( this.mAssessmentForm.getFormId() ) )
			{
				assessmentDetail = new AssessmentDetail();
				assessmentDetail.setAssessment( this );
				assessmentDetail.setFormDetail( assessmentFormDetail );
				assessmentDetail.setmDetailId(assessmentFormDetail.getDetailId());
				assessmentDetail.setDetailText( detailText );
				this.mAssessmentDetails.add( assessmentDetail );
			}
		}
	}

	public String getAssessmentDetailText( AssessmentFormDetail assessmentFormDetail )
	{
		// A null form detail gives null, while a form detail with no matching entry gives an empty
		// string.
		if ( assessmentFormDetail == null )
		{
			return null;
		}

		AssessmentDetail assessmentDetail = this.findAssessmentDetail( assessmentFormDetail );

		if ( assessmentDetail != null )
		{
			return assessmentDetail.getDetailText();
		}

		return "";
	}

	/**
	 * Unlike getAssessmentDetailText, this gives null both for a null form detail and for a
	 * missing entry.
	 */
	public byte[] getAssessmentDetailValue( AssessmentFormDetail assessmentFormDetail )
	{
		if ( assessmentFormDetail == null )
		{
			return null;
		}

		AssessmentDetail assessmentDetail = this.findAssessmentDetail( assessmentFormDetail );

		if ( assessmentDetail != null )
		{
			return assessmentDetail.getValue();
		}

		return null;
	}

	public Collection<AssessmentUnmarkedItem> getUnmarkedItems()
	{
		return mUnmarkedItems;
	}

	public void setmQualityDescription( String qualityDescription )
	{
		this.mQualityDescription = qualityDescription;
	}

	public String getmQualityDescription()
	{
		return this.mQualityDescription;
	}

	public Collection<AssessmentDetail> getAssessmentDetails( AssessmentFormDetail.DetailLevel detailLevel )
	{
		// Builds a new list, which is empty when nothing matches. Details whose form detail is
		// null are skipped rather than compared.
		Collection<AssessmentDetail> result = new ArrayList<AssessmentDetail>();

		for ( AssessmentDetail assessmentDetail : this.mAssessmentDetails )
		{
			if ( ( assessmentDetail.getFormDetail() != null ) && ( assessmentDetail.getFormDetail().getDetailLevel() == detailLevel ) )
			{
				result.add( assessmentDetail );
			}
		}

		return result;
	}

	public AssessmentFormGrade getFinalGrade()
	{
		return mFinalGrade;
	}

	public void setFinalGrade( AssessmentFormGrade formGrade )
	{
		this.mFinalGrade = formGrade;
	}

	public void commit( DatabaseHelper db ) throws SQLException
	{
		// The assessment is written first, so that it has its generated mId before the details and
		// sessions that reference it are written. Each row is created or updated in its own call,
		// so a failure part way through leaves the earlier rows stored. Unmarked items are not
		// written here.
		db.getGenericDao( Assessment.class ).createOrUpdate( this );

		for ( AssessmentDetail workingDetail : this.mAssessmentDetails )
		{
			db.getGenericDao( AssessmentDetail.class ).createOrUpdate( workingDetail );
		}

		for ( AssessmentSession workingSession : this.mAssessmentSessions )
		{
			db.getGenericDao( AssessmentSession.class ).createOrUpdate( workingSession );
		}
	}

	public Collection<AssessmentDetail> getAllAssessmentDetails()
	{
		// Returns the live collection, so changes made through it affect what commit writes.
		return this.mAssessmentDetails;
	}

	public String getSubmitError()
	{
		return mSubmitError;
	}

	public void setSubmitError( String submitError )
	{
		this.mSubmitError = submitError;
	}
	public Boolean getDVIForm() {
		return isDVIForm;
	}

	public void setDVIForm(Boolean DVIForm) {
		isDVIForm = DVIForm;
	}
	public String getLoggerId() {
		return loggerId;
	}

	public void setLoggerId(String loggerId) {
		this.loggerId = loggerId;
	}



	public String getAssessmentGraphicalImage() {
		return assessmentGraphicalImage;
	}

	public void setAssessmentGraphicalImage(String assessmentGraphicalImage) {
		this.assessmentGraphicalImage = assessmentGraphicalImage;
	}

	public String getEmailBodyMessage() {
		return emailBodyMessage;
	}

	public void setEmailBodyMessage(String emailBodyMessage) {
		this.emailBodyMessage = emailBodyMessage;
	}

	public ArrayList<EmbedRecommendItem> getGroupCheckedList() {
		return mGroupCheckedList;
	}

	public void setGroupCheckedList(ArrayList<EmbedRecommendItem> mGroupCheckedList) {
		this.mGroupCheckedList = mGroupCheckedList;
	}

	public ArrayList<EmbedRecommendItem> getManagerCheckedList() {
		return mManagerCheckedList;
	}

	public void setManagerCheckedList(ArrayList<EmbedRecommendItem> mManagerCheckedList) {
		this.mManagerCheckedList = mManagerCheckedList;
	}

	public String getSelectedGradesText() {
		return selectedGradesText;
	}

	public void setSelectedGradesText(String selectedGradesText) {
		this.selectedGradesText = selectedGradesText;
	}

	public HashMap<String, String> getSelectedMultiGrades() {
		return selectedMultiGrades;
	}

	public void setSelectedMultiGrades(HashMap<String, String> selectedList) {
		this.selectedMultiGrades = selectedList;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public void setAssessmentForm(AssessmentForm mAssessmentForm) {
		this.mAssessmentForm = mAssessmentForm;
	}

	/**
	 * Accepts only ORMLite's ForeignCollection type, so it replaces the in-memory list with a
	 * database-backed collection.
	 */
	public void setAssessmentSessions(ForeignCollection<AssessmentSession> mAssessmentSessions) {
		this.mAssessmentSessions = mAssessmentSessions;
	}

	public void setAssessmentDetails(ForeignCollection<AssessmentDetail> mAssessmentDetails) {
		this.mAssessmentDetails = mAssessmentDetails;
	}



	public String getUpdatedGrades() {
		return updatedGrades;
	}

	public void setUpdatedGrades(String updatedGrades) {
		this.updatedGrades = updatedGrades;
	}


	public int getUploadingAssessmentProgress() {
		return uploadingAssessmentProgress;
	}

	public void setUploadingAssessmentProgress(int uploadingAssessmentProgress) {
		this.uploadingAssessmentProgress = uploadingAssessmentProgress;
	}

	public String getTotalscoregained() {
		return totalscoregained;
	}

	public void setTotalscoregained(String totalscoregained) {
		this.totalscoregained = totalscoregained;
	}
}
