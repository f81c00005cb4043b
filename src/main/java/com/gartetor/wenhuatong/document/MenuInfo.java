/*
 * Extends NamedInfo with only the menu's order number, norder, stored as given; nothing here sorts
 * by it.
 */
package com.gartetor.wenhuatong.document;

import com.gartetor.document.NamedInfo;

/**
 * A menu (news channel) of the culture server, with its place in the menu order.
 */
public class MenuInfo extends NamedInfo {

	private static final long serialVersionUID = 1L;

	private int norder;

	public void setNorder(int norder) {
		this.norder = norder;
	}
}
