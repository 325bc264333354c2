package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so Java derives one from the class shape.
 * Adding, removing or renaming a field changes it.
 */
public class MessageStatus implements Serializable {

	String msg_id;
	String msg_status;

	/**
	 * @return the msg_id
	 */
	public String getMsg_id() {
		return msg_id;
	}

	/**
	 * @return the msg_status
	 */
	public String getMsg_status() {
		return msg_status;
	}

	/**
	 * @param msg_id
	 *            the msg_id to set
	 */
	public void setMsg_id(String msg_id) {
		this.msg_id = msg_id;
	}

	/**
	 * @param msg_status
	 *            the msg_status to set
	 */
	public void setMsg_status(String msg_status) {
		this.msg_status = msg_status;
	}

}
