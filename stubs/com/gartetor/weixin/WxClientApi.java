/*
 * Stand-in for the WeChat client API (another program, not here): it takes what would be sent to
 * WeChat, keeps the last message and shows a toast of it.
 */
package com.gartetor.weixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.gartetor.util.ToastManager;

public class WxClientApi {

	private static WxClientApi instance;

	private final Context context;
	public boolean registered;
	public String sentUrl;
	public String sentTitle;
	public Bitmap sentImage;
	public String sentDescription;
	public boolean sentToMoments;

	private WxClientApi(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized WxClientApi getInstance(Context context) {
		if (instance == null) {
			instance = new WxClientApi(context);
		}
		return instance;
	}

	public void registerApp() {
		registered = true;
	}

	public void sendAppData(String extInfo, String url, String title, Bitmap image,
			String description, boolean toMoments) {
		sentUrl = url;
		sentTitle = title;
		sentImage = image;
		sentDescription = description;
		sentToMoments = toMoments;
		ToastManager.showTextToast(context, (toMoments ? "微信朋友圈：" : "微信好友：") + title);
	}
}
