// Stand-in for the Umeng social sign-in SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.bean;

/**
 * The platforms the app offers for sign-in and sharing.
 */
public enum SHARE_MEDIA {
	QQ,
	QZONE,
	WEIXIN,
	WEIXIN_CIRCLE,
	SINA
}
