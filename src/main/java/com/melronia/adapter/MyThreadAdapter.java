/*
 * Feeds a list view of one board's threads. Row 0 shows the board name, and each later row n shows
 * list item n - 1. Type "1" items get a freshly inflated row filled from the bean, with an icon
 * from AsyncBitmapLoader. Type "4" and "5" items instead reuse rows that saveAD builds once in the
 * constructor and keeps in hashMap: a WebView page or a sized banner ad. getView also switches
 * ThreadlistActivity.reLayout1 by position and alternates row backgrounds.
 */
package com.melronia.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.melronia.bean.BoardsBean;
import com.melronia.bean.ThreadBean;
import com.melronia.gugubaby.R;
import com.melronia.gugubaby.ThreadlistActivity;
import com.melronia.util.AsyncBitmapLoader;
import com.melronia.util.MyAdView;

import java.util.HashMap;
import java.util.List;

public class MyThreadAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<ThreadBean> list;
	private AsyncBitmapLoader loader;
	/**
	 * Scratch holder that getView and saveAD replace on each pass; it is never set as a view tag,
	 * so no views are recycled through it.
	 */
	private ThreadList threadList = new ThreadList();
	/**
	 * Prebuilt rows for ad-type items, keyed by index into list rather than by row position;
	 * getView looks them up with position - 1.
	 */
	private HashMap<Integer, LinearLayout> hashMap = new HashMap<Integer, LinearLayout>();
	/**
	 * Only the banner created last stays referenced here; earlier ones live only inside their rows
	 * in hashMap.
	 */
	private MyAdView myAdView;
	private LinearLayout linearLayout;
	private BoardsBean boardsBean;

	public MyThreadAdapter() {

	}

	public MyThreadAdapter(Context context, List<ThreadBean> list,
			BoardsBean boardsBean) {
		this.context = context;
		this.list = list;
		this.boardsBean = boardsBean;
		// The inflater must be set before saveAD runs at the end of the constructor, because
		// saveAD inflates the ad rows.
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Loads thread icons; getView shows a returned bitmap at once, and the callback sets one
		// that arrives later.
		loader = new AsyncBitmapLoader(context, "Ticon");
		// 处理非一般帖
		saveAD();
	}

	@Override
	public int getCount() {
		// One extra row for the board-name header, e.g. 10 threads give 11 rows.
		return list.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// row 0 is the board's name, so row n shows list item n - 1
		return position == 0 ? null : list.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Header row: convertView is ignored and a new layout is inflated on every call.
		if (position == 0) {
			threadList = new ThreadList();
			linearLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.thread_item2, null);
			TextView textView = (TextView) linearLayout
					.findViewById(R.id.textView1);
			convertView = linearLayout;
			threadList.textView = textView;
			threadList.textView.setText(boardsBean.getName());
		} else {
			// 当前帖子是一般帖时
			if (list.get(position - 1).getType().equals("1")) {
				// Normal thread: a new row is inflated every time rather than reusing convertView.
				threadList = new ThreadList();
				linearLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.thread_item, null);
				ImageView imageView = (ImageView) linearLayout
						.findViewById(R.id.imageView1);
				TextView tvSubject = (TextView) linearLayout
						.findViewById(R.id.textView1);
				TextView tvAuthor = (TextView) linearLayout
						.findViewById(R.id.textView2);
				TextView tvDateline = (TextView) linearLayout
						.findViewById(R.id.textView4);
				TextView tvViews = (TextView) linearLayout
						.findViewById(R.id.textView5);
				TextView tvLastposter = (TextView) linearLayout
						.findViewById(R.id.textView7);
				TextView tvTypename = (TextView) linearLayout
						.findViewById(R.id.textView8);
				TextView tvLastpost = (TextView) linearLayout
						.findViewById(R.id.textView9);
				convertView = linearLayout;
				threadList.imageView = imageView;
				threadList.tvSubject = tvSubject;
				threadList.tvAuthor = tvAuthor;
				threadList.tvDateline = tvDateline;
				threadList.tvViews = tvViews;
				threadList.tvLastposter = tvLastposter;
				threadList.tvTypename = tvTypename;
				threadList.tvLastpost = tvLastpost;
				// A null return leaves the default icon in place until the callback sets the
				// loaded bitmap on the same ImageView.
				Bitmap bitmap = loader.loadBitmap(threadList.imageView, list
						.get(position - 1).getIconurl(),
						new AsyncBitmapLoader.ImageCallBack() {

							@Override
							public void imageLoad(ImageView imageView,
									Bitmap bitmap) {
								imageView.setImageBitmap(bitmap);
							}
						});

				// 显示图标
				if (bitmap == null) {
					threadList.imageView.setImageResource(R.drawable.icon);
				} else {
					threadList.imageView.setImageBitmap(bitmap);
				}
				// Subjects may carry HTML markup, so they go through Html.fromHtml instead of
				// being shown raw.
				threadList.tvSubject.setText(Html.fromHtml(list.get(
						position - 1).getSubject()));
				threadList.tvAuthor
						.setText(list.get(position - 1).getAuthor());
				threadList.tvDateline.setText(list.get(position - 1)
						.getDateline());
				threadList.tvViews.setText(list.get(position - 1).getViews());
				threadList.tvLastposter.setText(list.get(position - 1)
						.getLastposter());
				// A type name such as "Q&A" shows as "[Q&A]"; an empty one is made INVISIBLE,
				// which keeps its space in the layout.
				if (list.get(position - 1).getTypename().length() > 0) {
					threadList.tvTypename.setText("["
							+ list.get(position - 1).getTypename() + "]");
				} else {
					threadList.tvTypename.setVisibility(View.INVISIBLE);
				}
				threadList.tvLastpost
						.setText(list.get(position - 1).getLastpost());
			} else {
				// Ad rows come from saveAD, so row 3 uses the view built for list index 2, with
				// the page or ad it already loaded.
				linearLayout = hashMap.get(position - 1);
				convertView = linearLayout;
			}
			// 切换标题栏
			if (position >= 8) {
				// Rows 8 and beyond show the bar, rows below 7 hide it, and row 7 leaves it as it
				// is.
				ThreadlistActivity.reLayout1.setVisibility(View.VISIBLE);
			} else if (position < 7) {
				ThreadlistActivity.reLayout1.setVisibility(View.INVISIBLE);
			}

			// 交替帖子背景颜色
			if (position % 2 == 0) {
				// Even rows get a light pink background and odd rows white; the header row 0 gets
				// neither, because it skips this branch.
				convertView.setBackgroundColor(Color.rgb(255, 240, 248));
			} else {
				convertView.setBackgroundColor(Color.rgb(255, 255, 255));
			}
		}
		return convertView;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is dropped instead of being passed to the superclass.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Per-row view holder; each row kind fills only the fields it has.
	 */
	class ThreadList {
		public WebView webView;
		public LinearLayout linear;
		public ImageView imageView;
		public TextView tvSubject, tvAuthor, tvDateline, tvViews, tvLastposter,
				tvTypename, tvLastpost, textView;
	}

	/**
	 * 此方法用来保存listView中加载webView或广告的对象，以及相应的加载url
	 * 
	 */
	public void saveAD() {
		// Runs once over the whole list. Because getView returns these same view objects, each
		// page or banner is loaded only once per adapter.
		for (int i = 0; i < list.size(); i++) {
			// 类型4为网页广告，类型5为广告条
			if (list.get(i).getType().equals("4")) {
				threadList = new ThreadList();
				LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.thread_item1, null);
				WebView webView = (WebView) linearLayout
						.findViewById(R.id.webView1);
				threadList.webView = webView;
				// JavaScript is enabled before the URL loads, so it applies to that page.
				threadList.webView.getSettings().setJavaScriptEnabled(true);
				threadList.webView.loadUrl(list.get(i).getAdsurl());
				hashMap.put(i, linearLayout);
			} else if (list.get(i).getType().equals("5")) {
				threadList = new ThreadList();
				LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.ad, null);
				LinearLayout linear = (LinearLayout) linearLayout
						.findViewById(R.id.LinearLayout01);
				System.out.println("gd=" + list.get(i).getSheight());
				// 获取父容器的布局对象
				ViewGroup.LayoutParams params = linear.getLayoutParams();
				// The height string is read as dp and converted to pixels, e.g. "50" at density
				// 2.0 becomes 100 px. A non-numeric value throws NumberFormatException out of the
				// constructor.
				params.height = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, Float.parseFloat(list
								.get(i).getSheight()), context.getResources()
								.getDisplayMetrics());
				// 设置父容器的高度
				linear.setLayoutParams(params);
				threadList.linear = linear;
				// The context is cast to Activity, so an adapter whose list holds type-5 items
				// must be built with an Activity.
				myAdView = new MyAdView((Activity) context, AdSize.BANNER,
						list.get(i).getUnitid());
				threadList.linear.addView(myAdView);
				myAdView.loadAd(new AdRequest());
				// Keyed by list index i, which matches getView's position - 1.
				hashMap.put(i, linearLayout);
				System.out.println("i=" + i + "id=" + list.get(i).getUnitid());
			}
		}
	}
}
