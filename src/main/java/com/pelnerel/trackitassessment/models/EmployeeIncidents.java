/*
 * Holds one incident record's classification, code and date as plain strings with getter/setter
 * pairs. No field is parsed or checked, so the date keeps whatever format the caller supplies.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

public class EmployeeIncidents implements Serializable{

    private static final long serialVersionUID = 1L;
    private String incidentClassification;
    private String incidentCode;
    private String incidentDate;

    public String getIncidentClassification() {
        return incidentClassification;
    }

    public void setIncidentClassification(String incidentClassification) {
        this.incidentClassification = incidentClassification;
    }

    public String getIncidentCode() {
        return incidentCode;
    }

    public void setIncidentCode(String incidentCode) {
        this.incidentCode = incidentCode;
    }

    public String getIncidentDate() {
        return incidentDate;
    }

    public void setIncidentDate(String incidentDate) {
        this.incidentDate = incidentDate;
    }
}
