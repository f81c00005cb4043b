/*
 * Plain holder of one news item, filled by setters with no checks or logic. The fields are
 * protected rather than private, so subclasses and classes in this package can read and set them
 * directly. Fields left unset stay 0 or null.
 */
package com.gartetor.wenhuatong.document;

/**
 * A news item of the culture server: its unit, channel, title and cover pictures.
 */
public class PictureNewsInfo {

	protected int corpid;
	protected String chnlid;
	protected String chnlname;
	protected String articleid;
	protected String title;
	protected String adrcover;
	protected String iphcover;
	protected String cataname;
	protected int cateId;

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public void setChnlid(String chnlid) {
		this.chnlid = chnlid;
	}

	public void setChnlname(String chnlname) {
		this.chnlname = chnlname;
	}

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdrcover() {
		return adrcover;
	}

	public void setAdrcover(String adrcover) {
		this.adrcover = adrcover;
	}

	public void setIphcover(String iphcover) {
		this.iphcover = iphcover;
	}

	public void setCataname(String cataname) {
		this.cataname = cataname;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
}
