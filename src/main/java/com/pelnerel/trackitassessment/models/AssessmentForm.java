/*
 * Models one assessment form as an ORMLite row: its id, version, checksum, name and many feature
 * flags and scoring values, with foreign collections of details, grades, pages, policies and
 * grade-group records. Lookup methods walk these collections in memory and return the first entry
 * whose id or name matches, or null when none does. getAssessmentFormItemInputStyles descends
 * page, category and item to gather distinct input styles, and getAssessmentFormItemInputStyleById
 * searches that result, so both throw if any item lacks a style.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnerel.trackitassessment.recommendationGroup.GradeEventComments;
import com.pelnerel.trackitassessment.recommendationGroup.GradeEvents;
import com.pelnerel.trackitassessment.recommendationGroup.MultipleGrades;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@DatabaseTable
public class AssessmentForm implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These names equal the columnName values of the matching fields below, so code using them for
	 * queries stays tied to the real columns.
	 */
	public static final String FORMACTIVE_FIELD_NAME = "mFormActive";
	public static final String FORMID_FIELD_NAME = "mFormId";
	public static final String FORMMD5SUM_FIELD_NAME = "mFormMd5Sum";
	public static final String FORMNAME_FIELD_NAME = "mFormName";

	public static final String FORMVERSION_FIELD_NAME = "mFormVersion";
	public static final String FORM_VISIBLE_FIELD_NAME = "mFormVisible";
	public static final String PDF_FORM_FIELD = "isPdfForm"; // Condition for PDF form
	public static final String FORM_SORT_WEIGHT_FIELD_NAME = "mFormSortWeight";

	/**
	 * When a form is read from the database, ORMLite replaces these collections with its own
	 * foreign collections, so the lists and sets made in the constructor only serve objects built
	 * in memory.
	 */
	@ForeignCollectionField
	private Collection<AssessmentFormDetail> mAssessmentDetails = null;
	@DatabaseField(columnName = "Downloadable")
	private String downloadable;

	@ForeignCollectionField
	private Collection<AssessmentFormGrade> mAssessmentGrades = null;

	@ForeignCollectionField
	private Collection<AssessmentFormPage> mAssessmentPages = null;

	@ForeignCollectionField
	private Collection<AssessmentFormPolicy> mAssessmentFormPolicies = null;
	
	@ForeignCollectionField
	private Collection<MultipleGrades> mMultipleGrades = null;
	@ForeignCollectionField
	private Collection<GradeEvents> mGradeEvents = null;
	@ForeignCollectionField
	private Collection<GradeEventComments> mGradeEventComments = null;
	
	@DatabaseField(generatedId = true)
	private int mId;
	@DatabaseField
	private Boolean isDVIForm;
	/**
	 * Instructions are kept as raw bytes in one column; the getter and setter hand the same array
	 * reference in and out.
	 */
	@DatabaseField(dataType = DataType.BYTE_ARRAY)
	private byte[] instructionsData;
	@DatabaseField
	private String department;
	@DatabaseField
	private int mFormSortWeight;
	@DatabaseField(columnName = "EnrollSheet")
	private boolean enrollsheet = false;
	@DatabaseField(columnName = "multiSelect")
	private int multiSelect;
	@DatabaseField
	private String scoring;
	@DatabaseField(columnName = "minScore")
	private int minScore;
	@DatabaseField
	private int maxscore;
	@DatabaseField
	private String totalscoregained;
	@DatabaseField(columnName = "TaskEnabled")
	private boolean taskEnabled = false;

	/**
	 * foreignAutoRefresh makes ORMLite load the whole referenced detail when a form is queried,
	 * not just its id.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private AssessmentFormDetail mAssessmentFormDetailTitle = null;

	@DatabaseField(columnName = "mFormVersion")
	private String mFormVersion = null;

	@DatabaseField(columnName = "mFormId")
	private String mFormId = null;

	@DatabaseField(columnName = "mFormMd5Sum")
	private String mFormMd5Sum = null;

	@DatabaseField(columnName = "mFormName")
	private String mFormName = null;

	@DatabaseField
	private String mDefaultReportTemplate = null;

	/**
	 * A new form starts active and visible unless these are set otherwise.
	 */
	@DatabaseField(columnName = "mFormActive")
	private boolean mFormActive = true;

	@DatabaseField(columnName = "mFormVisible")
	private boolean mFormVisible = true;

	/**
	 * These Boolean wrappers can be null, a third state meaning "not given", so callers of their
	 * getters must handle null before unboxing.
	 */
	@DatabaseField
	private Boolean mGradeSelectable = null;
	@DatabaseField
	private Boolean hasMasterQuestionSupport = null;
	@DatabaseField
	private Boolean hasDynamicGradeSupport = null;
	/**
	 * Loaded in full with the form, like the title detail.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	private AssessmentFormGrade mDefaultGrade = null;

	/**
	 * Stored under the column named by PDF_FORM_FIELD.
	 */
	@DatabaseField(columnName = "isPdfForm")
	private boolean mFormPdf = false;
	
	@DatabaseField(columnName = "DoNotTrack")
	private boolean dontTrack = false;
	
	@DatabaseField(columnName = "isAirplaneModeEnabled")
	private boolean isAirplaneModeEnabled = false;
	
	@DatabaseField(columnName = "isSwiftlyAvailable")
	private boolean isSwiftlyAvailable = false;
	
	@DatabaseField(columnName = "isSaveSelection")
	private boolean isSaveSelection = false;
	@DatabaseField(columnName = "UseRecommendationGroup")
	private boolean recommendationGroup = false;

	/**
	 * Creating every collection here lets the lookup methods iterate without null checks on a form
	 * that was never loaded from the database.
	 */
	public AssessmentForm() {
		mAssessmentDetails = new ArrayList<AssessmentFormDetail>();
		mAssessmentGrades = new ArrayList<AssessmentFormGrade>();
		mAssessmentPages = new ArrayList<AssessmentFormPage>();
		mAssessmentFormPolicies = new HashSet<AssessmentFormPolicy>();
		mMultipleGrades=new HashSet<>();
		mGradeEvents=new HashSet<>();
		mGradeEventComments=new HashSet<>();
	}

	/**
	 * Linear scan that stops at the first detail whose id equals detailId; returns null when none
	 * matches, including when the collection is empty.
	 */
	public AssessmentFormDetail getAssessmentFormDetailById(String detailId) {
		AssessmentFormDetail assessmentFormDetail = null;

		for (AssessmentFormDetail detail : this.mAssessmentDetails) {
			if (detail.getDetailId().equals(detailId)) {
				assessmentFormDetail = detail;
				break;
			}
		}

		return assessmentFormDetail;
	}

	public AssessmentFormDetail getAssessmentFormDetailTitle() {
		return mAssessmentFormDetailTitle;
	}

	public Collection<AssessmentFormDetail> getAssessmentFormDetails() {
		return mAssessmentDetails;
	}

	/**
	 * Builds a new list on each call holding the details whose level is the same object as
	 * detailLevel, in collection order; an empty list, never null, when none match.
	 */
	public ArrayList<AssessmentFormDetail> getAssessmentFormDetails(AssessmentFormDetail.DetailLevel detailLevel) {
		ArrayList<AssessmentFormDetail> arrayList = new ArrayList<AssessmentFormDetail>();
		for (AssessmentFormDetail assessmentFormDetail : this.mAssessmentDetails) {
			if (assessmentFormDetail.getDetailLevel() == detailLevel) {
				arrayList.add(assessmentFormDetail);
			}
		}

		return arrayList;
	}

	/**
	 * Rebuilds the full style map on every call by walking all pages, so it costs a pass over
	 * every item and can throw the same exception as getAssessmentFormItemInputStyles.
	 */
	public AssessmentFormItemInputStyle getAssessmentFormItemInputStyleById(String styleId) {
		AssessmentFormItemInputStyle assessmentFormItemInputStyle = null;

		for (AssessmentFormItemInputStyle inputStyle : getAssessmentFormItemInputStyles()) {
			if (inputStyle.getStyleId().equals(styleId)) {
				assessmentFormItemInputStyle = inputStyle;
				break;
			}
		}

		return assessmentFormItemInputStyle;
	}

	// Collects the distinct input styles of all items on all pages, keyed by style id.
	public Collection<AssessmentFormItemInputStyle> getAssessmentFormItemInputStyles() {
		Map<String, AssessmentFormItemInputStyle> styles = new HashMap<String, AssessmentFormItemInputStyle>();
		for (AssessmentFormPage page : this.mAssessmentPages) {
			for (AssessmentFormCategory category : page.getAssessmentCategories()) {
				for (AssessmentFormItem item : category.getAssessmentItems()) {
					// A missing style or a style with a null id is treated as a broken form rather
					// than skipped.
					if ((item.getInputStyle() != null) && (item.getInputStyle().getStyleId() != null)) {
						// The first style seen for a given id is kept; later items sharing that id
						// do not replace it.
						if (!styles.containsKey(item.getInputStyle().getStyleId())) {
							styles.put(item.getInputStyle().getStyleId(), item.getInputStyle());
						}
					} else {
						// rethrow lets this checked Exception leave a method that declares none,
						// so it reaches callers as a plain Exception; a catch of RuntimeException
						// alone will not stop it.
						throw rethrow(new Exception("Assessment item " + item.getItemId() + " has an invalid or missing input style."));
					}
				}
			}
		}

		// Returns the map's values view, whose order follows the HashMap and not the page or item
		// order.
		return styles.values();
	}

	public Collection<AssessmentFormPolicy> getAssessmentFormPolicies() {
		return mAssessmentFormPolicies;
	}

	public Collection<AssessmentFormGrade> getAssessmentGrades() {
		return mAssessmentGrades;
	}

	public Collection<AssessmentFormPage> getAssessmentPages() {
		return mAssessmentPages;
	}

	public AssessmentFormGrade getDefaultGrade() {
		return mDefaultGrade;
	}

	public String getDefaultReportTemplate() {
		return mDefaultReportTemplate;
	}

	public String getDepartment() {
		return department;
	}

	public String getFormId() {
		return mFormId;
	}

	public String getFormMd5Sum() {
		return mFormMd5Sum;
	}

	public String getFormName() {
		return mFormName;
	}

	public int getFormSortWeight() {
		return mFormSortWeight;
	}

	public String getFormVersion() {
		return mFormVersion;
	}

	public Boolean getGradeSelectable() {
		return mGradeSelectable;
	}

	public int getId() {
		return mId;
	}

	public byte[] getInstructionsData() {
		return instructionsData;
	}

	public int getMaxscore() {
		return maxscore;
	}

	public int getMinScore() {
		return minScore;
	}

	public int getMultiSelect() {
		return multiSelect;
	}

	/**
	 * First page whose page id equals pageId, or null when no page matches.
	 */
	public AssessmentFormPage getPageByPageId(String pageId) {
		AssessmentFormPage assessmentFormPage = null;
		
		for (AssessmentFormPage assessmentPage : this.mAssessmentPages) {
			if (assessmentPage.getPageId().equals(pageId)) {
				assessmentFormPage = assessmentPage;
				break;
			}
		}

		return assessmentFormPage;
	}

	/**
	 * Returns the value of the first policy whose name equals policyName, or null when none
	 * matches, so a missing policy and a policy stored with a null value look the same to the
	 * caller; with duplicate names the one found depends on the collection's iteration order.
	 */
	public String getPolicyValue(String policyName) {
		String result = null;
		
		for (AssessmentFormPolicy policy : getAssessmentFormPolicies()) {
			if (policy.getPolicyName().equals(policyName)) {
				result = policy.getPolicyValue();
				break;
			}
		}
		
		return result;
	}

	public String getScoring() {
		return scoring;
	}

	public String getTotalscoregained() {
		return totalscoregained;
	}

	public Boolean hasDynamicGradeSupport() {
		return hasDynamicGradeSupport;
	}

	public Boolean hasMasterQuestionSupport() {
		return hasMasterQuestionSupport;
	}

	public boolean isAirplaneModeEnabled() {
		return isAirplaneModeEnabled;
	}

	public Boolean isDVIForm() {
		return isDVIForm;
	}

	public boolean isDontTrack() {
		return dontTrack;
	}

	/**
	 * Despite the "is" prefix this returns the stored String, which may be null.
	 */
	public String isDownloadable() {
		return downloadable;
	}

	public boolean isEnrollsheet() {
		return enrollsheet;
	}

	public boolean isFormActive() {
		return mFormActive;
	}

	public boolean isFormVisible() {
		return mFormVisible;
	}

	public boolean isRecommendationGroup() {
		return recommendationGroup;
	}

	public boolean isSaveSelection() {
		return isSaveSelection;
	}

	public boolean isSwiftlyAvailable() {
		return isSwiftlyAvailable;
	}

	public boolean isTaskEnabled() {
		return taskEnabled;
	}

	public boolean ismFormPdf() {
		return mFormPdf;
	}

	public void setAirplaneModeEnabled(boolean isAirplaneModeEnabled) {
		this.isAirplaneModeEnabled = isAirplaneModeEnabled;
	}

	public void setAssessmentFormDetailTitle(AssessmentFormDetail assessmentFormDetailTitle) {
		this.mAssessmentFormDetailTitle = assessmentFormDetailTitle;
	}

	public void setDVIForm(Boolean isDVIForm) {
		this.isDVIForm = isDVIForm;
	}

	public void setDefaultGrade(AssessmentFormGrade defaultGrade) {
		this.mDefaultGrade = defaultGrade;
	}

	public void setDefaultReportTemplate(String reportTemplate) {
		this.mDefaultReportTemplate = reportTemplate;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setDontTrack(boolean dontTrack) {
		this.dontTrack = dontTrack;
	}

	public void setDownloadable(String downloadable) {
		this.downloadable = downloadable;
	}

	public void setEnrollsheet(boolean enrollsheet) {
		this.enrollsheet = enrollsheet;
	}

	public void setFormActive(boolean active) {
		this.mFormActive = active;
	}

	public void setFormId(String formId) {
		this.mFormId = formId;
	}

	public void setFormMd5Sum(String formMd5Sum) {
		this.mFormMd5Sum = formMd5Sum;
	}

	public void setFormName(String formName) {
		this.mFormName = formName;
	}

	public void setFormSortWeight(int formSortWeight) {
		this.mFormSortWeight = formSortWeight;
	}

	public void setFormVersion(String formVersion) {
		this.mFormVersion = formVersion;
	}

	public void setFormVisible(boolean visible) {
		this.mFormVisible = visible;
	}

	public void setGradeSelectable(Boolean gradeSelectable) {
		this.mGradeSelectable = gradeSelectable;
	}

	public void setHasDynamicGradeSupport(Boolean hasDynamicGradeSupport) {
		this.hasDynamicGradeSupport = hasDynamicGradeSupport;
	}

	public void setHasMasterQuestionSupport(Boolean hasMasterQuestionSupport) {
		this.hasMasterQuestionSupport = hasMasterQuestionSupport;
	}

	public void setInstructionsData(byte[] instructionsData) {
		this.instructionsData = instructionsData;
	}

	public void setMaxscore(int maxscore) {
		this.maxscore = maxscore;
	}

	public void setMinScore(int minScore) {
		this.minScore = minScore;
	}

	public void setMultiSelect(int multiSelect) {
		this.multiSelect = multiSelect;
	}

	public void setRecommendationGroup(boolean recommendationGroup) {
		this.recommendationGroup = recommendationGroup;
	}

	public void setSaveSelection(boolean isSaveSelection) {
		this.isSaveSelection = isSaveSelection;
	}

	public void setScoring(String scoring) {
		this.scoring = scoring;
	}

	public void setSwiftlyAvailable(boolean isSwiftlyAvailable) {
		this.isSwiftlyAvailable = isSwiftlyAvailable;
	}
	public void setTaskEnabled(boolean taskEnabled) {
		this.taskEnabled = taskEnabled;
	}

	public void setTotalscoregained(String totalscoregained) {
		this.totalscoregained = totalscoregained;
	}
	public void setmFormPdf(boolean mFormPdf) {
		this.mFormPdf = mFormPdf;
	}
	public Collection<GradeEventComments> getmGradeEventComments() {
		return mGradeEventComments;
	}

	public void setmGradeEventComments(Collection<GradeEventComments> mGradeEventComments) {
		this.mGradeEventComments = mGradeEventComments;
	}

	public Collection<GradeEvents> getmGradeEvents() {
		return mGradeEvents;
	}




	public void setmGradeEvents(Collection<GradeEvents> mGradeEvents) {
		this.mGradeEvents = mGradeEvents;
	}




	public Collection<MultipleGrades> getmMultipleGrades() {
		return mMultipleGrades;
	}




	public void setmMultipleGrades(Collection<MultipleGrades> mMultipleGrades) {
		this.mMultipleGrades = mMultipleGrades;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
