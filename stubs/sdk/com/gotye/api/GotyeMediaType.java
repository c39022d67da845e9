// Stand-in for the Gotye IM SDK: a client written from this app's calls; the server stand-in relays its messages.
package com.gotye.api;

/**
 * What a media holds; the app only names voice.
 */
public enum GotyeMediaType {
	GotyeMediaTypeAudio
}
