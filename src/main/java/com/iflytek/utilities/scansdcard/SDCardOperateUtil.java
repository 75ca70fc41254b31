/*
 * Groups file-type helpers: a MIME lookup by the last extension of a name, the category and icon
 * for a bare extension through CardType, and a check for the Flash Player package. The MIME table
 * is filled once when the class loads and is only read afterwards.
 */
package com.iflytek.utilities.scansdcard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.iflytek.EducationCloudClient.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件类型工具：MIME类型、文件类别、资源类型图标、Flash插件检测
 */
public class SDCardOperateUtil {

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();
	static {
		String[][] types = { { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "png", "image/png" },
				{ "gif", "image/gif" }, { "bmp", "image/bmp" }, { "mp3", "audio/mpeg" }, { "wav", "audio/x-wav" },
				{ "wma", "audio/x-ms-wma" }, { "amr", "audio/amr" }, { "aac", "audio/aac" }, { "m4a", "audio/mp4" },
				{ "mid", "audio/midi" }, { "mp4", "video/mp4" }, { "3gp", "video/3gpp" }, { "avi", "video/x-msvideo" },
				{ "wmv", "video/x-ms-wmv" }, { "flv", "video/x-flv" }, { "rmvb", "video/vnd.rn-realvideo" },
				{ "mkv", "video/x-matroska" }, { "mov", "video/quicktime" }, { "mpg", "video/mpeg" },
				{ "mpeg", "video/mpeg" }, { "doc", "application/msword" },
				{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
				{ "ppt", "application/vnd.ms-powerpoint" },
				{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
				{ "xls", "application/vnd.ms-excel" },
				{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
				{ "pdf", "application/pdf" }, { "txt", "text/plain" }, { "htm", "text/html" }, { "html", "text/html" },
				{ "swf", "application/x-shockwave-flash" }, { "zip", "application/zip" },
				{ "rar", "application/x-rar-compressed" }, { "apk", "application/vnd.android.package-archive" } };
		for (String[] type : types) {
			MIME_TYPES.put(type[0], type[1]);
		}
	}

	// 按文件名或地址的扩展名取MIME类型，未知时为 "*/*"
	public static String getMIMEType(String name) {
		String type = null;
		int dot = name == null ? -1 : name.lastIndexOf('.');
		if (dot >= 0) {
			type = MIME_TYPES.get(name.substring(dot + 1).toLowerCase());
		}
		return type == null ? "*/*" : type;
	}

	/** 按扩展名取文件类别，如 audio、video */
	public static String getFileType(String ext) {
		// Takes the extension without its dot; passing a whole file name such as "a.jpg" gives
		// other.
		return CardType.getFileType(ext);
	}

	/** 按扩展名显示资源类型图标 */
	public static void setResTypeIcon(String ext, ImageView imageView) {
		String type = CardType.getFileType(ext);
		// Categories that match no branch, including other, keep this default icon.
		int icon = R.drawable.res_type_other;
		if ("img".equals(type)) {
			icon = R.drawable.res_type_img;
		} else if ("audio".equals(type)) {
			icon = R.drawable.res_type_audio;
		} else if ("video".equals(type) || "flash".equals(type)) {
			// Flash shares the video icon and txt shares the doc icon. htm, zip, rar and apk have
			// MIME types but no category, so they get the default icon.
			icon = R.drawable.res_type_video;
		} else if ("doc".equals(type) || "txt".equals(type)) {
			icon = R.drawable.res_type_doc;
		} else if ("ppt".equals(type)) {
			icon = R.drawable.res_type_ppt;
		} else if ("xls".equals(type)) {
			icon = R.drawable.res_type_xls;
		} else if ("pdf".equals(type)) {
			icon = R.drawable.res_type_pdf;
		}
		imageView.setImageResource(icon);
	}

	/** 是否安装了Flash插件 */
	public static boolean onCheckFlashInstall(Context context) {
		try {
			// Finding the package means it is installed; NameNotFoundException means it is not.
			context.getPackageManager().getPackageInfo("com.adobe.flashplayer", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
