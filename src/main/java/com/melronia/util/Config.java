/*
 * Gathers static helpers and shared flags for the app: choosing and clearing a cache folder, debug
 * logging, notifications, toasts built from a custom layout, progress and alert dialogs, and two
 * values kept in default SharedPreferences. Each helper stands alone and uses only its arguments
 * and the static fields. The dialog helpers only build their dialogs and leave showing them to the
 * caller. The preference helpers read and write the "notice_controller" and "lastday" keys.
 */
package com.melronia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melronia.gugubaby.R;

import java.io.File;
import java.util.Calendar;

public class Config {
	public static final int TWO_IN = 10000;
	public static int first;
	public static int sec;
	public static int first_admob;
	public static int sec_admob;
	// 设置Debug，开启log
	public static boolean debug = false;
	public static long LAST_SEND = 0;
	public static boolean isBackFromList = false;
	// Google Ana
	public static final String GOOGLE_ANALYTICS_ID = "UA-00000000-0";
	public static boolean notice_controller;
	// Ad是否desplay過
	public static boolean ad_is_showed = false;
	// 回傳cache dir
	public static String getCachePath(Context context) {
		File file;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			file = context.getExternalCacheDir();
		} else {
			file = context.getCacheDir();
		}
		File dir = new File(file, "images");
		if (!dir.exists()) {
			if (dir.mkdirs()) {
				return dir.toString() + File.separator;
			} else {
				return file.toString() + File.separator;
			}
		} else {
			return dir.toString() + File.separator;
		}
	}

	// 清除cache dir
	public static void clearCache(Context context, String cacheDirPath) {
		if (cacheDirPath == null || context == null) {
			return;
		}
		File file = new File(cacheDirPath);
		if (file == null || !file.exists() || !file.isDirectory()) {
			return;
		}
		File[] files = file.listFiles();
		for (File f : files) {
			f.delete();
		}
		file.delete();
		Log.i("clear", "clear cache");
		return;
	}

	/**
	 * Deletes a single regular file; empty or null paths, directories and missing files are
	 * ignored.
	 */
	public static void clearCacheFile(Context context, String path) {
		if (path == null || "".equals(path)) {
			return;
		}
		File file = new File(path);
		if (file == null || !file.exists() || !file.isFile()) {
			return;
		}
		file.delete();
		Log.i("clear", "clear file cache");
		return;
	}

	/**
	 * Logs only while the static debug flag is true and the tag is non-empty; a null object is
	 * logged as the text "null".
	 */
	public static void debug(String TAG, Object obj) {
		if (TAG == null || "".equals(TAG) || !debug)
			return;
		if (obj != null) {
			Log.i(TAG, obj.toString());
		} else {
			Log.i(TAG, "null");
		}
	}

	/**
	 * Starts from the legacy Notification constructor for icon, ticker and time, then rebuilds
	 * through recoverBuilder to add title, text and the tap intent. Lights are the only default,
	 * and auto-cancel removes the notification once tapped. Posting again with the same notid
	 * replaces the earlier one.
	 */
	public static void showNotification(Context context, int notid, int icon,
			String tickertext, String title, String content,
			Class<? extends Activity> c) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(icon, tickertext,
				java.lang.System.currentTimeMillis());
		n.defaults = Notification.DEFAULT_LIGHTS;
		n.flags = Notification.FLAG_AUTO_CANCEL;

		Intent notificationIntent = new Intent(context, c);
		// FLAG_CANCEL_CURRENT cancels any existing PendingIntent for the same request code 0 and
		// intent before creating this one, so earlier notifications that hold it no longer open
		// the activity.
		PendingIntent pt = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		n = Notification.Builder.recoverBuilder(context, n).setContentTitle(title).setContentText(content).setContentIntent(pt).build();
		nm.notify(notid, n);
	}

	/**
	 * Accepts any number of ids; an empty call cancels nothing.
	 */
	public static void cancelNotification(Context context, int... notid) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		for (int i : notid) {
			nm.cancel(i);
		}
	}

	/**
	 * Uses the shared toast_progress layout but hides its progress view, so only the centred text
	 * shows; the duration argument is not read.
	 */
	public static void toast(Context context, Object obj,
			Integer... duration_time) {
		if (obj == null)
			obj = "null";
		Toast toast = new Toast(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.toast_progress, null);
		layout.findViewById(R.id.toast_progress).setVisibility(View.GONE);
		TextView tx = (TextView) layout.findViewById(R.id.toast_text);
		tx.setText(obj.toString());
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Same layout as toast but with the progress view left visible.
	 */
	public static void toast_progress(Context context, Object obj,
			Integer... duration_time) {
		if (obj == null)
			obj = "null";
		Toast toast = new Toast(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.toast_progress, null);
		TextView tx = (TextView) layout.findViewById(R.id.toast_text);
		tx.setText(obj.toString());
		toast.setView(layout);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Returns a spinner dialog that has not been shown; the caller must call show(). Only the
	 * first cancel flag is used, and without one the dialog is cancelable.
	 */
	public static ProgressDialog show_process(Context context, String msg,
			Boolean... cancel) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(msg);
		if (cancel.length > 0) {
			dialog.setCancelable(cancel[0]);
		} else {
			dialog.setCancelable(true);
		}
		return dialog;
	}

	/**
	 * Horizontal variant whose progress runs from 0 to 100, matching percentage values such as
	 * those from HttpMultipartPost.
	 */
	public static ProgressDialog show_process_h(Context context, String msg,
			Boolean... cancel) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMax(100);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage(msg);
		if (cancel.length > 0) {
			dialog.setCancelable(cancel[0]);
		} else {
			dialog.setCancelable(true);
		}
		return dialog;
	}

	/**
	 * The single positive button just cancels the dialog; as with the others, the caller must show
	 * it.
	 */
	public static Dialog show_dialog(Context context, String title,
			String msg, Boolean... cancel) {
		AlertDialog dialog = new AlertDialog.Builder(context).setPositiveButton(
				"確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
		dialog.setTitle(title);
		dialog.setMessage(msg);
		if (cancel.length > 0) {
			dialog.setCancelable(cancel[0]);
		} else {
			dialog.setCancelable(true);
		}
		return dialog;
	}

	/**
	 * Defaults to true when the key has never been written.
	 */
	public static boolean checkController(Context mContext) {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return mPreferences.getBoolean("notice_controller", true);
	}

	public static void setController(Context mContext, boolean state) {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putBoolean("notice_controller", state);
		mEditor.commit();
	}

	/* 記錄最後一次顯示AddMob 的時間 */
	public static void setLastShowAdTime(Context mContext) {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor mEditor = mPreferences.edit();
		mEditor.putInt("lastday", Calendar.getInstance().get(Calendar.DATE));
		mEditor.commit();
	}

	/**
	 * Returns 0 when nothing was stored, a value Calendar.DATE never produces, so callers can tell
	 * "never shown" apart from any real day.
	 */
	public static int getLastShowAdTime(Context mContext) {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return mPreferences.getInt("lastday", 0);
	}
}
