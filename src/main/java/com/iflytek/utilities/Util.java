/*
 * Independent static helpers. uploadAvatar does blocking network I/O on the calling thread, so it
 * must not be called from the main thread.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 工具方法：网络状态、图片旋转角度、头像上传
 */
public class Util {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isWithNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as none.
		return info != null && info.isConnected();
	}

	/**
	 * 读取图片的EXIF信息，返回拍摄时的旋转角度（0、90、180、270）
	 */
	public static int getBitmapDegree(String path) {
		try {
			// Flipped, transposed or missing orientations, and files that can't be read, all give
			// 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 以 multipart 表单同步上传头像文件（字段 Filedata），返回服务器的应答文字，失败时返回空串
	 */
	public static String uploadAvatar(String url, File file) {
		String boundary = "----EduCloud" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// The part header is the boundary line, then the Filedata field with the file's own
			// name, then a blank line before the raw bytes.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			// The closing boundary ends with a trailing -- and ends the body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// For an error status, HttpURLConnection throws at getInputStream, which leads to the
			// empty-string result.
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			in = conn.getInputStream();
			copy(in, result);
			in.close();
			conn.disconnect();
			return result.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		// Stops at the end of the stream, where read returns -1.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
	}
}
