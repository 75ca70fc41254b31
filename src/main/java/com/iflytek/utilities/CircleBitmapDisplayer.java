package com.iflytek.utilities;

/**
 * 圆形头像显示，即UIL自带的CircleBitmapDisplayer
 */
public class CircleBitmapDisplayer extends
		com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {
}
