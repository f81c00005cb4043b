/*
 * Static share settings with no defaults set. ShareBean.getUrl puts SHARE_START in front of its
 * parameters.
 */
package com.elnoren.share;

public class Constants {

	public static String APP_ID_WEIXIN;
	public static int shareId;
	/** The scheme and host that start a shared link. */
	public static String SHARE_START;
}
