package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table. The Java field names differ from the column names; for example, route_Name is
 * stored in "name". Renaming a field leaves the schema as it is, while changing a columnName
 * points the field at a different column.
 */
@DatabaseTable
public class Routes implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    /**
     * This field has no columnName, so its column takes the field name mId, and renaming the field
     * renames the column. The database assigns the value when the row is created.
     */
    @DatabaseField(generatedId = true)
    private int mId;
    @DatabaseField(columnName = "routeId")
    private String route_Id;
    @DatabaseField(columnName = "name")
    private String route_Name;
    @DatabaseField(columnName = "description")
    private String route_Description;
    @DatabaseField(columnName = "divisionId")
    private String route_DivisionId;
    @DatabaseField(columnName = "divisionName")
    private String route_DivisionName;

    /**
     * @return the route_Description
     */
    public String getRoute_Description() {
        return route_Description;
    }

    /**
     * @return the route_DivisionId
     */
    public String getRoute_DivisionId() {
        return route_DivisionId;
    }

    /**
     * @return the route_DivisionName
     */
    public String getRoute_DivisionName() {
        return route_DivisionName;
    }

    /**
     * @return the route_Id
     */
    public String getRoute_Id() {
        return route_Id;
    }

    /**
     * @return the route_Name
     */
    public String getRoute_Name() {
        return route_Name;
    }

    /**
     * @return the mId
     */
    public int getmId() {
        return mId;
    }

    /**
     * @param route_Description the route_Description to set
     */
    public void setRoute_Description(String route_Description) {
        this.route_Description = route_Description;
    }

    /**
     * @param route_DivisionId the route_DivisionId to set
     */
    public void setRoute_DivisionId(String route_DivisionId) {
        this.route_DivisionId = route_DivisionId;
    }

    /**
     * @param route_DivisionName the route_DivisionName to set
     */
    public void setRoute_DivisionName(String route_DivisionName) {
        this.route_DivisionName = route_DivisionName;
    }

    /**
     * @param route_Id the route_Id to set
     */
    public void setRoute_Id(String route_Id) {
        this.route_Id = route_Id;
    }

    /**
     * @param route_Name the route_Name to set
     */
    public void setRoute_Name(String route_Name) {
        this.route_Name = route_Name;
    }

    /**
     * @param mId the mId to set
     */
    public void setmId(int mId) {
        this.mId = mId;
    }
}
