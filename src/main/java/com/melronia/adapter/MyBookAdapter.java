/*
 * Builds the rows for one of two static book lists held by MyCollectionActivity. The `which` field
 * picks the list: 1 uses listBookT and 2 uses listBookF. A trailing prompt row is added when the
 * matching isShowT or isShowF flag is set. getCount and getView both read these same static lists
 * and flags, so the lists must not change between the two calls. Each book row's delete button
 * builds request parameters through getBookDelUrl, posts them to
 * MyCollectionActivity.parseXmlHandler and shows a progress dialog, which is stored back on the
 * activity.
 */
package com.melronia.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melronia.gugubaby.MyCollectionActivity;
import com.melronia.gugubaby.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressWarnings("deprecation")
public class MyBookAdapter extends BaseAdapter{
	
	/**
	 * Static and shared by every instance. The DelOnClickListener constructor writes it each time
	 * a row is built, so after a layout pass it holds the position of the last row built.
	 */
	public static int pos;
	private Context context;
	/**
	 * 1 selects listBookT and 2 selects listBookF; any other value makes getCount return 0 and
	 * getView return convertView untouched.
	 */
	private int which;
	/**
	 * When true, rows show tv3 and hide the delete button; when false, the reverse.
	 */
	private boolean isEdit;
	
	public MyBookAdapter(){}
	public MyBookAdapter(Context context,int which,boolean isEdit){
		this.context=context;
		this.which=which;
		this.isEdit=isEdit;
	}

	@Override
	public int getCount() {
		// Example: with 5 books and isShowT true the count is 6, and position 5 falls into the
		// prompt branch of getView.
		if(which==1){
			return MyCollectionActivity.isShowT?MyCollectionActivity.listBookT.size()+1:MyCollectionActivity.listBookT.size();
		}else if(which==2){
			if(MyCollectionActivity.isShowF){
				return MyCollectionActivity.listBookF.size()+1;
			}else{
				System.out.println("MyCollectionActivity.listBookF="+MyCollectionActivity.listBookF);
				return MyCollectionActivity.listBookF.size();
			}
		}
		return 0;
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
	public View getView(int position, View convertView, ViewGroup parent){
		// convertView is never reused: a fresh layout is inflated on every call, and the BookList
		// holder only groups the views found inside it.
		BookList bookList=new BookList();
		LayoutInflater layoutInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(which==1){
			if(position<MyCollectionActivity.listBookT.size()){
				LinearLayout linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.booklist_item, null);
				TextView tv1=(TextView) linearLayout.findViewById(R.id.textView1);
				TextView tv2=(TextView) linearLayout.findViewById(R.id.textView2);
				TextView tv3=(TextView) linearLayout.findViewById(R.id.textView3);
				Button btnDel=(Button) linearLayout.findViewById(R.id.button1);
				convertView=linearLayout;
				bookList.tv1=tv1;bookList.tv2=tv2;bookList.tv3=tv3;bookList.btnDel=btnDel;
				
				bookList.tv1.setText(MyCollectionActivity.listBookT.get(position).getTitle());
				bookList.tv2.setText(MyCollectionActivity.listBookT.get(position).getDateline());
				
				if(isEdit){
					bookList.tv3.setVisibility(View.VISIBLE);
					bookList.btnDel.setVisibility(View.GONE);
				}else{
					bookList.tv3.setVisibility(View.GONE);
					bookList.btnDel.setVisibility(View.VISIBLE);
					
				}
				// The listener keeps this row's position, so onClick looks up the favid from the
				// list at click time rather than now.
				bookList.btnDel.setOnClickListener(new DelOnClickListener(position));
			}else{
				LinearLayout linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.warn_item, null);
				TextView tv1=(TextView) linearLayout.findViewById(R.id.textView1);
				convertView=linearLayout;
				bookList.tv1=tv1;
				if(MyCollectionActivity.isShowT)
					bookList.tv1.setText("点击查看更多");
			}
		}else if(which==2){
			if(position<MyCollectionActivity.listBookF.size()){
				LinearLayout linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.booklist_item, null);
				TextView tv1=(TextView) linearLayout.findViewById(R.id.textView1);
				TextView tv2=(TextView) linearLayout.findViewById(R.id.textView2);
				TextView tv3=(TextView) linearLayout.findViewById(R.id.textView3);
				Button btnDel=(Button) linearLayout.findViewById(R.id.button1);
				convertView=linearLayout;
				bookList.tv1=tv1;bookList.tv2=tv2;bookList.tv3=tv3;bookList.btnDel=btnDel;
				
				bookList.tv1.setText(MyCollectionActivity.listBookF.get(position).getTitle());
				bookList.tv2.setText(MyCollectionActivity.listBookF.get(position).getDateline());
				
				if(isEdit){
					bookList.tv3.setVisibility(View.VISIBLE);
					bookList.btnDel.setVisibility(View.GONE);
				}else{
					bookList.tv3.setVisibility(View.GONE);
					bookList.btnDel.setVisibility(View.VISIBLE);
				}
				bookList.btnDel.setOnClickListener(new DelOnClickListener(position));
			}else{
				LinearLayout linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.warn_item, null);
				TextView tv1=(TextView) linearLayout.findViewById(R.id.textView1);
				convertView=linearLayout;
				bookList.tv1=tv1;
				if(MyCollectionActivity.isShowF)
					bookList.tv1.setText("点击查看更多");
			}
		}
		return convertView;
	}
	
	/**
	 * Assembles the form fields for a delete request: the username and password stored in
	 * MyCollectionActivity.sp under "uname" and "upsw" (null if absent), the action "del", the id
	 * type and the favorite id.
	 */
	public List<NameValuePair> getBookDelUrl(String favid,String idtype){
		List<NameValuePair> params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", MyCollectionActivity.sp.getString("uname", null)));
		params.add(new BasicNameValuePair("password", MyCollectionActivity.sp.getString("upsw", null)));
		params.add(new BasicNameValuePair("ac", "del"));
		params.add(new BasicNameValuePair("idtype", idtype));
		params.add(new BasicNameValuePair("favid", favid));
		return params;
	}
	
	private class DelOnClickListener implements View.OnClickListener{
		private int position;
		public DelOnClickListener(int position){
			this.position=position;
			pos=this.position;
		}
		@Override
		public void onClick(View v) {
			// The what code tells parseXmlHandler which list the deletion applies to. idtype "tid"
			// pairs with listBookT and "fid" pairs with listBookF.
			Message msg=new Message();
			if(which==1){
				msg.what=MyCollectionActivity.BOOK_DEL_T;
				msg.obj=getBookDelUrl(MyCollectionActivity.listBookT.get(position).getFavid(), "tid");
			}else if(which==2){
				msg.what=MyCollectionActivity.BOOK_DEL_F;
				msg.obj=getBookDelUrl(MyCollectionActivity.listBookF.get(position).getFavid(), "fid");
			}
			MyCollectionActivity.parseXmlHandler.sendMessage(msg);
			MyCollectionActivity.progressDialog=ProgressDialog.show(context, null, "删除中...");
		}
	}
	
	class BookList{
		public TextView tv1,tv2,tv3;
		public Button btnDel;
	}

}
