/*
 * Extends NamedInfo with one extra field, a description set through its setter; the fixed
 * serialVersionUID is the version Java serialization checks.
 */
package com.gartetor.wenhuatong.document;

import com.gartetor.document.NamedInfo;

/**
 * A unit type (library, museum, ...) as the footer lists it.
 */
public class FooterCorpInfo extends NamedInfo {

	private static final long serialVersionUID = 1L;

	private String description;

	public void setDescription(String description) {
		this.description = description;
	}
}
