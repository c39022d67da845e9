// Stand-in for the Umeng social share SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.media;

/**
 * What is shared to QQ.
 */
public class QQShareContent extends BaseShareContent {
}
