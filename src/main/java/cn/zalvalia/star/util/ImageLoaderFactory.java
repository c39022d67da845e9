/*
 * Thin wrappers that hand an image URI and target view to Universal Image Loader's shared
 * instance. They can add options that show one drawable while loading, show another for an empty
 * or failed URI, and cache in memory.
 */
package cn.zalvalia.star.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载, through Universal Image Loader
 */
public class ImageLoaderFactory {

	public static void display(String uri, ImageView imageView) {
		// The shared ImageLoader must already be initialised with a configuration, or the library
		// throws.
		ImageLoader.getInstance().displayImage(uri, imageView);
	}

	public static void display(String uri, ImageView imageView, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}

	/** 显示图片; defaultRes 在加载中、地址为空和加载失败时显示 */
	public static void display(Context context, String uri, ImageView imageView, int defaultRes) {
		display(uri, imageView, getImageOptions(defaultRes, defaultRes));
	}

	/** 显示选项: loadingRes 在加载中显示, failRes 在地址为空和加载失败时显示 */
	public static DisplayImageOptions getImageOptions(int loadingRes, int failRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageForEmptyUri(failRes)
				.showImageOnFail(failRes).cacheInMemory(true).build();
	}
}
