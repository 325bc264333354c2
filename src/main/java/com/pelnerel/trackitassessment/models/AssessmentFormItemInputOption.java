/*
 * One selectable answer option of an input style, stored by ORMLite with id, name, value, scoring
 * value, legend, icon bytes and grade ids. Its foreign link to the style is how options gather
 * into the style's mInputOptions collection. equals and hashCode use the same two fields, option
 * id and option value, so they agree. Neither the generated row id nor the owning style counts.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class AssessmentFormItemInputOption implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(foreign = true)
    private AssessmentFormItemInputStyle mAssessmentFormItemInputStyle;

    @DatabaseField(generatedId = true)
    private int mId ;

    /**
     * Stored as a byte-array column; the getter and setter pass the same array reference in and
     * out.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] mOptionIcon;

    @DatabaseField
    private String mOptionId;

    /**
     * Held as text here, while the item model keeps its scoringValue as an int.
     */
    @DatabaseField
    private String scoringValue;


    @DatabaseField
    private String mOptionLegend;

    @DatabaseField
    private String mOptionName = null;

    @DatabaseField
    private String mOptionValue = null;

    /**
     * Kept as one text value, exactly as passed in the constructor's Ids argument.
     */
    @DatabaseField
    private String gradeIds;


    public AssessmentFormItemInputOption()
    {

    }

    /**
     * Every option field except the generated id is set from the arguments.
     */
    public AssessmentFormItemInputOption(String optionId, String optionName , String optionValue, String scoringValue ,String optionLegend, byte[] optionIcon ,AssessmentFormItemInputStyle assessmentFormItemInputStyle, String Ids)
    {
        this.mOptionId = optionId;
        this.mOptionName = optionName;
        this.mOptionValue = optionValue;
        this.scoringValue= scoringValue;
        this.mOptionIcon = optionIcon;
        this.mOptionLegend = optionLegend;
        this.mAssessmentFormItemInputStyle = assessmentFormItemInputStyle;
        this.gradeIds= Ids;
    }

    @Override
    public boolean equals(Object object)
    {
        boolean result = false;
        if (object instanceof AssessmentFormItemInputOption) {
            AssessmentFormItemInputOption categoryObj = (AssessmentFormItemInputOption)object;
            // The other option's id and value must be non-null, or a NullPointerException is
            // thrown. If this option's id or value is null, equals(null) returns false. Options
            // "1"/"Yes" in two different styles are equal.
            if (categoryObj.getOptionId().equals(this.mOptionId) &&
                    categoryObj.getOptionValue().equals(this.mOptionValue) ) {
                result = true;
            }
        }
        return result;
    }

    public AssessmentFormItemInputStyle getAssessmentFormItemInputStyle() {
        return mAssessmentFormItemInputStyle;
    }

    public String getGradeIds() {
        return gradeIds;
    }

    public int getId() {
        return mId;
    }

    public byte[] getOptionIcon() {
        return mOptionIcon;
    }

    public String getOptionId() {
        return mOptionId;
    }

    public String getOptionLegend() {
        return mOptionLegend;
    }

    public String getOptionName() {
        return mOptionName;
    }

    public String getOptionValue() {
        return mOptionValue;
    }

    public String getScoringValue() {
        return scoringValue;
    }

    //setters

    public void setAssessmentFormItemInputStyle(AssessmentFormItemInputStyle mAssessmentFormItemInputStyle) {
        this.mAssessmentFormItemInputStyle = mAssessmentFormItemInputStyle;
    }

    public void setGradeIds(String gradeIds) {
        this.gradeIds = gradeIds;
    }

    public void setOptionIcon(byte[] optionIcon) {
        this.mOptionIcon = optionIcon;
    }

    public void setOptionId(String optionId) {
        this.mOptionId = optionId;
    }

    public void setOptionLegend(String optionLegend) {
        this.mOptionLegend = optionLegend;
    }

    public void setOptionName(String optionName) {
        this.mOptionName = optionName;
    }

    public void setOptionValue(String optionValue) {
        this.mOptionValue = optionValue;
    }

    public void setScoringValue(String scoringValue) {
        this.scoringValue = scoringValue;
    }

    //helper function used in comparation check

    @Override
    public int hashCode()
    {
        // Null-safe: with both fields null the result is 0. Otherwise it is 31 times the id's hash
        // plus the value's hash.
        int result = mOptionId != null ? mOptionId.hashCode() : 0;
        return 31 * result + (mOptionValue != null ? mOptionValue.hashCode() : 0);
    }


}
