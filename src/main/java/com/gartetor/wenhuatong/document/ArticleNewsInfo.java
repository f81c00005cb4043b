/*
 * Data holder that extends PictureNewsInfo with an activity's fields. They are protected so that
 * ArticleDetailNewsInfo can parcel them directly.
 */
package com.gartetor.wenhuatong.document;

import java.util.HashMap;

/**
 * An article of the culture server: the news item with the time, place, host and speaker of its
 * activity, and the labels the server gives its fields.
 */
public class ArticleNewsInfo extends PictureNewsInfo {

	/** The keys of the fields a "fielddesc" may label, in the order their rows are shown. */
	public static final String[] fields = { "acttime", "actaddress", "actcorp", "actperson",
			"acttel", "description" };

	protected String pubdate;
	protected String acttime;
	protected String actaddress;
	protected String description;
	/**
	 * Written to the parcel as an int.
	 */
	protected int expire;
	protected String actperson;
	/** The label of each field by its key, or null when the server labels none. */
	protected HashMap<String, String> fieldDesc;

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public String getActtime() {
		return acttime;
	}

	public void setActtime(String acttime) {
		this.acttime = acttime;
	}

	public String getActaddress() {
		return actaddress;
	}

	public void setActaddress(String actaddress) {
		this.actaddress = actaddress;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExpire(int expire) {
		this.expire = expire;
	}

	public String getActperson() {
		return actperson;
	}

	public void setActperson(String actperson) {
		this.actperson = actperson;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<String, String> getFieldDesc() {
		return fieldDesc;
	}

	public void setFieldDesc(HashMap<String, String> fieldDesc) {
		this.fieldDesc = fieldDesc;
	}
}
