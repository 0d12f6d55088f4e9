/*
 * Singleton that builds the shared image loader from a memory cache and a loading queue; init must
 * run before getImageLoader, which returns null until then.
 */
package com.meltaro.app.image;

import android.content.Context;

import com.meltaro.app.LegendaryApplication;

import java.io.File;

public class ImageLoadManager {

	private static final ImageLoadManager sInstance = new ImageLoadManager();
	private ImageLoader mImageLoader;

	public static ImageLoadManager getInstance() {
		return sInstance;
	}

	/** initDiskCacheOnCreate 时图片也存到 LegendaryApplication.imagePath 目录 */
	public void init(ImageCacheParams params) {
		// Without the flag the queue gets no directory, so nothing is read from or written to
		// disk.
		File diskDir = params.initDiskCacheOnCreate ? new File(LegendaryApplication.imagePath) : null;
		mImageLoader = new ImageLoader(new BitmapLruCache(params.memCacheSizeKb),
				new ImageLoadQueue(diskDir));
	}

	public static ImageLoader getImageLoader() {
		return sInstance.mImageLoader;
	}

	public static class ImageCacheParams {

		public boolean initDiskCacheOnCreate;
		private int memCacheSizeKb;

		public ImageCacheParams(Context context, String name) {
		}

		/** @param percent 占最大可用内存的比例，如 0.25f */
		public void setMemCacheSizePercent(float percent) {
			// The result is in KB to match BitmapLruCache; for example, 0.25 of a 64 MB heap gives
			// 16384.
			memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
