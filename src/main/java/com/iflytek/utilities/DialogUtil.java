/*
 * Keeps three reusable Android dialogs in static fields: a loading dialog that cannot be cancelled
 * by the user, a two-button choice dialog, and a full-width two-button menu placed at the bottom.
 * Each dialog is paired with the Context it was built from. A show method rebuilds its dialog
 * through the matching create method when nothing is cached or the caller passes a different
 * Context. It then writes text and listeners into the cached views and shows the dialog. Cancel
 * methods find the dialog by the same Context test, so they must get the same Context that was
 * used to show it.
 */
package com.iflytek.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.EducationCloudClient.R;

public class DialogUtil {
	
	/**
	 * The cached dialog is paired with the Context it was built with. The Context is compared by
	 * identity, not equals, to decide whether the cached dialog can be reused, and this field
	 * keeps that Context referenced until it is replaced.
	 */
	private static Dialog loadingdialog = null;
	private static Context loadingContext = null;
	private static TextView loadingTitle = null;
	private static Dialog choosedialog = null;
	private static Context chooseContext = null;
	private static TextView chooseTitle = null;
	private static Button chooseLeftButton = null;
	private static Button chooseRightButton = null;
	private static Dialog menuDialog = null;
	private static Context menuContext = null;
	private static Button menuDialogButton1 = null;
	private static Button menuDialogButton2 = null;
	
	/**
	 * Replaces the cached loading dialog. Neither the back key nor an outside touch cancels it, so
	 * only code can close it. The title view is looked up once here so that later show calls only
	 * change its text.
	 */
	public static void createLoadingDialog(Context context) {
		loadingdialog = new Dialog(context, R.style.DialogUtil);
		loadingdialog.setContentView(R.layout.dialog_loading);
		loadingdialog.setCanceledOnTouchOutside(false);
		loadingdialog.setCancelable(false);
		loadingTitle = (TextView)loadingdialog.findViewById(R.id.title);
		loadingContext = context;
	}
	
	public static void showLoadingDialog(Context context) {
		// The dialog may be reused, so the default title is written again to overwrite any title
		// left by an earlier show with another title.
		showLoadingDialog(context, "请稍候");
	}
	
	public static void showLoadingDialog(Context context, final String title) {
		// On SDK levels above 9 the cached dialog is reused for the same Context. On level 9 and
		// below a new dialog is built on every show, unless the one for this Context is still
		// showing: a dialog dropped from the cache could never be cancelled.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			if(loadingdialog == null || loadingContext == null || loadingContext != context)
				createLoadingDialog(context);
		} else {
			if(loadingdialog == null || !loadingdialog.isShowing() || loadingContext != context)
				createLoadingDialog(context);
		}
		// The title is set after any rebuild, so it goes into the view of the dialog that is about
		// to be shown.
		loadingTitle.setText(title);
		loadingdialog.show();
	}
	
	/**
	 * If the cache belongs to another Context or is empty, a new dialog that was never shown is
	 * built for this Context and cancelled. In that case a dialog shown from a different Context
	 * stays on screen.
	 */
	public static void cancleLoadingDialog(Context context) {
		if(loadingdialog == null || loadingContext == null || loadingContext != context)
			createLoadingDialog(context);
		loadingdialog.cancel();
	}

	/**
	 * Unlike the loading dialog, this one closes on the back key or an outside touch, and either
	 * way fires any cancel listener set by the seven-argument show.
	 */
	public static void createChooseDialog(Context context) {
		choosedialog = new Dialog(context, R.style.DialogUtil);
		choosedialog.setContentView(R.layout.dialog_choose);
		choosedialog.setCanceledOnTouchOutside(true);
		choosedialog.setCancelable(true);
		chooseTitle = (TextView)choosedialog.findViewById(R.id.title);
		chooseLeftButton = (Button)choosedialog.findViewById(R.id.left);
		chooseRightButton = (Button)choosedialog.findViewById(R.id.right);
		chooseContext = context;
	}
	
	/**
	 * On SDK level 9 and below, every call builds a new dialog. Only the title is reset here: a
	 * reused dialog keeps the button texts and listeners from its last full show, and a new one
	 * keeps the layout defaults.
	 */
	public static void showChooseDialog(Context context) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			if(choosedialog == null || chooseContext == null || chooseContext != context)
				createChooseDialog(context);
		} else {
			createChooseDialog(context);
		}
		chooseTitle.setText("请稍候");
		choosedialog.show();
	}
	
	public static void showChooseDialog(Context context, String title, String lefttext, String righttext, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			if(choosedialog == null || chooseContext == null || chooseContext != context)
				createChooseDialog(context);
		} else {
			createChooseDialog(context);
		}
		chooseTitle.setText(title);
		chooseLeftButton.setText(lefttext);
		chooseRightButton.setText(righttext);
		// Clicking a button does not close the dialog. A listener that needs the dialog closed has
		// to call cancleChooseDialog with the same Context.
		chooseLeftButton.setOnClickListener(leftClickListener);
		chooseRightButton.setOnClickListener(rightClickListener);
		choosedialog.show();
	}
	
	
	public static void showChooseDialog(Context context, String title, String lefttext, String righttext, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener, DialogInterface.OnCancelListener cancleListener) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			if(choosedialog == null || chooseContext == null || chooseContext != context)
				createChooseDialog(context);
		} else {
			createChooseDialog(context);
		}
		chooseTitle.setText(title);
		chooseLeftButton.setText(lefttext);
		chooseRightButton.setText(righttext);
		chooseLeftButton.setOnClickListener(leftClickListener);
		chooseRightButton.setOnClickListener(rightClickListener);
		// The cancel listener stays on the cached dialog, so later shows that reuse it through the
		// other overloads still fire this listener.
		choosedialog.setOnCancelListener(cancleListener);
		choosedialog.show();
	}
	
	public static void cancleChooseDialog(Context context) {
		if(choosedialog == null || chooseContext == null || chooseContext != context)
			createChooseDialog(context);
		choosedialog.cancel();
	}
	
	/**
	 * menuContext is assigned first because the inflater below uses it. The cast further down
	 * means the Context must be an Activity, or a ClassCastException is thrown.
	 */
	public static void createMenuDialog(Context context) {
		menuContext = context;
		View view = LayoutInflater.from(menuContext).inflate(R.layout.dialog_menu, null);
		menuDialogButton1 = (Button)view.findViewById(R.id.button1);
		menuDialogButton2 = (Button)view.findViewById(R.id.button2);
		menuDialog = new Dialog(menuContext, R.style.transparentFrameWindowStyle);
		menuDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = menuDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		// x is 0, and y is set to the display height in pixels (for example 1280 on a 720x1280
		// screen) to push the window to the bottom. The width fills the screen and the height
		// wraps the two buttons.
		wl.x = 0;
		wl.y = ((Activity)menuContext).getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes to the dialog's window before it is first shown.
		menuDialog.onWindowAttributesChanged(wl);
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.setCancelable(true);
	}
	
	public static void showMenuDialog(Context context) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			if(menuDialog == null || menuContext == null || menuContext != context)
				createMenuDialog(context);
		} else {
			createMenuDialog(context);
		}
		menuDialog.show();
	}
	
	public static void showMenuDialog(Context context, String button1Text, String button2Text, View.OnClickListener button1ClickListener, View.OnClickListener button2ClickListener) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			if(menuDialog == null || menuContext == null || menuContext != context)
				createMenuDialog(context);
		} else {
			createMenuDialog(context);
		}
		menuDialogButton1.setText(button1Text);
		menuDialogButton2.setText(button2Text);
		menuDialogButton1.setOnClickListener(button1ClickListener);
		menuDialogButton2.setOnClickListener(button2ClickListener);
		menuDialog.show();
	}
	
	
	/**
	 * Same as the five-argument overload, but it also replaces the cancel listener. That listener
	 * then stays for later shows that reuse this dialog.
	 */
	public static void showMenuDialog(Context context, String button1Text, String button2Text, View.OnClickListener button1ClickListener, View.OnClickListener button2ClickListener, DialogInterface.OnCancelListener cancleListener) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			if(menuDialog == null || menuContext == null || menuContext != context) {
				createMenuDialog(context);
			}
		} else {
			createMenuDialog(context);
		}
		menuDialogButton1.setText(button1Text);
		menuDialogButton2.setText(button2Text);
		menuDialogButton1.setOnClickListener(button1ClickListener);
		menuDialogButton2.setOnClickListener(button2ClickListener);
		menuDialog.setOnCancelListener(cancleListener);
		menuDialog.show();
	}
	
	/**
	 * Uses the same Context test as the other cancel methods, so a menu shown from another Context
	 * is left open.
	 */
	public static void cancleMenuDialog(Context context) {
		if(menuDialog == null || menuContext == null || menuContext != context)
			createMenuDialog(context);
		menuDialog.cancel();
	}

}
