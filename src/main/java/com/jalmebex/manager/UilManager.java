/*
 * Sets up the global Universal Image Loader and one shared set of display options. The options
 * show the same placeholder while loading, for an empty URI and on failure, and cache images both
 * in memory and on disk. init configures the loader and then fills the static fields that
 * getOption and getLoader return. The nested listener fades an image in only the first time its
 * URI loads in this process.
 */
package com.jalmebex.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalmebex.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UilManager {
	public static DisplayImageOptions sUilOption;

	public static ImageLoader sImageLoader;

	public static AnimateFirstDisplayListener sAnimateFirstDisplayListener = new AnimateFirstDisplayListener();

	private UilManager() {

	}

	public static void init(Context context) {
		// Unlike the two fields below, which are set only while still null, this runs on every
		// call to init.
		initImageLoader(context);
		if (sUilOption == null) {
			sUilOption = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.my_empty_pic)
					.showImageForEmptyUri(R.drawable.my_empty_pic)
					.showImageOnFail(R.drawable.my_empty_pic).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.build();
		}
		if (sImageLoader == null) {
			sImageLoader = ImageLoader.getInstance();
		}
	}

	private static void initImageLoader(Context context) {
		// Threads run below normal priority, the memory cache keeps one size per image, disk files
		// get MD5-hashed names, and the newest requests are served first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static DisplayImageOptions getOption() {
		return sUilOption;
	}

	public static ImageLoader getLoader() {
		return sImageLoader;
	}

	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		private AnimateFirstDisplayListener() {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The URI list lasts for the whole process. A URI therefore fades in over 500 ms
				// only once, and later loads show it at once.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
