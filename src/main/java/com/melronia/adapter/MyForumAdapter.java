/*
 * Shows a list of BoardsBean entries. Entries flagged "subforumlist" use the ex_item layout and
 * entries flagged "child" use ex_childitem. The row whose index equals selectItem is painted light
 * blue and all others white. setSelectItem only stores the index, so the caller must refresh the
 * list for the highlight to appear.
 */
package com.melronia.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melronia.bean.BoardsBean;
import com.melronia.gugubaby.R;

import java.util.List;

public class MyForumAdapter extends BaseAdapter{
	
	private List<BoardsBean> list;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelectItem is called.
	 */
	private int selectItem=-1;
	private LayoutInflater layoutInflater;
	private ForumList forumList;
	private LinearLayout linearLayout;
	
	public MyForumAdapter(){}
	public MyForumAdapter(Context context,List<BoardsBean> list){
		this.list=list;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setSelectItem(int selectItem){
		this.selectItem=selectItem;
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
		forumList=new ForumList();
		// A new row is inflated on every call and convertView is ignored. getFlag is compared with
		// equals, so it must not be null.
		if(list.get(position).getFlag().equals("subforumlist")){
			linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.ex_item, null);
		}else if(list.get(position).getFlag().equals("child")){
			linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.ex_childitem, null);
		}
		
		TextView textView=(TextView) linearLayout.findViewById(R.id.textView1);
		convertView=linearLayout;
		forumList.textView=textView;
		
		forumList.textView.setText(list.get(position).getName());
		
		//如果进行示当前选中的item，则改变其颜色
		if(position==selectItem){  
			convertView.setBackgroundColor(Color.rgb(123, 191, 234));  
        }else{  
        	convertView.setBackgroundColor(Color.WHITE);  
        } 
		
		return convertView;
	}
	
	class ForumList{
		public TextView textView;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if(observer!=null)
			super.unregisterDataSetObserver(observer);
	}

}
