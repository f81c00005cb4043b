/*
 * Plain holder of a school's extra fields, filled by JsonParser from the portal answer and by
 * SqliteSchoolsDao from the database.
 */
package com.gartetor.school.document;

import com.gartetor.document.NamedInfo;

/**
 * A school with the full pinyin of its name, its initials and the area and city it lies in.
 */
public class SchoolInfo extends NamedInfo {

	private static final long serialVersionUID = 1L;

	private String pinyin;
	/**
	 * Only setSimPin fills it; JsonParser and SqliteSchoolsDao leave it null.
	 */
	private String simPin;
	/**
	 * 0 when the portal entry has no areaId, since JsonParser reads it with optInt.
	 */
	private int areaId;
	private int cityId;

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSimPin() {
		return simPin;
	}

	public void setSimPin(String simPin) {
		this.simPin = simPin;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
}
