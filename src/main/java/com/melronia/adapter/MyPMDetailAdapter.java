/*
 * Renders a private-message conversation as rows built once in the constructor. saveLinear walks
 * the PMdetailBean list and uses person_detail_right for messages whose sender id equals uid and
 * person_detail_left for all others. It fills in the date and message text and loads the sender
 * avatar into a WebView. Rows are stored in hashMap by list index, and getView returns the stored
 * row for its position, ignoring convertView.
 */
package com.melronia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melronia.bean.PMdetailBean;
import com.melronia.gugubaby.R;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class MyPMDetailAdapter extends BaseAdapter{
	
	private List<PMdetailBean> list;
	private LayoutInflater layoutInflater;
	private HashMap<Integer,LinearLayout> hashMap=new HashMap<Integer,LinearLayout>();
	
	public MyPMDetailAdapter(){}
	/**
	 * uid is only used during construction to choose each row's side; it is not kept.
	 */
	public MyPMDetailAdapter(Context context,List<PMdetailBean> list,String uid){
		this.list=list;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		saveLinear(uid);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout linearLayout=hashMap.get(position);
		convertView=linearLayout;
		return convertView;
	}
	
	//保存布局的方法
	public void saveLinear(String uid){
		for(int i=0;i<list.size();i++){
			PMdetail pMdetail=new PMdetail();
			LinearLayout linearLayout;
			WebView webView;
			TextView textView,textView2;
			// equals is called on getMsgfromid, so that value must be non-null; a null uid sends
			// every message to the left layout.
			if(list.get(i).getMsgfromid().equals(uid)){
				linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.person_detail_right, null);
				webView=(WebView) linearLayout.findViewById(R.id.webView1);
				textView=(TextView) linearLayout.findViewById(R.id.textView1);
				textView2=(TextView) linearLayout.findViewById(R.id.textView2);
			}else{
				linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.person_detail_left, null);
				webView=(WebView) linearLayout.findViewById(R.id.webView1);
				textView=(TextView) linearLayout.findViewById(R.id.textView1);
				textView2=(TextView) linearLayout.findViewById(R.id.textView2);
			}
			pMdetail.webView=webView;
			pMdetail.tv1=textView;pMdetail.tv2=textView2;
			
			pMdetail.tv1.setText(list.get(i).getDateline());
			pMdetail.tv2.setText(list.get(i).getMessage());
			pMdetail.webView.loadUrl(list.get(i).getFromavatar());
			// The single-column layout algorithm is set on the WebView's settings after loadUrl
			// has been issued for the same view.
			pMdetail.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			hashMap.put(i, linearLayout);
		}
	}
	
	class PMdetail{
		public WebView webView;
		public TextView tv1,tv2;
	}

}
