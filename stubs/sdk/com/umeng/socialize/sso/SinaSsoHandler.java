// Stand-in for the Umeng social sign-in SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.sso;

/**
 * Sina Weibo sign-in.
 */
public class SinaSsoHandler extends UMSsoHandler {
}
