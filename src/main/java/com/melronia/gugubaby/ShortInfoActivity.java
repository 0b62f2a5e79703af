/*
 * Shows the user's private-message list and lets them open a message, write a new one or go back
 * to the main screen. init starts a ParseXml worker, waits for its handler, then requests the list
 * through doSend with a URL carrying the stored uid, and pull-to-refresh repeats the same request.
 * mainHandler fills the adapter from parseXml.getListPM(), or from an empty list on failure, and
 * always clears the progress dialog and the refresh indicator. Rows map to listPM entries offset
 * by two, and a tap passes the message's uid and subject to PMDetailActivity.
 */
package com.melronia.gugubaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.melronia.adapter.MyPMAdapter;
import com.melronia.bean.PMlistBean;
import com.melronia.parse.ParseXml;
import com.melronia.util.MyListView;
import com.melronia.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class ShortInfoActivity extends Activity implements View.OnClickListener{
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;
	private Button btnSend;
	private ParseXml parseXml;
	private ImageView imBack;
	private MyListView listView;
	private List<PMlistBean> listPM;
	/**
	 * Value doSend puts in Message.what for list requests to the parser handler.
	 */
	public static final int PMLIST=95;
	private Handler parseXmlHandler;
	private GoogleAnalyticsTracker tracker;
	private Handler mainHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		try{
    			// The list is read from the worker itself rather than from msg.obj, so getListPM
    			// must already hold the new result when PMLIST_OK arrives.
    			if(msg.what==ParseXml.PMLIST_OK){
    				listPM=parseXml.getListPM();
    				// An empty list still gets an adapter after the notice, so any list shown
    				// earlier is replaced instead of left on screen.
    				if(listPM.size()>0){
    					listView.setAdapter(new MyPMAdapter(ShortInfoActivity.this,listPM));
    				}else{
    					builder=new AlertDialog.Builder(ShortInfoActivity.this);
		        		builder.setTitle("提示");
		        		builder.setMessage("PM列表为空");
		        		builder.setPositiveButton("确定",
		        				new DialogInterface.OnClickListener()
		        				{
		        					public void onClick(DialogInterface dialog, int which)
		        					{
		        						dialog.cancel();
		        					}
		        				});
		        		builder.create().show();
    					listView.setAdapter(new MyPMAdapter(ShortInfoActivity.this,listPM));
    				}
    			}else if(msg.what==ParseXml.PMLIST_FAIL){
    				builder=new AlertDialog.Builder(ShortInfoActivity.this);
    		        if(msg.arg2==0){
    		        	builder.setTitle("错误代号：13505");
    		        	builder.setMessage("网络不稳定，请求服务器失败");
    		        }else if(msg.arg2==1){
    		        	builder.setTitle("错误代号：13403");
    		        	builder.setMessage("PM列表获取失败");
    		        }
    		        builder.setPositiveButton("确定",
		        				new DialogInterface.OnClickListener()
		        				{
		        					public void onClick(DialogInterface dialog, int which)
		        					{
		        						dialog.cancel();
		        					}
		        				});
		        	builder.create().show();
		        	// On failure the list is reset to empty, so the click listener's lookup can no
		        	// longer reach entries from an earlier load.
		        	listPM=new ArrayList<PMlistBean>();
	             	listView.setAdapter(new MyPMAdapter(ShortInfoActivity.this,listPM));
    			}
    		}catch(Exception e){
    			 e.printStackTrace();
    		}finally{
    			 // progressDialog exists only once init has shown it, so the null check covers a
    			 // reply that arrives before then; onRefreshComplete ends the pull indicator
    			 // whatever the outcome.
    			 if(progressDialog!=null){
    				progressDialog.dismiss();
    			 }
    			listView.onRefreshComplete();
    		}
    	  }
    };
    
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shortinfo);
		init();
    }
    
    public void init(){
    	listView=(MyListView)findViewById(R.id.listView1);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			// A pull reissues the same list request without a progress dialog; only the list's own
			// refresh state shows.
			public void onRefresh() {
				doSend(getPMlistUrl());
			}
	    });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            	// the first two rows are list headers
            	if(position>1){
	        		Intent intent=new Intent(ShortInfoActivity.this,PMDetailActivity.class);
	        		// Row 2 maps to listPM index 0, so tapping row 5 opens index 3, the fourth
	        		// message.
	        		intent.putExtra("pmuid", listPM.get(position-2).getMsguid());
	        		intent.putExtra("subject", listPM.get(position-2).getSubject());
	        		startActivity(intent);
            	}
            }
        });
    	btnSend=(Button)findViewById(R.id.button1);
    	btnSend.setOnClickListener(this);
    	imBack=(ImageView)findViewById(R.id.imageView1);
    	imBack.setOnClickListener(this);
    	
    	parseXml=new ParseXml(mainHandler);
    	parseXml.start();
    	// wait until the parser thread has created its handler
    	do{
			parseXmlHandler=parseXml.getParseHandler();
		}while(parseXmlHandler==null);
		// The first load is queued only after the handler wait above, and the progress dialog is
		// shown just after it.
		doSend(getPMlistUrl());
        progressDialog=ProgressDialog.show(this, null, "更新中...");
        try{
        	 // Analytics errors are caught and only printed, so they never stop the screen from
        	 // opening.
        	 tracker=GoogleAnalyticsTracker.getInstance();
		     tracker.setCustomVar(1, "version", VersionUtils.getVersion(this));
		     tracker.trackPageView("短信息"); 
		     tracker.dispatch();
        }catch(Exception e){
        	System.out.println("统计失败");
        }
    }

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.imageView1:
				// Back starts MainActivity and finishes this screen instead of just returning.
				Intent intent=new Intent(this,MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.button1:
				Intent intent1=new Intent(this,SendPMActivity.class);
				startActivity(intent1);
				break;
		}
	}
	
	/**
	 * Builds the list URL with the stored uid as its only query parameter, which is empty when no
	 * login is saved; the StringBuilder itself goes into the message.
	 */
	public StringBuilder getPMlistUrl(){
    	StringBuilder url=new StringBuilder("http://android.service.example/v1_0_0/pmlist.php");
    	url.append("?");
    	SharedPreferences sp=getSharedPreferences("LoginInfo", MODE_PRIVATE);
    	url.append("uid="+sp.getString("uid",""));
    	System.out.println("短信息url-->"+url);
    	return url;
    }
    
    /**
     * Tags the URL with PMLIST and posts it to the worker's handler; results come back through
     * mainHandler.
     */
    public void doSend(StringBuilder url){
		Message msg1=new Message();
		msg1.what=ShortInfoActivity.PMLIST;
		msg1.obj=url;
		parseXmlHandler.sendMessage(msg1);
    }
}
