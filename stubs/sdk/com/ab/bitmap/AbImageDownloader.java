// Stand-in for the AndBase image downloader: hands the work on to Universal Image Loader.
package com.ab.bitmap;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Downloads an image and shows it in an ImageView, decoded at the set width and height; type 1
 * scales the image down to that size.
 */
public class AbImageDownloader {
	private int width;
	private int height;
	private int type;

	public AbImageDownloader(Context context) {
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void display(ImageView view, String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.imageScaleType(type == 1 ? ImageScaleType.EXACTLY : ImageScaleType.NONE).build();
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), options,
				width > 0 && height > 0 ? new ImageSize(width, height) : null, null, null);
	}
}
