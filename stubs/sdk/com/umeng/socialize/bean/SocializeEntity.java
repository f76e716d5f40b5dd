// Stand-in for the Umeng social share SDK (not served by any registry): what a share was posted under; the stand-in posts nothing, so it holds nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
