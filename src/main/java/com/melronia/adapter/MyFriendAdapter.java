/*
 * Shows friend rows that are all built up front. The constructor calls saveLinear, which inflates
 * one friends_item layout per FriendBean, fills in the name and recent note, starts loading the
 * image URL into a WebView, and stores the row in hashMap. getView only returns the stored row, so
 * each WebView loads once and keeps its content while the list scrolls. Rows reflect the list as
 * it was at construction.
 */
package com.melronia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melronia.bean.FriendBean;
import com.melronia.gugubaby.R;

import java.util.HashMap;
import java.util.List;

public class MyFriendAdapter extends BaseAdapter{
	
	private List<FriendBean> list;
	private LayoutInflater layoutInflater;
	private FriendList friendList;
	private LinearLayout linearLayout;
	/**
	 * Keys are 0-based list indexes, so they match getView's position argument directly.
	 */
	private HashMap<Integer,LinearLayout> hashMap=new HashMap<Integer,LinearLayout>();
	
	public MyFriendAdapter(){}
	
	public MyFriendAdapter(Context context,List<FriendBean> list){
		this.list=list;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		saveLinear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; the row prebuilt for this index is handed back as is.
		linearLayout=hashMap.get(position);
		return linearLayout;
	}
	
	//保存布局的方法
	@SuppressWarnings("deprecation")
	public void saveLinear(){
		for(int i=0;i<list.size();i++){
			friendList=new FriendList();
			LinearLayout linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.friends_item, null);
			WebView webView=(WebView) linearLayout.findViewById(R.id.webView1);
			TextView textView=(TextView) linearLayout.findViewById(R.id.textView1);
			TextView textView2=(TextView) linearLayout.findViewById(R.id.textView3);
			friendList.webView=webView;
			friendList.textView=textView;friendList.textView2=textView2;
			
			friendList.textView.setText(list.get(i).getUname());
			friendList.textView2.setText(list.get(i).getRecentnote());
			friendList.webView.loadUrl(list.get(i).getImage());
			hashMap.put(i, linearLayout);
		}
	}
	
	class FriendList{
		public WebView webView;
		public TextView textView,textView2;
	}

}
