/*
 * Serializable record of a start and end date held as strings, a permanent flag and a day count.
 * It has getters only, so nothing in this class changes the values.
 */
package com.pelnerel.trackitassessment.EventLogger.model;

import java.io.Serializable;

public class DateCounter implements Serializable {
    String startDate;
    String endDate;
    boolean permanent;
    int noOfDays;

    public String getEndDate() {
        return endDate;
    }

    public int getNoOfDays() {
        return noOfDays;
    }

    public String getStartDate() {
        return startDate;
    }

    public boolean isPermanent() {
        return permanent;
    }


    @Override
    public String toString() {
        // Lists all four fields, with null dates printed as null, e.g. DateCounter{startDate='a',
        // endDate='b', permanent=false, noOfDays=3}.
        return "DateCounter{" +
                "startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", permanent=" + permanent +
                ", noOfDays=" + noOfDays +
                '}';
    }
}
