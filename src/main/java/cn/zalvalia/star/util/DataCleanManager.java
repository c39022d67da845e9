/*
 * Recursively deletes everything inside a folder, leaving the folder itself in place.
 */
package cn.zalvalia.star.util;

import java.io.File;

/**
 * 清理缓存
 */
public class DataCleanManager {

	/** 删除文件夹里的所有文件, keeping the folder itself */
	public static void cleanCustomCache(String dirPath) {
		deleteChildren(new File(dirPath));
	}

	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// A subfolder is emptied first, since File.delete fails on a folder that still has
				// contents.
				deleteChildren(file);
			}
			file.delete();
		}
	}
}
