/*
 * Holds the recognised text fields of one card as plain strings, together with the rotation and
 * image paths. It is Serializable, so it can travel in an Intent extra. The ID-card scan fills
 * only id, name, sex, national, birthday and address, and leaves every other field null.
 */
package com.pelrofen.dlcardscansdk;

import java.io.Serializable;

/**
 * One recognized driving licence, handed back to the caller in the result intent.
 */
public class ResultData implements Serializable {
	/**
	 * Fixed serial version; the ID-card subclass declares its own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * For an ID card this holds the ID number.
	 */
	private String id;
	private String name;
	private String sex;
	/**
	 * For an ID card this holds the ethnicity item that the recogniser returns.
	 */
	private String national;
	private String birthday;
	private String address;
	/**
	 * The licence-only fields, from issuedate to validity, stay null on ID-card results.
	 */
	private String issuedate;
	private String drivetype;
	private String validfrom;
	private String validfor;
	private String validity;
	/**
	 * The recognition time as text. It has only a setter here, but it is still serialised with the
	 * object.
	 */
	private String recgtimeString;
	/**
	 * The rotation of the recognised image, in the recogniser's own unit; 0 until it is set.
	 */
	private int rotateAngle;
	/**
	 * Path of the full captured image, if one was saved.
	 */
	private String oriImagePath;
	/**
	 * Path of the image cropped to the card, if one was saved.
	 */
	private String trimImagePath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getNational() {
		return national;
	}

	public void setNational(String national) {
		this.national = national;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIssuedate() {
		return issuedate;
	}

	public void setIssuedate(String issuedate) {
		this.issuedate = issuedate;
	}

	public String getDrivetype() {
		return drivetype;
	}

	public void setDrivetype(String drivetype) {
		this.drivetype = drivetype;
	}

	public String getValidfrom() {
		return validfrom;
	}

	public void setValidfrom(String validfrom) {
		this.validfrom = validfrom;
	}

	public String getValidfor() {
		return validfor;
	}

	public void setValidfor(String validfor) {
		this.validfor = validfor;
	}

	public String getValidity() {
		return validity;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public void setRecgtimeString(String recgtimeString) {
		this.recgtimeString = recgtimeString;
	}

	public void setRotateAngle(int rotateAngle) {
		this.rotateAngle = rotateAngle;
	}

	public String getOriImagePath() {
		return oriImagePath;
	}

	public void setOriImagePath(String oriImagePath) {
		this.oriImagePath = oriImagePath;
	}

	public String getTrimImagePath() {
		return trimImagePath;
	}

	public void setTrimImagePath(String trimImagePath) {
		this.trimImagePath = trimImagePath;
	}
}
