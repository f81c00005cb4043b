/*
 * Search result that writes itself to a Parcel and is rebuilt from one through CREATOR, both in a
 * single fixed field order. JsonParser.getJourForeignDetailUrl can overwrite its descriptive
 * fields from a detail answer, but leaves dxid, content, publisher, isbn and the address fields to
 * whoever built it. The detail answer's "abstracts" text lands in introduce, not in content.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One result of a scholarship search (a journal article or a book): its fields and the addresses
 * of its detail, reading and first delivery.
 */
public class SearchResultInfo implements Parcelable {

	/**
	 * Never set by the detail parser, so it must come from whoever creates the result.
	 */
	private String dxid;
	private String title;
	private String author;
	private String kname;
	private String year;
	private String qiHao;
	private String pages;
	private String pagenum;
	private String keyword;
	private String from;
	private String introduce;
	private String content;
	private String coverUrl;
	private String publisher;
	private String isbn;
	private String url;
	/**
	 * Separate from hasFirst. One is the address of a first delivery, the other only says whether
	 * one is offered.
	 */
	private String firsturl;
	private String readerUrl;
	private String detailUrl;
	/**
	 * Filled from the detail answer's "hasFirst" key when fillInfo is set. optBoolean makes a
	 * missing key false.
	 */
	private boolean hasFirst;

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getQiHao() {
		return qiHao;
	}

	public void setQiHao(String qiHao) {
		this.qiHao = qiHao;
	}

	public String getPages() {
		return pages;
	}

	public void setPages(String pages) {
		this.pages = pages;
	}

	public String getPagenum() {
		return pagenum;
	}

	public void setPagenum(String pagenum) {
		this.pagenum = pagenum;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFirsturl() {
		return firsturl;
	}

	public void setFirsturl(String firsturl) {
		this.firsturl = firsturl;
	}

	public String getReaderUrl() {
		return readerUrl;
	}

	public void setReaderUrl(String readerUrl) {
		this.readerUrl = readerUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public boolean isHasFirst() {
		return hasFirst;
	}

	public void setHasFirst(boolean hasFirst) {
		this.hasFirst = hasFirst;
	}

	/**
	 * 0 declares that the parcel holds no file descriptors, since only strings and one int are
	 * written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dxid);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(kname);
		dest.writeString(year);
		dest.writeString(qiHao);
		dest.writeString(pages);
		dest.writeString(pagenum);
		dest.writeString(keyword);
		dest.writeString(from);
		dest.writeString(introduce);
		dest.writeString(content);
		dest.writeString(coverUrl);
		dest.writeString(publisher);
		dest.writeString(isbn);
		dest.writeString(url);
		dest.writeString(firsturl);
		dest.writeString(readerUrl);
		dest.writeString(detailUrl);
		// The flag travels as an int, 1 for true and 0 for false, and is read back as readInt() ==
		// 1.
		dest.writeInt(hasFirst ? 1 : 0);
	}

	/**
	 * Android's unparcelling looks up a public static field with exactly this name. Renaming it
	 * breaks rebuilding the object from an Intent extra or Bundle.
	 */
	public static final Parcelable.Creator<SearchResultInfo> CREATOR = new Parcelable.Creator<SearchResultInfo>() {
		@Override
		public SearchResultInfo createFromParcel(Parcel source) {
			// The fields are assigned directly because the class has no constructor that takes
			// values. readString returns null where a null was written, so null fields survive the
			// round trip.
			SearchResultInfo info = new SearchResultInfo();
			info.dxid = source.readString();
			info.title = source.readString();
			info.author = source.readString();
			info.kname = source.readString();
			info.year = source.readString();
			info.qiHao = source.readString();
			info.pages = source.readString();
			info.pagenum = source.readString();
			info.keyword = source.readString();
			info.from = source.readString();
			info.introduce = source.readString();
			info.content = source.readString();
			info.coverUrl = source.readString();
			info.publisher = source.readString();
			info.isbn = source.readString();
			info.url = source.readString();
			info.firsturl = source.readString();
			info.readerUrl = source.readString();
			info.detailUrl = source.readString();
			// Only an exact 1 maps to true; any other int gives false.
			info.hasFirst = source.readInt() == 1;
			return info;
		}

		@Override
		public SearchResultInfo[] newArray(int size) {
			// Used when unparcelling arrays. It returns an array of empty slots that the framework
			// fills.
			return new SearchResultInfo[size];
		}
	};
}
