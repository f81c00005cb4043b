/*
 * Lets SharePopupWindow ask the screen first. The popup calls only shareByWeixinFriends or
 * shareByWeixinFriend, and then getShareBean when that call returns false.
 */
package com.elnoren.share;

import com.elnoren.share.document.ShareBean;

/**
 * The screen's side of a share: each call returns true when the screen has handled the choice
 * itself, false to let the share popup send the screen's ShareBean.
 */
public interface ShareListener {

	boolean shareByYixin();

	/** Share to the WeChat moments. */
	boolean shareByWeixinFriends();

	/** Share to one WeChat friend. */
	boolean shareByWeixinFriend();

	/** What to share, or null when there is nothing yet. */
	ShareBean getShareBean();
}
