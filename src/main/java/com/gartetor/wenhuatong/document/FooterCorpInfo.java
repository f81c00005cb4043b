package com.gartetor.wenhuatong.document;

/**
 * A unit type (library, museum, ...) as the footer lists it.
 */
public class FooterCorpInfo {

	private int id;
	private String name;
	private String description;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
