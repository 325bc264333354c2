/*
 * Maps a course to an ORMLite table with explicit column names. It holds a generated internal id,
 * the course's own string id and name, and whether the course is scheduled.
 */
package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Class for holding courses.
 *
 */
@DatabaseTable
public class Courses implements Serializable {
    /**
     * Generated on insert and kept separate from courseId; this class has no getter or setter for
     * it.
     */
    @DatabaseField(generatedId = true)
    private int mId;
    @DatabaseField(columnName = "Course_ID")
    private String courseId;
    @DatabaseField(columnName = "Course_Name")
    private String courseName;
    @DatabaseField(columnName = "IsScheduled")
    private boolean scheduled;

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }
}
