// Stand-in for the Umeng social share SDK (not served by any registry): content shared to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
