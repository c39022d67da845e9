// Stand-in for the Umeng social share SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.media;

/**
 * Something that can be shared: an image or a platform's share content.
 */
public interface UMediaObject {
}
