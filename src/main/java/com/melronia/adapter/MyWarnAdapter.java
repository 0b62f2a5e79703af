/*
 * Shows a reminders list: a "提醒" header row, then one row per WarnBean, then a load-more row when
 * the static CheckWarnActivity.isShow is true. The item rows are built once by saveLinear in the
 * constructor and kept in hashMap by list index. getView then returns those same views, so each
 * WebView loads its URL only at construction. getCount reads isShow on every call.
 */
package com.melronia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melronia.bean.WarnBean;
import com.melronia.gugubaby.CheckWarnActivity;
import com.melronia.gugubaby.R;

import java.util.HashMap;
import java.util.List;

public class MyWarnAdapter extends BaseAdapter {
	private Context context;
	private List<WarnBean> list;
	private LayoutInflater layoutInflater;
	/**
	 * Prebuilt item rows keyed by list index; getView reads key position - 1.
	 */
	private HashMap<Integer, LinearLayout> hashMap=new HashMap<Integer, LinearLayout>();
	
	public MyWarnAdapter() {

	}

	public MyWarnAdapter(Context context, List<WarnBean> list) {
		this.list = list;
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Runs after the inflater is fetched, because it inflates every item row.
		saveLinear(list);
	}

	@Override
	public int getCount() {
		if(CheckWarnActivity.isShow){
			// With 3 warnings the rows are the header, 3 items and the load-more row, 5 in all;
			// without isShow, 4.
			return list.size()+2;
		}else{
			return list.size()+1;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Header row: convertView is ignored and a new layout is inflated each time.
		if (position == 0) {
			WarnList warnList = new WarnList();
			LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.thread_item2, null);
			TextView textView=(TextView)linearLayout.findViewById(R.id.textView1);
			convertView=linearLayout;
			warnList.tv1=textView;
			warnList.tv1.setText("提醒");
		} else if(position<=list.size()){
			// 使用构造时预先生成的条目视图
			LinearLayout linearLayout=hashMap.get(position-1);
			convertView=linearLayout;
		}else if(position>list.size()){
			WarnList warnList = new WarnList();
			LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.warn_item, null);
			TextView textView=(TextView)linearLayout.findViewById(R.id.textView1);
			convertView=linearLayout;
			warnList.tv1=textView;
			warnList.tv1.setText("点击查看更多");
		}
		return convertView;
	}

	public void saveLinear(List<WarnBean> list){
		for(int i=0;i<list.size();i++){
			WarnList warnList = new WarnList();
			LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.friends_item, null);
			WebView webView=(WebView)linearLayout.findViewById(R.id.webView1);
			TextView textView1=(TextView)linearLayout.findViewById(R.id.textView1);
			// View id textView3 becomes tv2, which shows the date in blue; id textView2 becomes
			// tv3, whose visibility is set below.
			TextView textView2 = (TextView)linearLayout.findViewById(R.id.textView3);
			TextView textView3 = (TextView)linearLayout.findViewById(R.id.textView2);
			warnList.webView=webView;
			warnList.tv1=textView1;
			warnList.tv2=textView2;
			warnList.tv3=textView3;
			warnList.tv1.setText(Html.fromHtml(list.get(i).getNote()));
			warnList.tv2.setText(list.get(i).getDateline());
			warnList.tv2.setTextColor(Color.BLUE);
			warnList.webView.loadUrl(list.get(i).getFaurl());
			// tv3 shows for "回复" items and for "系统" items whose note contains the thread-link
			// prefix held in the literal. Otherwise INVISIBLE keeps its space.
			if((list.get(i).getType().equals("系统")&&list.get(i).getNote().indexOf("http://www.forum.example/thread-")!=-1)||list.get(i).getType().equals("回复")){
				warnList.tv3.setVisibility(View.VISIBLE);
			}else{
				warnList.tv3.setVisibility(View.INVISIBLE);
			}
			hashMap.put(i, linearLayout);
		}
	}
	
	/**
	 * Per-row holder used only while building; it is never set as a view tag.
	 */
	class WarnList {
		public WebView webView;
		public TextView tv1,tv2,tv3;
	}
}
