/*
 * Walks a file or directory tree recursively and appends one map per file whose extension matches
 * the given suffix. Each map holds the file's absolute path under "url" and a "msg_" title built
 * from its modification time. Results pile up in the shared static list across calls, and nothing
 * here clears it.
 */
package com.zaltevel.PocketQin;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FileFilter {
	private static final String TAG = "FileFilter";
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * 执行过滤文件
	 */
	public static void process(File file, String suffix) {
		String fileName;
		if (file.isFile()) { // 如果是个文件
			fileName = file.getName(); // 截取得到文件的名字
			// With no dot, lastIndexOf gives -1, so the whole name becomes the suffix: a file
			// named "README" matches the suffix "readme".
			String suf = fileName.substring(fileName.lastIndexOf(".") + 1); // 截取文件的后缀
			if (suffix.equalsIgnoreCase(suf)) { // 如果后缀与我们想要得到的后缀一样
				HashMap<String, String> map = new HashMap<String, String>();
				// 写入文件的路径
				map.put("url", file.getAbsolutePath());
				// 根据文件的修改时间生成标题
				String subject = "msg_" + dateFormat.format(new Date(file.lastModified()));
				map.put("subject", subject);
				list.add(map);
			}
		} else {
			File[] files = file.listFiles();
			if (files != null && files.length != 0) { // 如果不是空文件夹
				for (File fi : files) {
					process(fi, suffix); // 递归调用
				}
			}
		}
	}
}
