/*
 * Plain string holder for one event row. Numeric-looking strings such as the score stay strings
 * here, and the writer decides whether to quote them. sessionId and remarks have setters but no
 * getters, and writeEventSessions does not read them; each row's session is written as the
 * $SessionID token instead.
 */
package com.pelnerel.downloadforms;

/**
 * One assessment event row as AssessQueryWriter.writeEventSessions writes it.
 */
public class AssessEventRecord {
	/**
	 * All fields are package-private strings that start as null. Only formItemId must be set
	 * before writing, because the writer calls replace on it directly.
	 */
	String mandatory, mAssessmentFormItem, sessionId, remarks;
	String mTime, eventType, mIgnored, mScore, formItemId;
	
// returns the event type
public String getEventType() {return eventType;}
public String getMandatory() {
	return mandatory;
}
public String getmAssessmentFormItem() {
	return mAssessmentFormItem;
}
public String getmIgnored() {
	return mIgnored;
}
public String getFormItemId() {
	return formItemId;
}
public String getmScore() {
	return mScore;
}
public String getmTime() {
	return mTime;
}
public void setEventType(String string) {
	this.eventType=string;	
}public void setMandatory(String mandatory) {
	this.mandatory = mandatory;
}
public void setSessionId(String sessionId) {
	this.sessionId = sessionId;
}
public void setmAssessmentFormItem(String string) {
	this.mAssessmentFormItem=string;	
}
public void setmIgnored(String mIgnored) {
	this.mIgnored = mIgnored;
}
public void setFormItemId(String formItemId) {
	this.formItemId = formItemId;
}
public void setmScore(String mScore) {
	this.mScore = mScore;
}
public void setmTime(String string) {
	this.mTime=string;
	
}
public void setRemarks(String remarks) {
	this.remarks = remarks;
}
}
