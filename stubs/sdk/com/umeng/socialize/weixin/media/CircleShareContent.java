// Stand-in for the Umeng social share SDK (not served by any registry): content shared to the WeChat moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
