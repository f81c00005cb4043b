/*
 * Adds nothing to NamedInfo; the separate type lets SqliteAreaDao and JsonParser build area
 * entries.
 */
package com.gartetor.school.document;

import com.gartetor.document.NamedInfo;

/**
 * An area of the portal, grouping schools.
 */
public class AreaInfo extends NamedInfo {

	private static final long serialVersionUID = 1L;
}
