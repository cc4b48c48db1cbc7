// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this project: the display settings
// handed to BitmapLoadCallBack.onLoadCompleted (none are configurable here).
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
