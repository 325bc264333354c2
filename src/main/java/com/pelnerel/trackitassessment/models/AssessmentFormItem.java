/*
 * An ORMLite-stored question item inside an AssessmentFormCategory, linked through the column
 * named by CATEGORY_FIELDNAME. Its input style and default description are foreign rows
 * auto-refreshed on load. Descriptions and attachment policies are foreign collections that
 * ORMLite fills from the rows pointing back here. It also carries scoring data, mandatory and
 * master-question flags, a positive option id, and an in-memory undoforcustom list. That list has
 * no database annotation, so it is not stored. Identity is the generated id alone.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@DatabaseTable
public class AssessmentFormItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The column name given to mItemId; any query filtering on the item id must use this exact
     * text.
     */
    public static final String ITEMID_FIELD_NAME  = "mItemId";
    //This should always be :  "mAssessmentCategory_id"
    public static final String CATEGORY_FIELDNAME = "mAssessmentCategory_id";

    //region ENUM
    public enum InputSource {
        USER , SYSTEM
    }
    //endregion

    @DatabaseField(columnName = CATEGORY_FIELDNAME , foreign = true)
    private AssessmentFormCategory mAssessmentCategory ;

    /**
     * foreignAutoRefresh makes ORMLite query the style row whenever an item is loaded, filling all
     * of its fields rather than only its id.
     */
    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private AssessmentFormItemInputStyle mInputStyle = null;

    @DatabaseField(foreign = true,foreignAutoRefresh = true)
    private AssessmentFormItemDescription mDefaultDescription;

    @DatabaseField(generatedId = true)
    private int mId ;

    @DatabaseField(columnName = ITEMID_FIELD_NAME)
    private String  mItemId = null;

    @DatabaseField
    private String  mItemName = null;

    @DatabaseField
    private String formID;

    /**
     * Field initialisers run in every constructor. So a new item starts assessed, not mandatory,
     * not a master question, with positive option id "-1".
     */
    @DatabaseField
    private boolean mAssessedByDefault = true;

    /**
     * Mandatory is kept as text, not a boolean.
     */
    @DatabaseField
    private String mandatory = "false";

    @DatabaseField
    private boolean isMasterQuestion = false;

    @DatabaseField
    private String positiveOptionId = "-1";


    /**
     * Not set by the many-argument constructor, so it starts at 0 until setScored is called or the
     * row is loaded.
     */
    @DatabaseField
    private int scored;


    /**
     * When an item is read through ORMLite this is replaced by a collection of description rows
     * pointing back at the item; the initial ArrayList only serves items built in memory.
     */
    @ForeignCollectionField
    private Collection<AssessmentFormItemDescription> mDescriptions = new ArrayList<>();

    /**
     * There is no setter; callers change the policies through the collection the getter returns.
     */
    @ForeignCollectionField
    private final Collection<AssessmentEventAttachmentPolicy> mAssessmentEventAttachmentPolicies = new ArrayList<AssessmentEventAttachmentPolicy>();

    /**
     * Stored by enum constant name and left null by both constructors.
     */
    @DatabaseField
    private InputSource mInputSource ;

    @DatabaseField
    private String maxEventScore;

    @DatabaseField
    private int scoringValue;

    @DatabaseField
    private String textbox;

    @DatabaseField
    private String label;

    @DatabaseField
    private int preAssignedScore;

    //functional variables

    ArrayList<Integer> undoforcustom= new ArrayList<>();


    public AssessmentFormItem()
    {

    }

    /**
     * Sets only the values passed in. Input style, default description, descriptions, input
     * source, formID and scored stay at their initial values.
     */
    public AssessmentFormItem(String itemId, String itemName, String mandatory , String maxEventScore, int scoringValue, String textbox, String label, AssessmentFormCategory assessmentCategory,  int preAssignedScore,   boolean isMasterQuestion,String positiveOptionId)
    {
        this() ;
        this.mItemId = itemId;
        this.mItemName = itemName;
        this.mAssessmentCategory = assessmentCategory;
        this.mandatory = mandatory;
        this.maxEventScore=maxEventScore;
        this.scoringValue=scoringValue;
        this.textbox=textbox;
        this.label=label;
        this.preAssignedScore= preAssignedScore;
        this.isMasterQuestion = isMasterQuestion;
        this.positiveOptionId = positiveOptionId;

    }




    public AssessmentFormCategory getAssessmentCategory() {
        return mAssessmentCategory;
    }

    public Collection<AssessmentEventAttachmentPolicy> getAssessmentEventAttachmentPolicies() {
        return mAssessmentEventAttachmentPolicies;
    }

    public AssessmentFormItemDescription getDefaultDescription() {
        return mDefaultDescription;
    }

    public Collection<AssessmentFormItemDescription> getDescriptions() {
        return mDescriptions;
    }

    public String getFormID() {
        return formID;
    }

    public int getId() {
        return mId;
    }

    public InputSource getInputSource() {
        return mInputSource;
    }

    public AssessmentFormItemInputStyle getInputStyle() {
        return mInputStyle;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getLabel() {
        return label;
    }

    public String getMandatory() {
        return mandatory;
    }

    public String getMaxEventScore() {
        return maxEventScore;
    }

    public String getPositiveOptionId() {
        return positiveOptionId;
    }

    public int getPreAssignedScore() {
        return preAssignedScore;
    }

    public int getScored() {
        return scored;
    }

    public int getScoringValue() {
        return scoringValue;
    }

    public String getTextbox() {
        return textbox;
    }

    /**
     * Returns the live list, so a caller's changes are seen by this item.
     */
    public ArrayList<Integer> getUndoforcustom() {
        return undoforcustom;
    }


    public boolean isAssessedByDefault() {
        return mAssessedByDefault;
    }

    public boolean isMasterQuestion() {
        return isMasterQuestion;
    }

    // setters


    public void setAssessedByDefault(boolean mAssessedByDefault) {
        this.mAssessedByDefault = mAssessedByDefault;
    }

    public void setAssessmentCategory(AssessmentFormCategory mAssessmentCategory) {
        this.mAssessmentCategory = mAssessmentCategory;
    }

    public void setDefaultDescription(AssessmentFormItemDescription mDefaultDescription) {
        this.mDefaultDescription = mDefaultDescription;
    }

    public void setDescriptions(Collection<AssessmentFormItemDescription> mDescriptions) {
        this.mDescriptions = mDescriptions;
    }

    public void setFormID(String formID) {
        this.formID = formID;
    }

    public void setInputSource(InputSource mInputSource) {
        this.mInputSource = mInputSource;
    }

    public void setInputStyle(AssessmentFormItemInputStyle mInputStyle) {
        this.mInputStyle = mInputStyle;
    }

    public void setItemId(String mItemId) {
        this.mItemId = mItemId;
    }

    public void setItemName(String mItemName) {
        this.mItemName = mItemName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public void setMasterQuestion(boolean masterQuestion) {
        isMasterQuestion = masterQuestion;
    }

    public void setMaxEventScore(String maxEventScore) {
        this.maxEventScore = maxEventScore;
    }

    public void setPositiveOptionId(String positiveOptionId) {
        this.positiveOptionId = positiveOptionId;
    }

    public void setPreAssignedScore(int preAssignedScore) {
        this.preAssignedScore = preAssignedScore;
    }

    public void setScored(int scored) {
        this.scored = scored;
    }

    public void setScoringValue(int scoringValue) {
        this.scoringValue = scoringValue;
    }

    public void setTextbox(String textbox) {
        this.textbox = textbox;
    }

    public void setUndoforcustom(ArrayList<Integer> undoforcustom) {
        this.undoforcustom = undoforcustom;
    }

    //helper function used in comparation check

    @Override
    public int hashCode()
    {
        // Uses only the generated id, as equals does.
        return mId;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean result = false;
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a plain item; null gives false.
        if (object == null || object.getClass() != this.getClass()) {
            result = false;
        } else {
            AssessmentFormItem Obj = (AssessmentFormItem)object;
            // Only generated ids are compared, so any two unsaved items (both id 0) are equal, and
            // a HashSet keeps just one of them.
            if (Obj.getId() == this.mId) {
                result = true;
            }
        }
        return result;
    }

}
