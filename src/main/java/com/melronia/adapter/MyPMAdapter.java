/*
 * Shows a private-message list: a fixed header row first, then one prebuilt row per PMlistBean.
 * saveLinear runs from the constructor and inflates friends_item for each message. It makes
 * textView4 visible for the date, fills in the sender and subject, loads the avatar URL into a
 * WebView, and stores the row in hashMap by list index. getCount adds one for the header, so
 * getView shifts positions down by one when it looks up stored rows.
 */
package com.melronia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melronia.bean.PMlistBean;
import com.melronia.gugubaby.R;

import java.util.HashMap;
import java.util.List;

public class MyPMAdapter extends BaseAdapter{
	
	private List<PMlistBean> list;
	private LayoutInflater layoutInflater;
	private LinearLayout linearLayout;
	private HashMap<Integer,LinearLayout> hashMap=new HashMap<Integer,LinearLayout>();
	
	public MyPMAdapter(){}
	
	public MyPMAdapter(Context context,List<PMlistBean> list){
		this.list=list;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		saveLinear();
	}

	@Override
	public int getCount() {
		// Example: 3 messages give 4 rows; position 0 is the header and positions 1 to 3 map to
		// keys 0 to 2.
		return list.size()+1;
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
		// The header is inflated anew on every call from thread_item2; only the message rows are
		// cached.
		if(position==0){
			PMList pMList=new PMList();
			linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.thread_item2, null);
			TextView textView=(TextView) linearLayout.findViewById(R.id.textView1);
			convertView=linearLayout;
			pMList.tv1=textView;
			pMList.tv1.setText("短信");
		}else{
			linearLayout=hashMap.get(position-1);
			convertView=linearLayout;
			// Background alternates by adapter position: even positions get a light pink and odd
			// ones white, so the first message row (position 1) is white.
			if(position%2==0)
				linearLayout.setBackgroundColor(Color.rgb(255, 240, 248));
			else
				linearLayout.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		return convertView;
	}
	
	//保存布局的方法
	public void saveLinear(){
		for(int i=0;i<list.size();i++){
			PMList pMList=new PMList();
			LinearLayout linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.friends_item, null);
			WebView webView=(WebView) linearLayout.findViewById(R.id.webView1);
			TextView textView=(TextView) linearLayout.findViewById(R.id.textView1);
			TextView textView2=(TextView) linearLayout.findViewById(R.id.textView3);
			TextView textView3=(TextView) linearLayout.findViewById(R.id.textView4);
			// Set explicitly because MyFriendAdapter inflates the same friends_item layout and
			// leaves this view as inflated.
			textView3.setVisibility(View.VISIBLE);
			pMList.webView=webView;
			pMList.tv1=textView;pMList.tv2=textView2;pMList.tv3=textView3;
			
			pMList.tv1.setText(list.get(i).getMsgusername());
			pMList.tv2.setText(list.get(i).getSubject());
			pMList.tv3.setText(list.get(i).getDateline());
			pMList.webView.loadUrl(list.get(i).getAvatar());
			hashMap.put(i, linearLayout);
		}
	}
	
	class PMList{
		public WebView webView;
		public TextView tv1,tv2,tv3;
	}

}
