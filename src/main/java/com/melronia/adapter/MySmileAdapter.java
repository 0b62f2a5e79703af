/*
 * Shows one page of smiley icons. The constructor copies up to PAGE_SIZE entries for the given
 * page out of the full list. getView sizes each cell to a seventh of the display width and loads
 * the icon from assets under "smile/" by name, falling back to an asynchronous download from the
 * bean's link. Tapping a cell appends the smiley's key to SendActivity's static text field when
 * flag is 1, or PostActivity's otherwise, and moves the cursor to the end.
 */
package com.melronia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melronia.bean.SmileBean;
import com.melronia.gugubaby.PostActivity;
import com.melronia.gugubaby.R;
import com.melronia.gugubaby.SendActivity;
import com.melronia.util.AsyncImageView;
import com.melronia.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MySmileAdapter extends BaseAdapter{

	public static final int NOTICE=555;
	private Context context;
	/**
	 * Holds only this page's entries, so positions here are page-relative.
	 */
	private List<SmileBean> list;//当前页显示的数据集合
    private Display display;
    private int flag;
    private static final int PAGE_SIZE=28;	
	
	public MySmileAdapter(Context context,List<SmileBean> listSmile,int page,Display display,int flag,Handler mainHandler,int pageCount){
		this.context=context;
		this.list=new ArrayList<SmileBean>();
		this.display=display;
        this.flag=flag;
		
		System.out.println("adapter0");
		//计算出当前页显示的记录
		int start = page * PAGE_SIZE;
		int end = start + PAGE_SIZE;
		for(int i=start; i< listSmile.size() && i < end; i++) {
			this.list.add(listSmile.get(i));
		}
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
	public View getView(int position, View convertView, ViewGroup parent){
		SmileList smileList = null;
		// Unlike the other adapters, rows are recycled: a holder is tagged on first inflation and
		// read back every time. Everything below must therefore reset each view for the new
		// position.
		if(convertView==null){
			smileList=new SmileList();
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.smile_item, null);
			
			AsyncImageView imageView=(AsyncImageView) linearLayout.findViewById(R.id.imageView1);
			RelativeLayout rLayout=(RelativeLayout) linearLayout.findViewById(R.id.relativeLayout1);
			convertView=linearLayout;
			smileList.imageView=imageView;
			smileList.rLayout=rLayout;
			convertView.setTag(smileList);
		}
		smileList=(SmileList) convertView.getTag();
		
		ViewGroup.LayoutParams params=smileList.rLayout.getLayoutParams();
		// Integer division: on a 720 px wide display each cell is 102 px square.
		params.width=display.getWidth()/7;
		params.height=display.getWidth()/7;
		smileList.rLayout.setLayoutParams(params);
		// A new listener is attached on every bind so that a recycled cell reports its current
		// position, not the one it was first built for.
		smileList.rLayout.setOnClickListener(new ImgOnClickListener(position));
		
		Bitmap bmp = null;
		try {
			// A missing asset throws IOException, which is printed and leaves bmp null; a null
			// result in either case selects the download branch below.
			bmp = ImageUtils.parseImg(context.getAssets().open("smile"+File.separator+list.get(position).getName()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(bmp!=null)	{		
			smileList.imageView.setImageBitmap(bmp);
		}else{
			smileList.imageView.asyncLoadBitmapFromUrl(list.get(position).getLink(),list.get(position).getName());
		}

		return convertView;
	}
	
	/**
	 * Decodes a bitmap from a file path. An IOException is printed and gives null, and
	 * decodeStream also returns null when the data cannot be decoded.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		 Bitmap bitmap = null;
		 try {
		  FileInputStream fis = new FileInputStream(url);
		  bitmap = BitmapFactory.decodeStream(fis);
		  fis.close();
		 } catch (IOException e) {
		  e.printStackTrace();
		 } 
		 return bitmap;
	}
	
	class SmileList{
		public AsyncImageView imageView;
		public RelativeLayout rLayout;
	}
	
	private class ImgOnClickListener implements View.OnClickListener{
		private int position;
		
		public ImgOnClickListener(int position){
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			if(flag==1){
				// setText replaces the whole text and moves the cursor, so setSelection puts it
				// back at the end. The activity's static etContent must already be set when a cell
				// is tapped.
				SendActivity.etContent.setText(SendActivity.etContent.getText().toString()+list.get(position).getKey());
				SendActivity.etContent.setSelection(SendActivity.etContent.getText().toString().length());
			}else{
				PostActivity.etContent.setText(PostActivity.etContent.getText().toString()+list.get(position).getKey());
				PostActivity.etContent.setSelection(PostActivity.etContent.getText().toString().length());
			}
		}
	}

}
