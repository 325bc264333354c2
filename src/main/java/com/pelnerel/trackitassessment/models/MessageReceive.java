package com.pelnerel.trackitassessment.models;

/**
 * Plain holder, neither Serializable nor an ORMLite table. Its field names differ from those in
 * Message, for example SENDERPNO against SENDER_PNO and STATUS against STATUS_MESSAGE. Nothing in
 * this class maps one to the other, and every value, the date included, is a string.
 */
public class MessageReceive {

	String SENDERPNO;
	String MESSAGEID;
	String SENDERID;
	String RECEIVEDDATE;
	String MESSAGETEXT;
	String SENDERNAME;
	String STATUS;
	/**
	 * @return the sENDERPNO
	 */
	public String getSENDERPNO() {
		return SENDERPNO;
	}
	/**
	 * @return the mESSAGEID
	 */
	public String getMESSAGEID() {
		return MESSAGEID;
	}
	/**
	 * @return the sENDERID
	 */
	public String getSENDERID() {
		return SENDERID;
	}
	/**
	 * @return the rECEIVEDDATE
	 */
	public String getRECEIVEDDATE() {
		return RECEIVEDDATE;
	}
	/**
	 * @return the mESSAGETEXT
	 */
	public String getMESSAGETEXT() {
		return MESSAGETEXT;
	}
	/**
	 * @return the sENDERNAME
	 */
	public String getSENDERNAME() {
		return SENDERNAME;
	}
	/**
	 * @return the sTATUS
	 */
	public String getSTATUS() {
		return STATUS;
	}
	/**
	 * @param sENDERPNO the sENDERPNO to set
	 */
	public void setSENDERPNO(String sENDERPNO) {
		SENDERPNO = sENDERPNO;
	}
	/**
	 * @param mESSAGEID the mESSAGEID to set
	 */
	public void setMESSAGEID(String mESSAGEID) {
		MESSAGEID = mESSAGEID;
	}
	/**
	 * @param sENDERID the sENDERID to set
	 */
	public void setSENDERID(String sENDERID) {
		SENDERID = sENDERID;
	}
	/**
	 * @param rECEIVEDDATE the rECEIVEDDATE to set
	 */
	public void setRECEIVEDDATE(String rECEIVEDDATE) {
		RECEIVEDDATE = rECEIVEDDATE;
	}
	/**
	 * @param mESSAGETEXT the mESSAGETEXT to set
	 */
	public void setMESSAGETEXT(String mESSAGETEXT) {
		MESSAGETEXT = mESSAGETEXT;
	}
	/**
	 * @param sENDERNAME the sENDERNAME to set
	 */
	public void setSENDERNAME(String sENDERNAME) {
		SENDERNAME = sENDERNAME;
	}
	/**
	 * @param sTATUS the sTATUS to set
	 */
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

}
