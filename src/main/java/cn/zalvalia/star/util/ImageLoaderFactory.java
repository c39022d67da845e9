package cn.zalvalia.star.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载, through Universal Image Loader
 */
public class ImageLoaderFactory {

	public static void display(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}
}
