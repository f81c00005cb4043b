/*
 * Serializable id-and-name pair. SchoolAdapter shows lists of these and draws rows that are also
 * AreaInfo as areas.
 */
package com.gartetor.document;

import com.gartetor.util.StringUtil;

import java.io.Serializable;

/**
 * An entry with an id and a name, passed between screens as an extra.
 */
public class NamedInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** True when the entry has an id and a name to be kept. */
	public boolean ensure() {
		// Both parts must pass. An id of 0 or below fails, as does a name that StringUtil.isEmpty
		// rejects; for example, id 5 with name null gives false.
		return id > 0 && !StringUtil.isEmpty(name);
	}
}
