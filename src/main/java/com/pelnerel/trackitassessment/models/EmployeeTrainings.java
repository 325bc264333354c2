/*
 * Holds one training entry as two strings, the course and a date, with getter/setter pairs. The
 * date is neither parsed nor checked.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

public class EmployeeTrainings implements Serializable{

    private static final long serialVersionUID = 1L;
    private String TrainingCourse ;

    public String getTrainingCourse() {
        return TrainingCourse;
    }

    public void setTrainingCourse(String trainingCourse) {
        TrainingCourse = trainingCourse;
    }

    public String getTrainingDate() {
        return TrainingDate;
    }

    public void setTrainingDate(String trainingDate) {
        TrainingDate = trainingDate;
    }

    private String TrainingDate ;
}
