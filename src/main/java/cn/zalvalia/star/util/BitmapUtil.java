package cn.zalvalia.star.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片压缩
 */
public class BitmapUtil {

	/** 上传前图片的最大边长 (px) */
	private static final int MAX_SIDE = 960;
	private static int mCount;

	/**
	 * Saves a copy of the picture, down-sampled to at most MAX_SIDE pixels a side, as a JPEG in
	 * FileUtil.getSdPath(), and returns its path; a file that is no picture is returned as it is.
	 */
	public static String compressImage(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		op.inSampleSize = 1;
		// Halves until the longer side fits. 4000x3000 gives 4000, 2000, 1000, then 500 at
		// inSampleSize 8, so the copy is 500x375. An unreadable file leaves the size at -1 and the
		// loop does not run.
		while (Math.max(op.outWidth, op.outHeight) / op.inSampleSize > MAX_SIDE) {
			op.inSampleSize *= 2;
		}
		op.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, op);
		if (bitmap == null) {
			return path;
		}
		// mCount keeps names distinct when two calls fall in the same millisecond.
		String name = "compress" + System.currentTimeMillis() + "_" + (mCount++) + ".jpg";
		FileUtil.saveBitmap2file(bitmap, name);
		return FileUtil.getSdPath() + File.separator + name;
	}
}
