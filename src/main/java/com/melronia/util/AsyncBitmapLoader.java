/*
 * Returns a bitmap for an image URL from an in-memory map of soft references or from a local
 * folder, and otherwise downloads it on a new thread. The downloaded image is handed to
 * ImageCallBack on the thread that asked for it and is then saved as a PNG into that folder. The
 * folder is the external storage path or the app's files path, plus a fixed subfolder and this
 * instance's name. That choice comes from static fields that every constructor resets. A call that
 * starts a download returns null, and the image arrives later through the callback.
 */
package com.melronia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AsyncBitmapLoader {
	// written by the download threads and read on the UI thread
	private Map<String, SoftReference<Bitmap>> imageCache = null;
	private String name;
	/**
	 * Static, so the loader constructed most recently decides the storage root for every instance.
	 */
	public static boolean hasSD = false;
	public static String sdPath;
	public static String proPath;
	public AsyncBitmapLoader(Context mContext, String name) {
		this.name = name;
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		hasSD = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		sdPath = Environment.getExternalStorageDirectory().getPath();
		proPath = mContext.getFilesDir().getPath();
	}

	/**
	 * Creates a Handler, so it must be called on a thread that has a Looper, normally the UI
	 * thread, which is where the callback will then run.
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
			final ImageCallBack imageCallBack) {
		if (imageCache.containsKey(imageURL)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageURL);
			// If the soft reference has been cleared, this branch skips the disk lookup and falls
			// through to a fresh download.
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		} else {
			// The cache file name is the text after the last slash, for example "a/b/c.png" gives
			// "c.png"; a URL without a slash gives the whole URL.
			String imageString = imageURL.substring(imageURL.lastIndexOf("/") + 1);
			String filePath;
			if (hasSD) {
				filePath = sdPath + "/GuGuBaby/" + name + "/";
			} else {
				filePath = proPath + "/GuGuBaby/" + name + "/";
			}
			File file = new File(filePath);
			File[] files = file.listFiles();
			if(files!=null){
				int i;
				for (i = 0; i < files.length; i++) {
					if (imageString.equals(files[i].getName())) {
						break;
					}
				}
				if (i < files.length) {
					// A disk hit is decoded on every call and is not put into the memory cache.
					return BitmapFactory.decodeFile(filePath + imageString);
				}
			}

		}
		// Bound to the calling thread's Looper, so imageLoad runs on that thread rather than on
		// the download thread.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);
			}
		};
		new Thread() {
			public void run() {
				InputStream is = HttpUtils.getStreamFromURL(imageURL);
				Bitmap bimage = BitmapFactory.decodeStream(is);
				// A null result is cached too; its reference always yields null, so the next call
				// for the same URL downloads again.
				imageCache.put(imageURL, new SoftReference<Bitmap>(bimage));
				// The callback is posted before the disk write, so the view updates without
				// waiting for the file to be saved.
				Message message = handler.obtainMessage(0,bimage);
				handler.sendMessage(message);
				// nothing to write to disk if the download could not be decoded
				if (bimage == null) {
					return;
				}
				String filePath = null;
				if (hasSD) {
					filePath = sdPath + "/GuGuBaby/" + name + "/";
				} else {
					filePath = proPath + "/GuGuBaby/" + name + "/";
				}
				File file = new File(filePath);

				if (!file.exists()) {

					boolean mkdir = file.mkdirs();
					System.out.println("Y/N=" + mkdir);
					System.out.println("创建");
				}
				File imageFile = new File(filePath
						+ imageURL.substring(imageURL.lastIndexOf("/") + 1));

				if (!imageFile.exists()) {
					try {
						imageFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(
							imageFile);

					// PNG is lossless, so the quality value 100 has no effect on the output.
					bimage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			};
		}.start();
		return null;
	}

	/**
	 * Receives the view passed to loadBitmap and a bitmap that is null when the download could not
	 * be decoded.
	 */
	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
