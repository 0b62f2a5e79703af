package com.melronia.gugubaby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.melronia.util.AsyncBitmapLoader;

import java.util.ArrayList;

/**
 * 帖内图片浏览：显示 extra "listimg" 中的图片地址
 */
public class PictureActivity extends Activity implements View.OnClickListener {
	private ImageView imBack;
	private ListView listView;
	private ArrayList<String> listImg;
	private AsyncBitmapLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picture);
		init();
	}

	public void init() {
		imBack = (ImageView) findViewById(R.id.imageView1);
		imBack.setOnClickListener(this);
		loader = new AsyncBitmapLoader(this, "Pimg");
		listImg = getIntent().getStringArrayListExtra("listimg");
		listView = (ListView) findViewById(R.id.listView1);
		listView.setAdapter(new PictureAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			finish();
			break;
		}
	}

	class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listImg.size();
		}

		@Override
		public Object getItem(int position) {
			return listImg.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PictureActivity.this).inflate(R.layout.picture_item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			// 未缓存的图片由回调在下载完成后显示
			Bitmap bitmap = loader.loadBitmap(imageView, listImg.get(position), new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
			imageView.setImageBitmap(bitmap);
			return convertView;
		}
	}
}
