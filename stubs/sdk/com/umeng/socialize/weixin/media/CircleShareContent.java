// Stand-in for the Umeng social share SDK: an in-process replacement written from this app's calls.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * What is shared to WeChat moments.
 */
public class CircleShareContent extends BaseShareContent {
}
