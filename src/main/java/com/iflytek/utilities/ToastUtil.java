/*
 * Three wrappers over Toast.makeText that differ only in duration: long for errors, short for the
 * other two.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框：成功（打勾）、错误、提醒，均显示传入的文字
 */
public class ToastUtil {

	public static void showHookToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showErrorToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showNoticeToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
