// Stand-in for the Umeng social sign-in SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in settings: the single sign-on handlers, found again by the request code they start their
 * sign-in page with. The handlers are shared by every config in the process, because
 * UMSsoHandler.addToSocialSDK registers a handler without naming a service.
 */
public class SocializeConfig {
	private static final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		synchronized (handlers) {
			handlers.put(handler.getRequestCode(), handler);
		}
	}

	/** The handler whose sign-in page uses this request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		synchronized (handlers) {
			return handlers.get(requestCode);
		}
	}
}
