/*
 * Static file and storage helpers: an existence check, recursive folder size in MB, saving a
 * bitmap in a format chosen by its extension, power-of-two downsampled decoding, extension lookup,
 * and external storage state and free space.
 */
package com.brivetia.fm.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTool {

	private FileTool() {
		throw new AssertionError("FileTool not instance");
	}

	public static boolean isExisist(String path) {
		// A null path counts as not existing instead of throwing.
		return path != null && new File(path).exists();
	}

	/**
	 * 文件夹（含子文件夹）的大小，单位 MB；不存在时为 0。
	 */
	public static double getDirSize(File dir) {
		// For example, 3145728 bytes gives 3.0; fractions are kept.
		return bytes(dir) / 1024.0 / 1024.0;
	}

	private static long bytes(File f) {
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long size = 0;
		// listFiles returns null for a folder that cannot be read, so such a folder adds 0.
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				size += bytes(c);
			}
		}
		return size;
	}

	/**
	 * 按扩展名（jpg 为 JPEG，其余为 PNG）保存位图，并创建上级目录；位图为 null 时不保存。
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File file = new File(path);
		// Creates any missing parent folders first, so FileOutputStream can open the file.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			String prefix = getPrefix(path).toLowerCase();
			boolean jpg = prefix.equals("jpg") || prefix.equals("jpeg");
			// Quality 100 matters only for JPEG, because PNG is lossless and ignores it. Failures
			// are only printed, so the method returns normally either way.
			bitmap.compress(jpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 按 2 的幂缩小解码，使较长的一边不小于 size 像素；失败时返回 null。
	 */
	public static Bitmap decodeFile(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// For a 4000 px long side and size 500, sample goes 2, 4, 8 and stops because 4000/16 is
		// below 500, so decoding happens at 500 px.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
			sample *= 2;
		}
		// Fresh options, so the second pass decodes pixels instead of just the bounds.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 最后一个点之后的扩展名，不含点；没有点时为 ""。
	 */
	public static String getPrefix(String path) {
		int i = path.lastIndexOf('.');
		return i < 0 ? "" : path.substring(i + 1);
	}

	public static boolean sdCardIsAvial() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 外部存储的剩余空间，单位 MB。
	 */
	public static long sdCardFreeSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Division into whole MB truncates, so 1.9 MB is reported as 1.
		return stat.getAvailableBytes() / 1024 / 1024;
	}
}
