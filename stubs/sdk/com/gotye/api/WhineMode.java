// Stand-in for the Gotye IM SDK: an in-process replacement written from this app's calls.
package com.gotye.api;

/**
 * Voice effect for recording; the app only uses the plain voice.
 */
public enum WhineMode {
	DEFAULT
}
