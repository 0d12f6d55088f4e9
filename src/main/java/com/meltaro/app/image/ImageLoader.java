/*
 * Loads bitmaps into ImageViews through a memory cache and a request queue. Concurrent requests
 * for the same key are merged, and network results reach the main thread in batches. get tags the
 * view with its URL and answers from the cache at once on a hit; on a miss it shows the
 * placeholder and either joins a running BatchedImageLoad or queues a new ImageLoadTask. Task
 * callbacks cache the bitmap and move the batch from mInFlightRequests to mBatchedResponses. One
 * delayed Runnable then calls every waiting container's listener.
 */
package com.meltaro.app.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedList;

public class ImageLoader {

	/**
	 * 最大延迟响应时间
	 */
	private int mBatchResponseDelayMs = 100;
	/**
	 * Pending delivery Runnable, or null when none is posted; batchResponse checks it so only one
	 * delivery is scheduled at a time, and the Runnable clears it after running.
	 */
	private Runnable mRunnable;
	/**
	 * When non-empty, set on every new ImageLoadTask, so cancleAll with the same tag can drop
	 * those tasks from the queue.
	 */
	private String mTag;
	/**
	 * Cross-fade duration in ms, used only for images delivered from a finished network task.
	 */
	private static final int TIME = 300;
	/**
	 * First layer of the fade, so network images fade in from transparent rather than from the
	 * placeholder.
	 */
	private ColorDrawable transparentDrawable = new ColorDrawable(
			Color.TRANSPARENT);

	private BitmapLruCache mBitmapLruCache;

	/**
	 * 保存着图片正在请求的集合。
	 */
	private final HashMap<String, BatchedImageLoad> mInFlightRequests = new HashMap<String, ImageLoader.BatchedImageLoad>();

	/**
	 * Loads that have finished but whose listeners have not yet been called, keyed by cache key;
	 * batchResponse fills it and the delivery Runnable empties it.
	 */
	private final HashMap<String, BatchedImageLoad> mBatchedResponses = new HashMap<String, ImageLoader.BatchedImageLoad>();

	// 获取主线程的handler
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoadQueue mImageLoadQueue;
	/**
	 * Monitor held while onGetImageSuccess moves a request into the batch; notifyAll wakes any
	 * thread waiting on it.
	 */
	private Object lock;

	/**
	 * Package-private, so instances can only be created from inside this package.
	 */
	ImageLoader(BitmapLruCache bitmapLruCache, ImageLoadQueue imageLoadQueue) {
		lock = new Object();
		this.mBitmapLruCache = bitmapLruCache;
		this.mImageLoadQueue = imageLoadQueue;
	}

	/**
	 * Builds the standard listener: it shows the placeholder when a container has no usable bitmap
	 * and the error image on failure; a resource id of 0 turns either one off.
	 */
	public ImageLoadListener getImageLoadListener(final int defaultImageResId,
			final int errorImageResId) {
		return new ImageLoadListener() {

			@Override
			public void onSuccess(ImageContainer container, boolean isFromNet) {
				// On a cache miss, get's first onSuccess call carries a null bitmap, so this
				// branch draws the placeholder while the load runs.
				if (container == null || container.getBitmap() == null
						|| container.getBitmap().isRecycled()
						|| container.mImageView == null) {
					if (container.mImageView != null && defaultImageResId != 0) {
						container.mImageView.setImageResource(defaultImageResId);
					}
					return;
				}
				// get sets the tag to the URL; if the view has since been reused for another URL,
				// the late result is dropped instead of showing the wrong image.
				if (container.mRequestUrl.equals(container.mImageView.getTag())) {
					// Only batch delivery passes true; cache hits and placeholder calls pass false
					// and are set directly, without a fade.
					if (isFromNet) {
						BitmapDrawable nd = new BitmapDrawable(
								container.getBitmap());
						TransitionDrawable td = new TransitionDrawable(
								new Drawable[] {
										transparentDrawable,
										nd });
						container.mImageView.setImageDrawable(td);
						td.startTransition(TIME);
					} else {
						container.mImageView
								.setImageBitmap(container.getBitmap());
					}
				}
			}

			@Override
			public void onError(ImageContainer container) {
				if (errorImageResId != 0 && container.mImageView != null) {
					container.mImageView.setImageResource(errorImageResId);
				}
			}

		};
	}

	/**
	 * Same as the full overload with 0 for both bounds, which also become part of the cache key.
	 */
	public void get(String requestUrl, ImageView imageView,
			ImageLoadListener imageListener) {
		get(requestUrl, imageView, imageListener, 0, 0);
	}

	/**
	 * Does nothing for a null or empty URL; otherwise imageListener is called on every path, so it
	 * must be non-null.
	 */
	public void get(String requestUrl, ImageView imageView,
			ImageLoadListener imageListener, int maxWidth, int maxHeight) {
		if (!TextUtils.isEmpty(requestUrl)) {
			if (imageView != null) {
				// Tagging first lets the listener later tell whether this view still wants this
				// URL.
				imageView.setTag(requestUrl);
			}

			// Example: url "a" with bounds 0 and 0 gives the key "#W0#H0a".
			final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
			Bitmap cacheBitmap = mBitmapLruCache.get(cacheKey);
			// Cache hit: the container gets no listener, so cancelRequest on it returns at once,
			// and the listener runs synchronously.
			if (cacheBitmap != null) {
				ImageContainer container = new ImageContainer(cacheBitmap,
						imageView, requestUrl, cacheKey, null);
				imageListener.onSuccess(container, false);
				return;
			} else {
				// This container keeps the listener, so batch delivery can call it later and
				// cancelRequest can withdraw it.
				final ImageContainer imageContainer = new ImageContainer(null,
						imageView, requestUrl, cacheKey, imageListener);
				// 主要用作默认图显示
				imageListener.onSuccess(imageContainer, false);

				// 开始网络请求
				// 首先看这个请求是不是已经存在。
				BatchedImageLoad request = mInFlightRequests.get(cacheKey);

				// 如果此任务已经存在，则直接加入
				if (request != null) {
					// Duplicate key: no new task is made; the container waits on the existing one
					// and gets the same bitmap or error.
					request.addContainer(imageContainer);
				} else {
					// The callbacks close over cacheKey, which routes the result back to the batch
					// stored under that key.
					ImageLoadTask task = new ImageLoadTask(requestUrl,
							maxWidth, maxHeight,
							new ImageLoadTask.ImageListener() {

								@Override
								public void onSuccess(Bitmap response) {
									// 稍后处理缓存逻辑以及请求正在进行的集合的处理
									onGetImageSuccess(cacheKey, response);
								}

								@Override
								public void onError() {
									onGetImageError(cacheKey, "error");
								}
							});

					if (!TextUtils.isEmpty(mTag)) {
						task.setTag(mTag);
					}
					mImageLoadQueue.add(task);
					// 加入正在请求的集合中。
					mInFlightRequests.put(cacheKey, new BatchedImageLoad(task,
							imageContainer));
				}
			}
		}
	}

	/**
	 * Caches first, so a get for this key is a cache hit even before delivery; the batch then
	 * leaves mInFlightRequests, so new requests start fresh instead of joining it.
	 */
	private void onGetImageSuccess(String cacheKey, Bitmap response) {
		// 首先缓存下，
		mBitmapLruCache.put(cacheKey, response);

		synchronized (lock) {
			BatchedImageLoad request = mInFlightRequests.remove(cacheKey);
			if (request != null) {
				request.mBitmap = response;
				batchResponse(cacheKey, request);
			}
			lock.notifyAll();
		}
	}

	/**
	 * Stores the fixed error text "error" and caches nothing, so the next get for this key starts
	 * a new task.
	 */
	private void onGetImageError(String cacheKey, String error) {
		BatchedImageLoad request = mInFlightRequests.remove(cacheKey);
		if (request != null) {
			request.setError(error);
			batchResponse(cacheKey, request);
		}
	}

	/**
	 * One entry per key; a second batch for the same key before delivery replaces the first.
	 */
	private void batchResponse(String cacheKey, BatchedImageLoad request) {
		mBatchedResponses.put(cacheKey, request);
		// Check if we don't have a batch delivery runnable in flight, and if
		// not, start a
		// new one.
		if (mRunnable == null) {
			// Posted on the main-looper handler, so listeners are always called on the main
			// thread, mBatchResponseDelayMs after the first pending result.
			mRunnable = new Runnable() {

				@Override
				public void run() {
					for (BatchedImageLoad bir : mBatchedResponses.values()) {
						for (ImageContainer container : bir.mContainers) {
							// Containers made for cache hits carry no listener and are skipped.
							if (container.mListener == null) {
								continue;
							}
							// Any non-empty error string counts as failure, and the listener's
							// onError runs instead of onSuccess.
							if (!TextUtils.isEmpty(bir.getError())) {
								container.mListener.onError(container);
							} else {
								// Each container gets the shared bitmap before its listener runs,
								// because the listener reads it through getBitmap.
								container.mBitmap = bir.mBitmap;
								container.mListener.onSuccess(container, true);
							}
						}
					}
					mBatchedResponses.clear();
					// Clearing this lets the next batchResponse post a fresh delivery.
					mRunnable = null;
				}
			};
			mHandler.postDelayed(mRunnable, mBatchResponseDelayMs);
		}
	}

	/**
	 * Handle for one view's request, holding its URL, cache key, listener and, once loaded, the
	 * bitmap.
	 */
	public class ImageContainer {

		private ImageView mImageView;
		/**
		 * Bitmap found in the cache.
		 */
		private Bitmap mBitmap;

		/**
		 * Listener to be called when the image the bitmap has been retrieved.
		 */
		private final ImageLoadListener mListener;

		/**
		 * The original request URL. This is needed in case multiple requests are
		 * batched into one.
		 */
		private final String mRequestUrl;

		private final String mCacheKey;

		public ImageContainer(Bitmap b, ImageView imageView,
				String requestUrl, String key, ImageLoadListener l) {
			mBitmap = b;
			mRequestUrl = requestUrl;
			mCacheKey = key;
			mListener = l;
			mImageView = imageView;
		}

		/**
		 * Releases interest in the in flight request (and cancels it if no
		 * other listeners are interested in it).
		 */
		public void cancelRequest() {
			// A container without a listener was served from the cache and never joined a batch.
			if (mListener == null) {
				return;
			}
			// While the load runs, leaving the batch cancels the task if this was the last
			// container; the key is then dropped so later gets start over.
			BatchedImageLoad request = mInFlightRequests.get(mCacheKey);
			if (request != null) {
				// 从bir中移除并判断是否为空来判断是否应该停止请求
				boolean canceled = request
						.removeContainerAndCancelIfNecessary(this);
				// 如果移除的时候已经没有Container包含它，则应该移除正在进行的集合中
				if (canceled) {
					mInFlightRequests.remove(mCacheKey);
				}
			} else {
				// check to see if it is already batched for delivery.
				request = mBatchedResponses.get(mCacheKey);
				// Already finished but not yet delivered: removing the container stops its
				// callback, and an empty batch is taken out of delivery entirely.
				if (request != null) {
					request.removeContainerAndCancelIfNecessary(this);
					if (request.mContainers.size() == 0) {
						// 若没有container包含了，则应该直接移除。
						mBatchedResponses.remove(mCacheKey);
					}
				}
			}
		}

		/**
		 * Returns the bitmap associated with the request URL if it has been
		 * loaded, null otherwise.
		 */
		public Bitmap getBitmap() {
			return mBitmap;
		}

		/**
		 * Returns the requested URL for this container.
		 */
		public String getRequestUrl() {
			return mRequestUrl;
		}

		/**
		 * Returns the cache key for this container.
		 */
		public String getCacheKey() {
			return mCacheKey;
		}
	}

	/**
	 * The flag in onSuccess is true only when the bitmap arrives through batch delivery.
	 */
	public interface ImageLoadListener {

		public void onError(ImageContainer container);

		public void onSuccess(ImageContainer container, boolean isImmediate);

	}

	/**
	 * 每当一个请求加入到队列中之后，为了避免重复请求，应该也加入到这个类中。 同时当请求回来是，应该回调正在等待的监听器。
	 * 
	 */
	private class BatchedImageLoad {
		/**
		 * The request being tracked here.
		 */
		private final ImageLoadTask mTask;

		/**
		 * 这里面是一个不可置空的集合。
		 */
		private final LinkedList<ImageContainer> mContainers = new LinkedList<ImageContainer>();

		/**
		 * The resulting error (if any) from this request.
		 */
		private String error;

		/**
		 * Set by onGetImageSuccess before the batch is queued for delivery; stays null on error.
		 */
		private Bitmap mBitmap;

		/**
		 * A batch always starts with the container whose get call created the task.
		 */
		public BatchedImageLoad(ImageLoadTask task, ImageContainer container) {
			this.mTask = task;
			mContainers.add(container);
		}

		/**
		 * 为等待集合添加新的容器
		 * 
		 * @param container
		 */
		public void addContainer(ImageContainer container) {
			mContainers.add(container);
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		/**
		 * 当第一次创建BatchedImageLoader时就已经存储有相关的容器。
		 * 
		 * @param container
		 * @return
		 */
		public boolean removeContainerAndCancelIfNecessary(
				ImageContainer container) {
			// ImageContainer does not override equals, so this removes by identity.
			mContainers.remove(container);
			// When no container wants the result any more, the task is cancelled, and returning
			// true tells the caller to forget the batch.
			if (mContainers.size() == 0) {
				mTask.cancel();
				return true;
			}
			return false;
		}
	}

	/**
	 * 设置图片请求是否要为TAG
	 * 
	 * @param tag
	 */
	public void setTag(String tag) {
		// Affects only tasks created after this call.
		this.mTag = tag;
	}

	/**
	 * 根据url以及最大宽高构建该图片的key，是缓存的key。同样也是请求正在进行的集合的key，防止同url请求。
	 * 
	 * @param url
	 * @param maxWidth
	 * @param maxHeight
	 * @return key
	 */
	private static String getCacheKey(String url, int maxWidth, int maxHeight) {
		// The size prefix keeps the same URL at different bounds as separate entries; the builder
		// grows if the numbers need more than the 12 extra chars.
		return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
				.append("#H").append(maxHeight).append(url).toString();
	}

	/** 获取Image缓存类对象 */
	public BitmapLruCache getCache() {
		return mBitmapLruCache;
	}

	/**
	 * Cancels every queued task carrying this tag, as set through setTag.
	 */
	public void cancleAll(String tag) {
		mImageLoadQueue.cancelAll(tag);
	}
}
