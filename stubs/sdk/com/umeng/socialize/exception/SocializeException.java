// Stand-in for the Umeng social sign-in SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.exception;

/**
 * A sign-in failure, passed to UMAuthListener.onError.
 */
public class SocializeException extends Exception {
	private static final long serialVersionUID = 1L;
}
