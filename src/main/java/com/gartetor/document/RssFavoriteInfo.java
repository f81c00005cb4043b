/*
 * Plain holder whose fields map one to one onto the columns of ScholarshipManager's favorites
 * table. add2Favorite copies every field into a row; deleteFromFavorite reads only newsId.
 */
package com.gartetor.document;

/**
 * A favourite: the resource's id and what the favourites list shows of it.
 */
public class RssFavoriteInfo {

	/**
	 * The table's primary key. Adding a second favourite with a stored newsId replaces the earlier
	 * row instead of adding one, and deleting matches on this value alone.
	 */
	private String newsId;
	private String title;
	private String cover;
	private String abstracts;
	private String author;
	private String detailUrl;
	private String pubData;
	/**
	 * resourceType and insertTime go into integer columns; every other field goes into a text
	 * column.
	 */
	private int resourceType;
	/**
	 * Stored as given, since nothing in this class stamps it. Its unit is whatever the caller
	 * chooses.
	 */
	private long insertTime;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public String getPubData() {
		return pubData;
	}

	public void setPubData(String pubData) {
		this.pubData = pubData;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}
}
