/*
 * Loads one image on a worker thread and hands the result to its listener on the main thread. load
 * reads the cached file named by the URL's MD5 or downloads the image, decodes it shrunk to fit
 * the limits, and saves newly downloaded data that decoded. deliver drops the result once cancel
 * has been called.
 */
package com.meltaro.app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.meltaro.app.utils.FileUtils;
import com.meltaro.app.utils.MobileMD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * 一张图片的请求：先读磁盘缓存，没有再下载；按最大宽高(0表示不限)缩小。
 */
public class ImageLoadTask {

	private final String mUrl;
	private final int mMaxWidth;
	private final int mMaxHeight;
	private final ImageListener mListener;
	private String mTag;
	/**
	 * Volatile because cancel runs on the main thread while load checks the flag from a worker.
	 */
	private volatile boolean isCanceled;

	public ImageLoadTask(String url, int maxWidth, int maxHeight, ImageListener listener) {
		mUrl = url;
		mMaxWidth = maxWidth;
		mMaxHeight = maxHeight;
		mListener = listener;
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public String getTag() {
		return mTag;
	}

	public void cancel() {
		isCanceled = true;
	}

	boolean isCanceled() {
		return isCanceled;
	}

	/** 工作线程中调用，失败返回 null */
	Bitmap load(File diskDir) {
		try {
			File file = diskDir == null ? null : new File(diskDir, MobileMD5.encrypt(mUrl, "UTF-8"));
			boolean onDisk = file != null && file.exists();
			byte[] data = FileUtils.readBytes(onDisk ? new FileInputStream(file) : new URL(mUrl).openStream());
			Bitmap bitmap = decode(data);
			// Only downloads that decode are saved, so a broken response is fetched again next
			// time.
			if (bitmap != null && file != null && !onDisk) {
				FileUtils.write(file.getPath(), data);
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width = options.outWidth;
		int height = options.outHeight;
		float scale = 1;
		if (mMaxWidth > 0 && width > mMaxWidth) {
			scale = (float) width / mMaxWidth;
		}
		if (mMaxHeight > 0 && height > mMaxHeight) {
			scale = Math.max(scale, (float) height / mMaxHeight);
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Picks the largest power of two not above scale; for example, 1000x500 with a max width
		// of 300 gives scale 3.33 and sample size 2, which decodes to 500x250.
		while (options.inSampleSize * 2 <= scale) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int targetWidth = Math.max(1, Math.round(width / scale));
		int targetHeight = Math.max(1, Math.round(height / scale));
		// The power-of-two step can leave the bitmap too large, so it is rescaled to the exact
		// target, 300x150 in that example; at scale 1 nothing is rescaled.
		if (bitmap != null && (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight)) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/** 主线程中调用，已取消则不回调 */
	void deliver(Bitmap bitmap) {
		if (isCanceled) {
			return;
		}
		if (bitmap != null) {
			mListener.onSuccess(bitmap);
		} else {
			mListener.onError();
		}
	}

	public interface ImageListener {
		void onSuccess(Bitmap response);

		void onError();
	}
}
