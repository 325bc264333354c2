/*
 * Holds the instructor and time range of one session for AssessQueryWriter.writeSessions. That
 * method reads only the four getters, so sessionId and sessionOrder, which have no getters, never
 * reach the output.
 */
package com.pelnerel.downloadforms;

public class AssessSessionRecord {

    private String instructorId;
    private String instructorName;
    private String startDate, finishDate, sessionId;
    /**
     * Boxed Integer that stays null until setSessionOrder is called. The setter takes an int, so
     * it can never set null.
     */
    private Integer sessionOrder;

    public String getFinishDate() {
        return finishDate;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public String getInstructorId() {
        return instructorId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }
    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }
    public void setInstructorId(String instructorId) {
        this.instructorId = instructorId;
    }
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public void setSessionOrder(int sessionOrder) {
        this.sessionOrder = sessionOrder;
    }
	}
