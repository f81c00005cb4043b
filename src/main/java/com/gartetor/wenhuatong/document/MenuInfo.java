package com.gartetor.wenhuatong.document;

/**
 * A menu (news channel) of the culture server, with its place in the menu order.
 */
public class MenuInfo {

	private int id;
	private String name;
	private int norder;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNorder(int norder) {
		this.norder = norder;
	}
}
