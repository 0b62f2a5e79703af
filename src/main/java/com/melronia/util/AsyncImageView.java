package com.melronia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that loads its picture from the network off the main thread.
 */
public class AsyncImageView extends ImageView {
	private AsyncBitmapLoader loader;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loader = new AsyncBitmapLoader(context, "Smile");
	}

	/**
	 * Loads the picture at url through an AsyncBitmapLoader and sets it here when it arrives. The
	 * loader keeps its copy in its "Smile" folder under the address's last segment, which for a
	 * smiley is its fileName.
	 */
	public void asyncLoadBitmapFromUrl(String url, String fileName) {
		Bitmap bitmap = loader.loadBitmap(this, url,
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
	}
}
