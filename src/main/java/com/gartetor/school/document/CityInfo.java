/*
 * Adds nothing to NamedInfo; the separate type lets SqliteCitysDao and JsonParser build city
 * entries.
 */
package com.gartetor.school.document;

import com.gartetor.document.NamedInfo;

/**
 * A city of the portal.
 */
public class CityInfo extends NamedInfo {

	private static final long serialVersionUID = 1L;
}
