/*
 * Inflates the share_popup layout full width with focus and shows it at the bottom of the
 * activity's decor view. On a click it dismisses itself before asking the listener and, when the
 * listener declines, sends the ShareBean through WxClientApi.
 */
package com.elnoren.share;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.share.document.ShareBean;
import com.gartetor.core.R;
import com.gartetor.weixin.WxClientApi;

/**
 * The popup at the bottom of the screen that offers the share choices. A choice asks the
 * listener first; when the listener leaves it, the listener's ShareBean is sent to WeChat here.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private final Activity activity;
	private final ShareListener listener;

	public SharePopupWindow(Activity activity, ShareListener listener) {
		super(LayoutInflater.from(activity).inflate(R.layout.share_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.listener = listener;
		getContentView().findViewById(R.id.tvWeixinFriend).setOnClickListener(this);
		getContentView().findViewById(R.id.tvWeixinFriends).setOnClickListener(this);
	}

	public void show() {
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Only the two WeChat views get this listener, so any click that is not on tvWeixinFriends
		// is the one-friend choice.
		boolean moments = v.getId() == R.id.tvWeixinFriends;
		boolean handled = moments ? listener.shareByWeixinFriends() : listener.shareByWeixinFriend();
		// getShareBean is asked only when the listener declined, and a null bean sends nothing.
		ShareBean bean = handled ? null : listener.getShareBean();
		if (bean != null) {
			WxClientApi.getInstance(activity).sendAppData(null, bean.getUrl(), bean.getSubject(),
					bean.getImage(), bean.getContent(), moments);
		}
	}
}
