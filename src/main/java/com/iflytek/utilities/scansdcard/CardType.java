/*
 * Maps a file extension to a category by scanning TYPES, where each row's first entry is the
 * category name and the rest are its extensions.
 */
package com.iflytek.utilities.scansdcard;

/**
 * 按扩展名区分文件类别：img、audio、video、doc、ppt、xls、pdf、txt、flash、other
 */
public class CardType {

	private static final String[][] TYPES = {
			{ "img", "jpg", "jpeg", "png", "gif", "bmp" },
			{ "audio", "mp3", "wav", "wma", "amr", "aac", "m4a", "mid" },
			{ "video", "mp4", "3gp", "avi", "wmv", "flv", "rmvb", "mkv", "mov", "mpg", "mpeg" },
			{ "doc", "doc", "docx" },
			{ "ppt", "ppt", "pptx" },
			{ "xls", "xls", "xlsx" },
			{ "pdf", "pdf" },
			{ "txt", "txt" },
			{ "flash", "swf" } };

	public static String getFileType(String ext) {
		if (ext != null) {
			ext = ext.toLowerCase();
			for (String[] type : TYPES) {
				// Starts at 1 so category names never match: "swf" gives flash but "flash" gives
				// other. Case is ignored.
				for (int i = 1; i < type.length; i++) {
					if (type[i].equals(ext)) {
						return type[0];
					}
				}
			}
		}
		return "other";
	}
}
