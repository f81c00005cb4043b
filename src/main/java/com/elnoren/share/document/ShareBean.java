/*
 * A mutable holder filled through setters and read by SharePopupWindow; getUrl is the one method
 * that computes anything.
 */
package com.elnoren.share.document;

import android.graphics.Bitmap;

import com.elnoren.share.Constants;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * What a share sends: its kind, link parameters, subject, text and thumbnail.
 */
public class ShareBean {

	private int type;
	private String url;
	private String subject;
	private String content;
	private String imgPath;
	private Bitmap image;
	private List<NameValuePair> listParm;

	public void setType(int type) {
		this.type = type;
	}

	/** The url set, or else the link made of SHARE_START and the parameters (already encoded). */
	public String getUrl() {
		// A url that has been set wins over the parameters; with neither set, null comes back.
		if (url != null || listParm == null) {
			return url;
		}
		StringBuilder link = new StringBuilder();
		for (NameValuePair pair : listParm) {
			// The first pair follows SHARE_START and each later one follows an ampersand, with
			// names and values appended as given. For example, pairs a=1 and b=2 give SHARE_START
			// + a=1&b=2. An empty list gives an empty link.
			link.append(link.length() == 0 ? Constants.SHARE_START : "&")
					.append(pair.getName()).append('=').append(pair.getValue());
		}
		return link.toString();
	}

	public void setListParm(List<NameValuePair> listParm) {
		this.listParm = listParm;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
