/*
 * Extends the article with the fields a detail view needs and makes the whole object Parcelable.
 * The private constructor reads the fields in exactly the order writeToParcel writes them,
 * inherited ones included, so a new field must go at the same place in both. getFieldData maps the
 * keys of ArticleNewsInfo.fields to their values for the detail rows.
 */
package com.gartetor.wenhuatong.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.core.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The full article: its text, phone, location ("latitude,longitude") and host units.
 */
public class ArticleDetailNewsInfo extends ArticleNewsInfo implements Parcelable {

	private String acttel;
	private String article;
	private String actcoordinate;
	/**
	 * Created up front so that readTypedList and addCorpInfo always have a list to fill.
	 */
	private List<CorpInfo> corpInfos = new ArrayList<CorpInfo>();

	public ArticleDetailNewsInfo() {
	}

	/**
	 * The cast is unchecked because readSerializable returns a plain Serializable.
	 */
	@SuppressWarnings("unchecked")
	private ArticleDetailNewsInfo(Parcel in) {
		corpid = in.readInt();
		chnlid = in.readString();
		chnlname = in.readString();
		articleid = in.readString();
		title = in.readString();
		adrcover = in.readString();
		iphcover = in.readString();
		cataname = in.readString();
		cateId = in.readInt();
		pubdate = in.readString();
		acttime = in.readString();
		actaddress = in.readString();
		description = in.readString();
		expire = in.readInt();
		actperson = in.readString();
		// Reads the same object writeToParcel serialized, a null map included.
		fieldDesc = (HashMap<String, String>) in.readSerializable();
		acttel = in.readString();
		article = in.readString();
		actcoordinate = in.readString();
		// readTypedList rebuilds each host unit with CorpInfo.CREATOR and fills the list created
		// at the field.
		in.readTypedList(corpInfos, CorpInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(corpid);
		dest.writeString(chnlid);
		dest.writeString(chnlname);
		dest.writeString(articleid);
		dest.writeString(title);
		dest.writeString(adrcover);
		dest.writeString(iphcover);
		dest.writeString(cataname);
		dest.writeInt(cateId);
		dest.writeString(pubdate);
		dest.writeString(acttime);
		dest.writeString(actaddress);
		dest.writeString(description);
		dest.writeInt(expire);
		dest.writeString(actperson);
		// Serialized whole, so a LinkedHashMap keeps its order.
		dest.writeSerializable(fieldDesc);
		dest.writeString(acttel);
		dest.writeString(article);
		dest.writeString(actcoordinate);
		// CorpInfo must be Parcelable, matching the CREATOR used when reading.
		dest.writeTypedList(corpInfos);
	}

	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Android finds this creator by the field name CREATOR when it rebuilds the object from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<ArticleDetailNewsInfo> CREATOR = new Parcelable.Creator<ArticleDetailNewsInfo>() {

		@Override
		public ArticleDetailNewsInfo createFromParcel(Parcel source) {
			return new ArticleDetailNewsInfo(source);
		}

		@Override
		public ArticleDetailNewsInfo[] newArray(int size) {
			return new ArticleDetailNewsInfo[size];
		}
	};

	/**
	 * The data of the field with this key (one of {@link ArticleNewsInfo#fields}): the host units
	 * for "actcorp", else the text, or null when it is empty or the key is unknown.
	 */
	public Object getFieldData(String key) {
		String text;
		// A switch on strings throws on a null key.
		switch (key) {
		case "actcorp":
			// Returns the live list, so a caller's changes show up in this object.
			return corpInfos;
		case "acttime":
			text = acttime;
			break;
		case "actaddress":
			text = actaddress;
			break;
		case "actperson":
			text = actperson;
			break;
		case "acttel":
			text = acttel;
			break;
		case "description":
			text = description;
			break;
		default:
			return null;
		}
		// Text the imported StringUtil calls empty gives null; other text comes back trimmed, e.g.
		// "  Room 5 " gives "Room 5".
		return StringUtil.isEmpty(text) ? null : text.trim();
	}

	public void setActtel(String acttel) {
		this.acttel = acttel;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getActcoordinate() {
		return actcoordinate;
	}

	public void setActcoordinate(String actcoordinate) {
		this.actcoordinate = actcoordinate;
	}

	public List<CorpInfo> getCorpInfos() {
		return corpInfos;
	}

	/**
	 * Appends to the same list that getCorpInfos returns and that the parcel writes.
	 */
	public void addCorpInfo(CorpInfo corpInfo) {
		corpInfos.add(corpInfo);
	}
}
