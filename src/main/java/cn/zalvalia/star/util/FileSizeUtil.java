/*
 * Sums the file sizes in a folder tree and formats a byte count with binary units.
 */
package cn.zalvalia.star.util;

import java.io.File;

/**
 * 文件大小
 */
public class FileSizeUtil {

	private static final String[] UNITS = { "KB", "MB", "GB" };

	/** 文件夹里所有文件的字节数; 0 for a folder that is not there */
	public static long getFolderSize(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return folder.isFile() ? folder.length() : 0;
		}
		long size = 0;
		for (File file : files) {
			size += file.isDirectory() ? getFolderSize(file) : file.length();
		}
		return size;
	}

	/** 如 "512B", "1.50KB", "2.25MB" */
	public static String getFormatSize(double size) {
		if (size < 1024) {
			return (long) size + "B";
		}
		int unit = -1;
		// Divides by 1024 once per unit and stops at GB: 1536 gives 1.50KB, and 2048 GB stays as
		// 2048.00GB.
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format("%.2f%s", size, UNITS[unit]);
	}
}
