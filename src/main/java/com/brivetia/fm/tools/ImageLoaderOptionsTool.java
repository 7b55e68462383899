/*
 * Lazily builds one Universal Image Loader option set for rectangular covers, then reuses it.
 */
package com.brivetia.fm.tools;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderOptionsTool {

	private static DisplayImageOptions rect;

	private ImageLoaderOptionsTool() {
		throw new AssertionError("ImageLoaderOptionsTool not instance");
	}

	/**
	 * 矩形封面：内存和磁盘缓存；加载中的状态由调用者自己的视图显示。
	 */
	public static DisplayImageOptions getRectImageLoader() {
		if (rect == null) {
			// RGB_565 uses two bytes per pixel and has no alpha, half the memory of ARGB_8888.
			rect = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return rect;
	}
}
