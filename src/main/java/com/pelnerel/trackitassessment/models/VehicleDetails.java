package com.pelnerel.trackitassessment.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class VehicleDetails implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * These constants hold Java field names. The columns below are named by the literal strings,
	 * such as "VEHICLE_ID_FIELD_NAME", not by these values.
	 */
	public static final String VEHICLE_DIVISION_FIELD_NAME = "sVehicleDivision";
	
	public static final String VEHICLE_ID_FIELD_NAME = "mId";
	
	public static final String VEHICLE_NAME_FIELD_NAME = "sVehicleName";
	
	public static final String VEHICLE_TYPE_FIELD_NAME = "sVehicleType";
	
	public static final String VEHICLE_UNIQUE_ID_FIELD_NAME = "sUniqueId";
	
	@DatabaseField(generatedId = true, columnName = "VEHICLE_ID_FIELD_NAME")
	private int mId;
	
	@DatabaseField(columnName = "VEHICLE_UNIQUE_ID_FIELD_NAME")
	private String sUniqueId;
	
	@DatabaseField(columnName = "VEHICLE_DIVISION_FIELD_NAME")
	private String sVehicleDivision;
	
	@DatabaseField(columnName = "VEHICLE_NAME_FIELD_NAME")
	private String sVehicleName;
	
	@DatabaseField(columnName = "VEHICLE_TYPE_FIELD_NAME")
	private String sVehicleType;
	
	/**
	 * ORMLite needs this no-argument constructor to build instances from rows.
	 */
	public VehicleDetails(){}
	
	/**
	 * @return the mId
	 */
	public int getmId() {
		return mId;
	}
	
	/**
	 * @return the sUniqueId
	 */
	public String getsUniqueId() {
		return sUniqueId;
	}
	
	/**
	 * @return the sVehicleDivision
	 */
	public String getsVehicleDivision() {
		return sVehicleDivision;
	}

	/**
	 * @return the sVehicleName
	 */
	public String getsVehicleName() {
		return sVehicleName;
	}
	
	/**
	 * @return the sVehicleType
	 */
	public String getsVehicleType() {
		return sVehicleType;
	}
	
	/**
	 * @param mId the mId to set
	 */
	public void setmId(int mId) {
		this.mId = mId;
	}
	
	/**
	 * @param sUniqueId the sUniqueId to set
	 */
	public void setsUniqueId(String sUniqueId) {
		this.sUniqueId = sUniqueId;
	}
	
	/**
	 * @param sVehicleDivision the sVehicleDivision to set
	 */
	public void setsVehicleDivision(String sVehicleDivision) {
		this.sVehicleDivision = sVehicleDivision;
	}
	
	/**
	 * @param sVehicleName the sVehicleName to set
	 */
	public void setsVehicleName(String sVehicleName) {
		this.sVehicleName = sVehicleName;
	}
	
	/**
	 * @param sVehicleType the sVehicleType to set
	 */
	public void setsVehicleType(String sVehicleType) {
		this.sVehicleType = sVehicleType;
	}

	public String toString()
	{
		// sVehicleName may be null here. The "Select vehicle" entry shows its name alone;
		// other vehicles show as "name,type", e.g. "Van 3,Box".
		if("Select vehicle".equals(sVehicleName))
			return sVehicleName;
		else
			return sVehicleName+","+sVehicleType;
	}
	
	/**
	 * Only the unique id is set; the name and type stay null until given.
	 */
	public VehicleDetails(String sUniqueId){
		super();
		this.sUniqueId = sUniqueId;
	}
}
