/*
 * Screen width and height shared as mutable statics; both read 0 until they are set.
 */
package com.renmetia.config;

/**
 * 屏幕尺寸，由首页等界面在启动时写入
 */
public class ConstantValues {
	public static int winWidth;
	public static int winHeight;
}
