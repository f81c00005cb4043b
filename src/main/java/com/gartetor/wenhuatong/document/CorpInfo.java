/*
 * Carries one culture unit between screens as a Parcelable. writeToParcel flattens the fields in a
 * fixed order, and the private Parcel constructor reads them back in that same order. CREATOR is
 * what Android calls to rebuild an instance, as LibraryActivity does when it reads its "corpInfo"
 * extra. The getters and setters are plain field access with no checks.
 */
package com.gartetor.wenhuatong.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A culture unit (library, museum, ...): its id, names, type, region and location.
 */
public class CorpInfo implements Parcelable {

	private int corpid;
	private String name;
	private String shortname;
	private String description;
	private String logoImage;
	private String regioncode;
	private int corptype;
	private double longitude;
	private double latitude;

	public CorpInfo() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes: an int, five strings, an int, then two
	 * doubles. Adding a field in only one of the two places would shift every later value. Null
	 * strings survive the round trip, because Parcel writes and reads null for them.
	 */
	private CorpInfo(Parcel in) {
		corpid = in.readInt();
		name = in.readString();
		shortname = in.readString();
		description = in.readString();
		logoImage = in.readString();
		regioncode = in.readString();
		corptype = in.readInt();
		longitude = in.readDouble();
		latitude = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(corpid);
		dest.writeString(name);
		dest.writeString(shortname);
		dest.writeString(description);
		dest.writeString(logoImage);
		dest.writeString(regioncode);
		dest.writeInt(corptype);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
	}

	/**
	 * Zero because none of the fields is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires a public static field named CREATOR. newArray serves typed arrays when
	 * parcels hold several instances.
	 */
	public static final Parcelable.Creator<CorpInfo> CREATOR = new Parcelable.Creator<CorpInfo>() {

		@Override
		public CorpInfo createFromParcel(Parcel source) {
			return new CorpInfo(source);
		}

		@Override
		public CorpInfo[] newArray(int size) {
			return new CorpInfo[size];
		}
	};

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	public void setRegioncode(String regioncode) {
		this.regioncode = regioncode;
	}

	public void setCorptype(int corptype) {
		this.corptype = corptype;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
