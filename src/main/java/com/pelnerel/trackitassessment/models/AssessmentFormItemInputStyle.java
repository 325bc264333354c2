/*
 * Describes how an item's answer is entered: a style type, argument and legend texts, a default
 * option and a collection of options. A static unmodifiable map pairs each StyleType with its text
 * name. getStyleTypeFromString reverses that map by scanning its entries. equals is not
 * overridden, so styles compare by object identity.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable
public class AssessmentFormItemInputStyle implements Serializable {
    private static final long serialVersionUID = 1L;

    //region ENUM
    public enum StyleType {
        /**
         * Every constant needs an entry in StyleTypeMap below, or getStyleTypeFromString can never
         * return it.
         */
        ONE_CHOICE,TWO_CHOICE,MULTI_CHOICE,MULTI_SELECT, INTEGER, IMAGE, ENROll_TYPE
    }
    //endregion
    public static final Map<StyleType , String> StyleTypeMap ;

    static
    {
        Map<StyleType , String> map = new HashMap<>();
        map.put(StyleType.ONE_CHOICE,"OneChoice");
        map.put(StyleType.TWO_CHOICE,"TwoChoice");
        map.put(StyleType.MULTI_CHOICE,"MultiChoice");
        map.put(StyleType.MULTI_SELECT,"MultiSelect");
        map.put(StyleType.INTEGER,"Integer");
        map.put(StyleType.IMAGE,"Image");
        map.put(StyleType.ENROll_TYPE,"EnrollType");
        // Wrapping the map makes any later put throw UnsupportedOperationException, so the table
        // is fixed after class loading.
        StyleTypeMap = Collections.unmodifiableMap(map);
    }



    /**
     * Scans all entries for an exact, case-sensitive match. For example, "MultiSelect" gives
     * MULTI_SELECT, while "multiselect", an unknown name or null gives null.
     */
    public static StyleType getStyleTypeFromString(String styleType)
    {
        for (Map.Entry<StyleType,String> entry : StyleTypeMap.entrySet())
        {
            if (entry.getValue().equals(styleType))
            {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Auto-refreshed with the style. The option's own link back to its style is not
     * auto-refreshed, so loading stops there instead of cycling.
     */
    @DatabaseField(foreign = true , foreignAutoRefresh = true)
    private AssessmentFormItemInputOption mDefaultOption;

    @DatabaseField(generatedId = true)
    private int mId ;

    /**
     * ORMLite fills this from the option rows whose foreign column points at this style; the
     * ArrayList only holds options for styles built in memory.
     */
    @ForeignCollectionField
    private Collection<AssessmentFormItemInputOption> mInputOptions = new ArrayList<>();

    @DatabaseField
    private String mStyleArguments;

    @DatabaseField
    private String mStyleId;

    @DatabaseField
    private String mStyleLegend;

    @DatabaseField
    private StyleType mStyleType;

    public AssessmentFormItemInputStyle()
    {


    }

    /**
     * Calls the empty no-arg constructor first; the default option stays null until
     * setDefaultOption is called.
     */
    public AssessmentFormItemInputStyle(String styleId, StyleType styleType, String styleArguments, String styleLegend)
    {
        this() ;
        this.mStyleId = styleId;
        this.mStyleType = styleType;
        this.mStyleArguments = styleArguments;
        this.mStyleLegend = styleLegend;
    }

    public AssessmentFormItemInputOption getDefaultOption() {
        return mDefaultOption;
    }

    public int getId()
    {
        return mId;
    }

    public Collection<AssessmentFormItemInputOption> getInputOptions() {
        return mInputOptions;
    }

    public String getStyleArguments() {
        return mStyleArguments;
    }

    public String getStyleId() {
        return mStyleId;
    }

    public String getStyleLegend() {
        return mStyleLegend;
    }

    public StyleType getStyleType() {
        return mStyleType;
    }


    //setters

    public void setDefaultOption(AssessmentFormItemInputOption mDefaultOption) {
        this.mDefaultOption = mDefaultOption;
    }

    public void setInputOptions(Collection<AssessmentFormItemInputOption> mInputOptions) {
        this.mInputOptions = mInputOptions;
    }

    public void setStyleArguments(String mStyleArguments) {
        this.mStyleArguments = mStyleArguments;
    }

    public void setStyleId(String mStyleId) {
        this.mStyleId = mStyleId;
    }

    public void setStyleLegend(String mStyleLegend) {
        this.mStyleLegend = mStyleLegend;
    }

    public void setStyleType(StyleType mStyleType) {
        this.mStyleType = mStyleType;
    }
}
