/*
 * Carries eleven catalogue fields through plain setters and getters and adds two outputs: a Parcel
 * form and a JSON string from toJson. In the Parcel form, the writer and the reader must list the
 * same fields in the same order.
 */
package com.gartetor.bookstore.document;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book of an OPDS catalogue: what the detail screen shows, its cover, the path it downloads
 * from and its ssnum and dxid numbers.
 */
public class BookInfo implements Parcelable {

	private String title;
	private String author;
	private String issued;
	private String isbn;
	private int pageNum;
	private String publisher;
	private String summary;
	private String bookCover;
	private String bookPath;
	private String ssnum;
	private String dxid;

	public BookInfo() {
	}

	/**
	 * Reads in the exact order writeToParcel writes: ten strings, with pageNum as an int in fifth
	 * place. A field added to only one side shifts every later value.
	 */
	private BookInfo(Parcel in) {
		title = in.readString();
		author = in.readString();
		issued = in.readString();
		isbn = in.readString();
		pageNum = in.readInt();
		publisher = in.readString();
		summary = in.readString();
		bookCover = in.readString();
		bookPath = in.readString();
		ssnum = in.readString();
		dxid = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(issued);
		dest.writeString(isbn);
		dest.writeInt(pageNum);
		dest.writeString(publisher);
		dest.writeString(summary);
		dest.writeString(bookCover);
		dest.writeString(bookPath);
		dest.writeString(ssnum);
		dest.writeString(dxid);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * Parcelable needs this public static CREATOR to rebuild a BookInfo from a Parcel. newArray
	 * returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {
		@Override
		public BookInfo createFromParcel(Parcel in) {
			return new BookInfo(in);
		}

		@Override
		public BookInfo[] newArray(int size) {
			return new BookInfo[size];
		}
	};

	/**
	 * The book as shared JSON. For WeChat the summary is left out, as the message size there is
	 * small.
	 */
	public String toJson(boolean isWeixin) {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value removes the key, so unset fields are left out of
			// the JSON, and pageNum goes out as a number.
			json.put("title", title).put("author", author)
					.put("publisher", publisher).put("issued", issued)
					.put("isbn", isbn).put("pageNum", pageNum)
					.put("bookCover", bookCover).put("bookPath", bookPath)
					.put("ssnum", ssnum).put("dxid", dxid);
			if (!isWeixin) {
				// For example, toJson(true) with title A and pageNum 3 holds "title":"A" and
				// "pageNum":3 but no summary key.
				json.put("summary", summary);
			}
		} catch (JSONException e) {
			// On a JSONException, the keys put so far are still returned as JSON.
			e.printStackTrace();
		}
		return json.toString();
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

	public String getIssued() {
		return issued;
	}

	public void setIssued(String issued) {
		this.issued = issued;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getBookCover() {
		return bookCover;
	}

	public void setBookCover(String bookCover) {
		this.bookCover = bookCover;
	}

	public String getBookPath() {
		return bookPath;
	}

	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}
}
