// Stand-in for the Gotye IM SDK: a client written from this app's calls; the server stand-in relays its messages.
package com.gotye.api;

/**
 * Voice effect for recording; the app only uses the plain voice.
 */
public enum WhineMode {
	DEFAULT
}
