package cn.zalvalia.star.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件存储
 */
public class FileUtil {

	/** the app's folder on the SD card */
	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "star";
	}

	/** 把图片保存为 getSdPath()/fileName: PNG for a ".png" name, else JPEG */
	public static void saveBitmap2file(Bitmap bitmap, String fileName) {
		File dir = new File(getSdPath());
		// mkdirs also returns false when the folder already exists, so its result is not checked.
		dir.mkdirs();
		Bitmap.CompressFormat format = fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		// The stream is always closed. A write error is only printed and the caller is not told.
		try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
			// Quality 100 is ignored for PNG.
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
