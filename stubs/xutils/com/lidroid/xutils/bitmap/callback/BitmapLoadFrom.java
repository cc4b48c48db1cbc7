// Stand-in for xUtils 2.x (com.lidroid.xutils), written for this project: where a bitmap came
// from (this stand-in has no cache, so always from the URI).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    URI
}
