/*
 * Runs image tasks on three worker threads and posts each result back to the main looper, where
 * the task leaves the pending set before its result is delivered.
 */
package com.meltaro.app.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在线程池里取图，结果回到主线程交给任务。add/cancelAll 在主线程调用。
 */
public class ImageLoadQueue {

	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Needs no lock because every access happens on the main thread, including removals.
	 */
	private final Set<ImageLoadTask> mTasks = new HashSet<ImageLoadTask>();
	private final File mDiskDir;

	/** @param diskDir 磁盘缓存目录，null 表示不用磁盘缓存 */
	ImageLoadQueue(File diskDir) {
		mDiskDir = diskDir;
	}

	public void add(final ImageLoadTask task) {
		mTasks.add(task);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A task cancelled before its turn skips loading but still posts, so it is still
				// removed from the set; deliver then stays silent.
				final Bitmap bitmap = task.isCanceled() ? null : task.load(mDiskDir);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mTasks.remove(task);
						task.deliver(bitmap);
					}
				});
			}
		});
	}

	public void cancelAll(String tag) {
		for (ImageLoadTask task : mTasks) {
			if (tag.equals(task.getTag())) {
				task.cancel();
			}
		}
	}
}
