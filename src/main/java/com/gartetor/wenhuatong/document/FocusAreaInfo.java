/*
 * Holds one area's id, name and selection flag as plain fields, with getters and setters and no
 * logic; isSelect stays 0 until it is set.
 */
package com.gartetor.wenhuatong.document;

/**
 * An area of the region; isSelect is 1 for the area the user follows, else 0.
 */
public class FocusAreaInfo {

	private String areaId;
	private String areaName;
	private int isSelect;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public int getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}
}
