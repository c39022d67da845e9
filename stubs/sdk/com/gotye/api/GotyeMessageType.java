// Stand-in for the Gotye IM SDK: an in-process replacement written from this app's calls.
package com.gotye.api;

/**
 * What a message carries.
 */
public enum GotyeMessageType {
	GotyeMessageTypeText,
	GotyeMessageTypeImage,
	GotyeMessageTypeAudio
}
