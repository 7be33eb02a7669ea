/*
 * Resolves and creates a folder under the external storage root, and deletes single files or whole
 * directory trees.
 */
package com.caldarex.goodteacher.sdcard;

import android.os.Environment;

import java.io.File;

/**
 * SD 卡文件工具
 */
public class SDCardUtil {

	/**
	 * 获取 SD 卡上 teacher/subDir/ 目录（不存在则创建），没有 SD 卡时返回 ""
	 */
	public static String getSDPath(String subDir) {
		// Returns an empty string when storage is not mounted, and callers test for it, as
		// InstallationApk does.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "teacher/" + subDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing slash lets callers append a file name directly, as in getSDPath("apk") +
		// "x.apk".
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * 删除文件
	 */
	public static void delFile(String path) {
		File file = new File(path);
		// Acts only on regular files. Directories and missing paths are left alone.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 删除文件或整个目录
	 */
	public static void deleteAll(File file) {
		// Children are deleted first because File.delete fails on a non-empty directory. listFiles
		// returns null when the folder cannot be read.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteAll(files[i]);
				}
			}
		}
		file.delete();
	}

}
