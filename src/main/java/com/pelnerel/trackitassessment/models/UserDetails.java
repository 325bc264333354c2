package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Persisted by ORMLite. Each column is named by the quoted string in its annotation, so renaming a
 * Java field leaves the column name unchanged.
 */
@DatabaseTable
public class UserDetails implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The database assigns this id on insert, so a value set before creation is not what gets
	 * stored.
	 */
	@DatabaseField(generatedId = true, columnName = "USER_ID_FIELD_NAME")
	private int mId;

	@DatabaseField(columnName = "USER_UNIQUE_ID_FIELD_NAME")
	private String mUniqueId;
	
	@DatabaseField(columnName = "USER_PNO")
	private String mPNo;

	@DatabaseField(columnName = "USER_FIRSTNAME_NAME_FIELD_NAME")
	private String mFirstname;

	@DatabaseField(columnName = "USER_SECONDNAME_NAME_FIELD_NAME", canBeNull = true)
	private String mMiddlename;

	@DatabaseField(columnName = "USER_LASTNAME_NAME_FIELD_NAME")
	private String mLastname;

	@DatabaseField(columnName = "USER_SECONDARY_ID")
	private String mSecondaryID;
	
	@DatabaseField
	private boolean isManager;
	/** Determines if email priv is available for the user or not */
	@DatabaseField
	private boolean haveEmailPriv;

	/** Set by other classes to mark the user as checked; not persisted */
	private boolean isChecked;

	/**
	 * ORMLite needs this no-argument constructor to build instances when it reads rows.
	 */
	public UserDetails(){}
	
	/**
	 * @return the mSecondaryID
	 */
	public String getSecondaryID() {
		return mSecondaryID;
	}

	/**
	 * @return the mFirstname
	 */
	public String getmFirstname() {
		return mFirstname;
	}

	/**
	 * @return the mId
	 */
	public int getmId() {
		return mId;
	}

	/**
	 * @return the mLastname
	 */
	public String getmLastname() {
		return mLastname;
	}

	/**
	 * @return the mMiddlename
	 */
	public String getmMiddlename() {
		return mMiddlename;
	}

	/**
	 * @return the mPNo
	 */
	public String getmPId() {
		return mPNo;
	}

	/**
	 * @return the mUniqueId
	 */
	public String getmUniqueId() {
		return mUniqueId;
	}

	/**
	 * @return the isChecked
	 */
	public boolean isChecked() {
		return isChecked;
	}
	
	/**
	 * @return the haveEmailPriv
	 */
	public boolean isHaveEmailPriv() {
		return haveEmailPriv;
	}
	
	/**
	 * @return the isManager
	 */
	public boolean isManager() {
		return isManager;
	}

	/**
	 * @param isChecked the isChecked to set
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	/**
	 * @param haveEmailPriv the haveEmailPriv to set
	 */
	public void setHaveEmailPriv(boolean haveEmailPriv) {
		this.haveEmailPriv = haveEmailPriv;
	}
	
	/**
	 * @param isManager the isManager to set
	 */
	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}

	/**
	 * @param mSecondaryID the mSecondaryID to set
	 */
	public void setSecondaryID(String mSecondaryID) {
		this.mSecondaryID = mSecondaryID;
	}

	/**
	 * @param mFirstname the mFirstname to set
	 */
	public void setmFirstname(String mFirstname) {
		this.mFirstname = mFirstname;
	}

	/**
	 * @param mId the mId to set
	 */
	public void setmId(int mId) {
		this.mId = mId;
	}

	/**
	 * @param mLastname the mLastname to set
	 */
	public void setmLastname(String mLastname) {
		this.mLastname = mLastname;
	}

	/**
	 * @param mMiddlename the mMiddlename to set
	 */
	public void setmMiddlename(String mMiddlename) {
		this.mMiddlename = mMiddlename;
	}

	/**
	 * @param mPNo the mPNo to set
	 */
	public void setmPId(String mPNo) {
		this.mPNo = mPNo;
	}

	/**
	 * @param mUniqueId the mUniqueId to set
	 */
	public void setmUniqueId(String mUniqueId) {
		this.mUniqueId = mUniqueId;
	}

	public String toString()
	{
		// A null part prints as "null". For example, a missing middle name gives "P1, Ann null
		// Lee".
		return mPNo+", "+mFirstname+" "+mMiddlename+" "+mLastname;
	}

	/**
	 * Sets every persisted field. isChecked keeps its default of false.
	 */
	public UserDetails(int mId, String mUniqueId, String mPNo,
			String mFirstname, String mMiddlename, String mLastname,
			String mSecondaryID, boolean isManager, boolean haveEmailPriv) {
		super();
		this.mId = mId;
		this.mUniqueId = mUniqueId;
		this.mPNo = mPNo;
		this.mFirstname = mFirstname;
		this.mMiddlename = mMiddlename;
		this.mLastname = mLastname;
		this.mSecondaryID = mSecondaryID;
		this.isManager=isManager;
		this.haveEmailPriv=haveEmailPriv;
	}

}
