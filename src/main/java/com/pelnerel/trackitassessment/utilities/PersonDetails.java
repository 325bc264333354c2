/*
 * Flat holder for values about a person and the records shown with them: name parts, attendance,
 * vehicle, training course, incident, Conditon period, assessment form and several ids. Every
 * field has a plain getter and setter with no checks, copying or derived values, so unset fields
 * read as null. Dates are kept as text.
 */
package com.pelnerel.trackitassessment.utilities;

public class PersonDetails {

    /**
     * The three name parts are stored apart from personName; setting them never updates
     * personName, nor the reverse.
     */
    private String first_name;
    private String middle_name;
    private String last_name;

    private String personName;
    private String Location;
    /**
     * Attendance fields; AttendanceEntryDate further down is a separate value from AttendanceDate.
     */
    private String AttendanceDate;

    private String AttendanceNote ;
    private String AttendanceStatus;

    /**
     * vehicleId and vehicleUNIQUEID are independent fields; neither is filled from the other.
     */
    private String vehicleId;

    private String vehicleUNIQUEID;
    private String vehicleType;
    private String vehicleDivision;
    private String vehicleName;

    /**
     * Training course name and date, stored as given.
     */
    private String courseName;
    private String courseDate;

    /**
     * The incident group: date, severity and type, each set on its own.
     */
    private String incidentDate;
    private String IncidentSeverity;
    private String IncidentType;
    /**
     * Standalone text fields; no other member reads or combines them.
     */
    private String Classification;
    private String Recommendations;
    private String AttendanceEntryDate;
    private String Comments;
    /**
     * A named Conditon with from and to dates held as strings, so no check keeps the from date
     * before the to date.
     */
    private String ConditonFromDate;
    private String ConditonToDate;
    private String ConditonName;

    /**
     * id, personId, secondaryID and pno are four separate identifiers; nothing here keeps them
     * consistent.
     */
    private String id;

    /**
     * Assessment form name, date and PdfLink, with markedEvents declared lower down in the class.
     */
    private String formName;
    private String formDate;
    private String PdfLink;

    /**
     * Boolean objects rather than primitives, so they start as null; unboxing an unset value, as
     * in if (getManager()), throws NullPointerException.
     */
    private Boolean isManager, haveEmailPriv;

    private String secondaryID;

    public String getVehicleId() {
        return vehicleId;
    }

    public String getVehicleUNIQUEID() {
        return vehicleUNIQUEID;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVehicleDivision() {
        return vehicleDivision;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseDate() {
        return courseDate;
    }


    public String getIncidentDate() {
        return incidentDate;
    }

    public String getIncidentSeverity() {
        return IncidentSeverity;
    }

    public String getIncidentType() {
        return IncidentType;
    }

    public String getClassification() {
        return Classification;
    }

    public String getRecommendations() {
        return Recommendations;
    }

    public String getAttendanceEntryDate() {
        return AttendanceEntryDate;
    }

    public String getComments() {
        return Comments;
    }

    public String getConditonFromDate() {
        return ConditonFromDate;
    }

    public String getConditonToDate() {
        return ConditonToDate;
    }

    public String getConditonName() {
        return ConditonName;
    }

    public String getAttendanceDate() {
        return AttendanceDate;
    }

    public String getAttendanceNote() {
        return AttendanceNote;
    }

    public String getAttendanceStatus() {
        return AttendanceStatus;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getPersonName() {
        return personName;
    }

    public String getLocation() {
        return Location;
    }

    public void setAttendanceDate(String attendanceDate) {
        AttendanceDate = attendanceDate;
    }

    public void setAttendanceNote(String attendanceNote) {
        AttendanceNote = attendanceNote;
    }

    public void setAttendanceStatus(String attendanceStatus) {
        AttendanceStatus = attendanceStatus;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setLocation(String location) {
        Location = location;
    }



    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setVehicleUNIQUEID(String vehicleUNIQUEID) {
        this.vehicleUNIQUEID = vehicleUNIQUEID;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setVehicleDivision(String vehicleDivision) {
        this.vehicleDivision = vehicleDivision;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseDate(String courseDate) {
        this.courseDate = courseDate;
    }

    public void setIncidentDate(String incidentDate) {
        this.incidentDate = incidentDate;
    }

    public void setIncidentSeverity(String incidentSeverity) {
        IncidentSeverity = incidentSeverity;
    }

    public void setIncidentType(String incidentType) {
        IncidentType = incidentType;
    }

    public void setClassification(String classification) {
        Classification = classification;
    }

    public void setRecommendations(String recommendations) {
        Recommendations = recommendations;
    }

    public void setAttendanceEntryDate(String attendanceEntryDate) {
        AttendanceEntryDate = attendanceEntryDate;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public void setConditonFromDate(String conditonFromDate) {
        ConditonFromDate = conditonFromDate;
    }

    public void setConditonToDate(String conditonToDate) {
        ConditonToDate = conditonToDate;
    }

    public void setConditonName(String conditonName) {
        ConditonName = conditonName;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFormDate() {
        return formDate;
    }

    public void setFormDate(String formDate) {
        this.formDate = formDate;
    }

    /**
     * Returns the stored Boolean as is, which is null when it was never set, so
     * Boolean.TRUE.equals(...) avoids unboxing.
     */
    public Boolean getHaveEmailPriv() {
        return haveEmailPriv;
    }

    public void setHaveEmailPriv(Boolean haveEmailPriv) {
        this.haveEmailPriv = haveEmailPriv;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Reads isManager; can return null when setManager was never called.
     */
    public Boolean getManager() {
        return isManager;
    }

    public void setManager(Boolean manager) {
        isManager = manager;
    }

    /**
     * pno is declared after its accessors, which Java allows; the same holds for personId and
     * markedEvents.
     */
    public String getPno() {
        return pno;
    }

    public void setPno(String pno) {
        this.pno = pno;
    }

    private String pno;

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonId() {
        return personId;
    }

    private String personId;
    public String getPdfLink() {
        return PdfLink;
    }

    /**
     * Stores the link string as given, without checking that it is a URL.
     */
    public void setPdfLink(String pdfLink) {
        PdfLink = pdfLink;
    }

    public String getMarkedEvents() {
        return markedEvents;
    }

    /**
     * Stores the marked-events text unchanged; no parsing into individual events happens here.
     */
    public void setMarkedEvents(String markedEvents) {
        this.markedEvents = markedEvents;
    }

    private String markedEvents;

    public String getSecondaryID() {
        return secondaryID;
    }

    /**
     * secondaryID is only stored and returned; no other member reads it.
     */
    public void setSecondaryID(String secondaryID) {
        this.secondaryID = secondaryID;
    }
}
