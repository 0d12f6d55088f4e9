/*
 * Weighs each bitmap in whole KB; for example, a 300x200 ARGB_8888 bitmap of 240000 bytes counts
 * as 234.
 */
package com.meltaro.app.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存图片缓存，大小以KB计。
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

	public BitmapLruCache(int maxSizeKb) {
		super(maxSizeKb);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount() / 1024;
	}
}
