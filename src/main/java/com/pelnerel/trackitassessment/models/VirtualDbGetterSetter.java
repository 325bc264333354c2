/*
 * Serializable holder for one assessment form item: its name, mandatory text, category, item id,
 * selection, click count and a link to its AssessmentFormItem. The fields are package-private and
 * have no validation, so the setters and same-package code can write any value, including null
 * strings.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

public class VirtualDbGetterSetter implements Serializable{
	
	
	String  mitemname,mandatory,category;
	int mitemid,selection;
	/**
	 * clickcount starts at 0. The other ints also default to 0, and the strings and item reference
	 * start as null.
	 */
	int clickcount=0;
	
	AssessmentFormItem assessmentformitem;
	
	
	/**
	 * Equality is object identity, so a second instance with the same field values is not equal,
	 * and hash-based collections keep both.
	 */
	public boolean equals(Object o) 
	{ 
			return super.equals(o);
	
	}

	
	public int hashCode(){
	     
		return super.hashCode();
	}
	
	
	
	
	public AssessmentFormItem getAssessmentformitem() {
		return assessmentformitem;
	}

	public String getCategory() {
		return category;
	}
	public int getClickcount() {
		return clickcount;
	}
	
	
	public String getMandatory() {
		return mandatory;
	}
	public int getMitemid() {
		return mitemid;
	}
	public String getMitemname() {
		return mitemname;
	}
	public int getSelection() {
		return selection;
	}
	public void setAssessmentformitem(AssessmentFormItem assessmentformitem) {
		this.assessmentformitem = assessmentformitem;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setClickcount(int clickcount) {
		this.clickcount = clickcount;
	}

	public void setMandatory(String mandatory) {
		this.mandatory = mandatory;
	}

	public void setMitemid(int mitemid) {
		this.mitemid = mitemid;
	}

	public void setMitemname(String mitemname) {
		this.mitemname = mitemname;
	}

	public void setSelection(int selection) {
		this.selection = selection;
	}
	


}
