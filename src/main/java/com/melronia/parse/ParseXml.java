/*
 * Runs a background Looper thread that turns request messages into network calls and XML parsing,
 * then reports the outcome to a caller-supplied Handler. A caller starts the thread, waits until
 * getParseHandler() returns non-null, and sends a Message whose what picks the request and whose
 * obj carries a URL, form parameters or a multipart body. handleMessage fetches the body through a
 * goTOGetXML overload into the shared result field and passes it to the matching parse method,
 * which sends an OK or FAIL code to mainHandler. Most parsers leave their output in list fields
 * that the caller reads later through the getters, while a few put a bean or string in msg.obj.
 */
package com.melronia.parse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import com.melronia.bean.BoardsBean;
import com.melronia.bean.BookListBean;
import com.melronia.bean.FriendBean;
import com.melronia.bean.LoginBean;
import com.melronia.bean.PMdetailBean;
import com.melronia.bean.PMlistBean;
import com.melronia.bean.SendBean;
import com.melronia.bean.SmileBean;
import com.melronia.bean.ThreadBean;
import com.melronia.bean.UnreadBean;
import com.melronia.bean.UserBean;
import com.melronia.bean.UserTopicBean;
import com.melronia.bean.WarnBean;
import com.melronia.db.MySQLiteSmile;
import com.melronia.util.MyUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.xmlpull.v1.XmlPullParser;

public class ParseXml extends Thread{
	//返回的状态码
	public static final int LOGIN_OK=11;
	/**
	 * On a FAIL message, arg2 gives the cause. It is 0 when the request returned no body, which
	 * goTOGetXML reports, and 1 when parsing threw, which the catch block of each parse method
	 * reports.
	 */
	public static final int LOGIN_FAIL=12;
	public static final int FORUM_OK=16;
	public static final int FORUM_FAIL=17;
	public static final int THREAD_OK=21;
	public static final int THREAD_FAIL=22;
	public static final int FRIENDS_OK=26;
	public static final int FRIENDS_FAIL=27;
	public static final int USER_OK=31;
	public static final int USER_FAIL=32;
	public static final int USER_TOPIC_OK=34;
	public static final int USER_TOPIC_FAIL=35;
	public static final int REPLAY_OK=41;
	public static final int REPLAY_FAIL=42;
	public static final int PM_OK=37;
	public static final int PM_FAIL=38;
	public static final int POST_OK=47;
	public static final int POST_FAIL=48;
	public static final int BOOKF_OK=51;
	public static final int BOOKF_FAIL=52;
	public static final int BOOKT_OK=56;
	public static final int BOOKT_FAIL=57;
	public static final int PERSON_OK=61;
	public static final int PERSON_FAIL=62;
	public static final int PERSON_TOPIC_OK=66;
	public static final int PERSON_TOPIC_FAIL=67;
	public static final int BOOKLIST_T_OK=71;
	public static final int BOOKLIST_T_FAIL=72;
	public static final int BOOKLIST_F_OK=76;
	public static final int BOOKLIST_F_FAIL=77;
	public static final int BOOK_DEL_T_OK=81;
	public static final int BOOK_DEL_T_FAIL=82;
	public static final int BOOK_DEL_F_OK=86;
	public static final int BOOK_DEL_F_FAIL=87;
	public static final int MYFRIENDS_OK=91;
	public static final int MYFRIENDS_FAIL=92;
	public static final int PMLIST_OK=96;
	public static final int PMLIST_FAIL=97;
	public static final int PMDETAIL_OK=101;
	public static final int PMDETAIL_FAIL=102;
	public static final int REPLYPM_OK=106;
	public static final int REPLYPM_FAIL=107;
	public static final int WARN_OK=111;
	public static final int WARN_FAIL=112;
	public static final int UNREADNOTES_OK=116;
	public static final int UNREADNOTES_FAIL=117;
	
	/**
	 * Holds the body of the latest response. Each goTOGetXML overload writes it and returns it,
	 * and each handler case sets it back to null after parsing. Only the parse thread touches it,
	 * because its Looper handles requests one at a time.
	 */
	private String result=null;
	/**
	 * A new Message is assigned before each send, because a Message handed to sendMessage belongs
	 * to the queue and must not be reused.
	 */
	private Message msg1;
	private UserBean userBean;
	private LoginBean loginBean;
	private SendBean sendBean;
	/**
	 * Carries the text of the result element from parseBookFT into the OK message. The finally
	 * block sets it back to null after every call.
	 */
	private String success;
	private UnreadBean unreadBean;
	/**
	 * Each list is replaced by a new one when its parser starts a document, or on entry in
	 * parseForum's case, so a getter called after the OK message sees the newest parse. The
	 * getters return the field itself, not a copy.
	 */
	private List<BoardsBean> listForum;
	private List<ThreadBean> listThread;
	private List<FriendBean> listFriends;
	private List<SmileBean> listSmile;
	private List<UserTopicBean> listUserTopic;
	private List<BookListBean> listBookT,listBookF;
	private List<PMlistBean> listPM;
	private List<PMdetailBean> listPMdetail;
	private List<WarnBean> listWarn;
	// volatile: the activities spin on getParseHandler() until run() sets it
	private volatile Handler parseXmlHandler;
	/**
	 * Receives every status message. Only the Handler constructor sets it.
	 */
	private Handler mainHandler;
	/**
	 * Target database for the smiley list. Only the MySQLiteSmile constructor sets it, and only
	 * parseSmile uses it.
	 */
	private MySQLiteSmile mySQLiteSmile;
	
	/**
	 * Pairs the thread with the Handler that receives every OK and FAIL code.
	 */
	public ParseXml(Handler handler){
		mainHandler=handler;
	}
	/**
	 * Used for the smiley refresh (what 45). Its fetch overload and parseSmile send no messages,
	 * so this instance needs no Handler.
	 */
	public ParseXml(MySQLiteSmile mySQLiteSmile){
		this.mySQLiteSmile=mySQLiteSmile;
	}
	/**
	 * Stays null until run() has prepared the Looper and built the Handler, so callers must wait
	 * for a non-null value before sending requests.
	 */
	public Handler getParseHandler(){
		return parseXmlHandler;
	}
	public List<BoardsBean> getForumList(){
		return listForum;
	}
	public List<ThreadBean> getThreadList(){
		return listThread;
	}
	public List<FriendBean> getFriendList(){
		return listFriends;
	}
	public List<SmileBean> getSmileList(){
		return listSmile;
	}
	/**
	 * Replaces listSmile with a new empty list. parseSmile calls this after saving to the
	 * database, so getSmileList() afterwards returns an empty list rather than the parsed entries.
	 */
	public void setSmileList(){
		listSmile=new ArrayList<SmileBean>();
	}
	public List<UserTopicBean> getListUserTopic(){
		return listUserTopic;
	}
	public List<BookListBean> getListBookT(){
		return listBookT;
	}
	public List<BookListBean> getListBookF(){
		return listBookF;
	}
	public List<PMlistBean> getListPM(){
		return listPM;
	}
	public List<PMdetailBean> getListPMdetail(){
		return listPMdetail;
	}
	public List<WarnBean> getListWarn(){
		return listWarn;
	}
	@Override
	public void run() {
		// Thread.run() does nothing here, because neither constructor passes a Runnable.
		super.run();
		// Looper.prepare() must run before the Handler is built, because the no-argument Handler
		// constructor binds to the calling thread's Looper and throws if there is none.
		Looper.prepare();
		System.out.println("线程");
		// The Handler is created on this thread, so handleMessage runs here and requests are
		// handled strictly one after another. The blocking network calls therefore stall only this
		// thread, and the shared fields never see two requests at once.
		parseXmlHandler=new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// Every case fetches over the network and parses on this thread, then clears
				// result. msg.obj must be a URL string for 10, 15, 45, 95 and 100, a
				// MultipartEntity for 40 and 46, and a List<NameValuePair> for the rest. Any other
				// type throws ClassCastException out of handleMessage. The int flag in each call
				// goes to MyUtil.getRequest unchanged.
				switch (msg.what) {
				case 10://注册、登录
					// When goTOGetXML returns null it has already sent LOGIN_FAIL with arg2 0, so
					// parsing runs only on a real body.
					if(goTOGetXML(LOGIN_FAIL,msg.obj.toString())!=null)
						parseLogin(result);
					result=null;
					break;
				case 15://获得板块列表
					if(goTOGetXML(FORUM_FAIL,msg.obj.toString())!=null)
						parseForum(result);
					result=null;
					break;
				case 20://获得主题列表
					// The second argument is the flag forwarded to MyUtil.getRequest. A non-null
					// list selects the parameter form of the request.
					if(goTOGetXML(THREAD_FAIL, 5, (List<NameValuePair>)msg.obj,null)!=null)
						parseThreadlist(result);
					result=null;
					break;
				case 25://好友
					// Cases 25 and 90 make the same request with the same parser and differ only
					// in the status codes sent back, so the receiver can tell their replies apart
					// by what.
					if(goTOGetXML(FRIENDS_FAIL, 0, (List<NameValuePair>)msg.obj, null)!=null)
						parseFriends(result,FRIENDS_OK,FRIENDS_FAIL);
					result=null;
					break;
				case 30://找人
					// Cases 30 and 60 share flag 3 and parseUserInfo. Cases 33 and 65 likewise
					// share flag 4 and parseUserTopic. Each pair differs only in the codes it
					// reports.
					if(goTOGetXML(USER_FAIL, 3, (List<NameValuePair>)msg.obj,null)!=null)
						parseUserInfo(result,USER_OK,USER_FAIL);
					result=null;
					break;
				case 33://获得用户发帖
					if(goTOGetXML(USER_TOPIC_FAIL, 4, (List<NameValuePair>)msg.obj, null)!=null)
						parseUserTopic(result,USER_TOPIC_OK,USER_TOPIC_FAIL);
					result=null;
					break;
				case 36://发送私信
					// parsePM serves cases 36, 40, 46 and 105. Each reads a result element into a
					// SendBean and reports it with its own pair of codes.
					if(goTOGetXML(PM_FAIL, 1, (List<NameValuePair>)msg.obj,null)!=null)
						parsePM(result,PM_OK,PM_FAIL);
					result=null;
					break;
				case 40://新建主题
					// Passing a null parameter list makes goTOGetXML send the MultipartEntity
					// instead.
					if(goTOGetXML(REPLAY_FAIL, 2, null,(MultipartEntity)msg.obj)!=null)
						parsePM(result,REPLAY_OK,REPLAY_FAIL);
					result=null;
					break;
				case 45://获得表情列表
					// This overload sends no FAIL message on a null body, so a failed smiley fetch
					// produces no message at all.
					if(goTOGetXML(msg.obj.toString())!=null)
						parseSmile(result);
					result=null;
					break;
				case 46://回复帖子
					if(goTOGetXML(POST_FAIL, 2, null, (MultipartEntity)msg.obj)!=null)
						parsePM(result,POST_OK,POST_FAIL);
					result=null;
					break;
				case 50://收藏
					// Cases 50, 55, 80 and 85 all use flag 6 and parseBookFT, which returns the
					// text of the result element as msg.obj.
					if(goTOGetXML(BOOKF_FAIL, 6, (List<NameValuePair>)msg.obj, null)!=null)
						parseBookFT(result,BOOKF_OK,BOOKF_FAIL);
					result=null;
					break;
				case 55://列表
					if(goTOGetXML(BOOKT_FAIL, 6, (List<NameValuePair>)msg.obj, null)!=null)
						parseBookFT(result,BOOKT_OK,BOOKT_FAIL);
					result=null;
					break;
				case 60://获得用户信息
					if(goTOGetXML(PERSON_FAIL, 3, (List<NameValuePair>)msg.obj, null)!=null)
						parseUserInfo(result,PERSON_OK,PERSON_FAIL);
					result=null;
					break;
				case 65://获得用户发帖信息
					if(goTOGetXML(PERSON_TOPIC_FAIL, 4, (List<NameValuePair>)msg.obj,null)!=null)
						parseUserTopic(result,PERSON_TOPIC_OK,PERSON_TOPIC_FAIL);
					result=null;
					break;
				case 70://获得主题收藏
					if(goTOGetXML(BOOKLIST_T_FAIL, 6, (List<NameValuePair>)msg.obj,null)!=null)
						parseBookList(result, BOOKLIST_T_OK, BOOKLIST_T_FAIL, 0);
					result=null;
					break;
				case 75://获得版块收藏
					if(goTOGetXML(BOOKLIST_F_FAIL, 6, (List<NameValuePair>)msg.obj,null)!=null)
						parseBookList(result, BOOKLIST_F_OK, BOOKLIST_F_FAIL, 1);
					result=null;
					break;
				case 80://主题收藏删除
					if(goTOGetXML(BOOK_DEL_T_FAIL, 6, (List<NameValuePair>)msg.obj,null)!=null)
						parseBookFT(result,BOOK_DEL_T_OK, BOOK_DEL_T_FAIL);
					result=null;
					break;
				case 85://版块收藏删除
					if(goTOGetXML(BOOK_DEL_F_FAIL, 6, (List<NameValuePair>)msg.obj,null)!=null)
						parseBookFT(result,BOOK_DEL_F_OK, BOOK_DEL_F_FAIL);
					result=null;
					break;
				case 90://好友
					if(goTOGetXML(MYFRIENDS_FAIL, 0, (List<NameValuePair>)msg.obj,null)!=null)
						parseFriends(result, MYFRIENDS_OK, MYFRIENDS_FAIL);
					result=null;
					break;
				case 95://私信列表
					// For cases 95 and 100, msg.obj is a complete URL fetched by the GET overload,
					// with failures reported under that case's own FAIL code.
					if(goTOGetXML(PMLIST_FAIL, msg.obj.toString())!=null)
						parsePMlist(result);
					result=null;
					break;
				case 100://私信详情
					if(goTOGetXML(PMDETAIL_FAIL, msg.obj.toString())!=null)
						parsePMDetail(result);
					result=null;
					break;
				case 105://回复私信
					if(goTOGetXML(REPLYPM_FAIL, 1, (List<NameValuePair>)msg.obj,null)!=null)
						parsePM(result,REPLYPM_OK, REPLYPM_FAIL);
					result=null;
					break;
				case 110://获得提醒
					if(goTOGetXML(WARN_FAIL, 7, (List<NameValuePair>)msg.obj,null)!=null)
						parseWarn(result);
					result=null;
					break;
				case 115://未读消息参数
					if(goTOGetXML(UNREADNOTES_FAIL, 8, (List<NameValuePair>)msg.obj,null)!=null)
						parseUnread(result);
					result=null;
					break;
				default:
					break;
				}
			};
		};
		// Blocks and dispatches queued messages to parseXmlHandler until the Looper quits.
		Looper.loop();
	}
	/**
	 * Builds one LoginBean at START_DOCUMENT and copies the uid, uname and upsw attributes of each
	 * user element into it, so a later user element overwrites earlier values. LOGIN_OK is sent
	 * with the bean as msg.obj even when no user element appears; in that case the bean's fields
	 * are never set. Any exception, from encoding or from malformed XML, sends LOGIN_FAIL with
	 * arg2 1 instead.
	 */
	public void parseLogin(String result){
		try {
			String name=null,password=null,uid=null;
			XmlPullParser xmlPullParser=Xml.newPullParser();
			// Every parser encodes the string as UTF-8 and tells the parser the same encoding, so
			// non-ASCII text survives the round trip.
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event!=XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						loginBean=new LoginBean();
						break;
					case XmlPullParser.START_TAG:
						if("user".equals(xmlPullParser.getName())){
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("uid".equals(xmlPullParser.getAttributeName(i))){
									uid=xmlPullParser.getAttributeValue(i);
									loginBean.setUid(uid);
								}else if("uname".equals(xmlPullParser.getAttributeName(i))){
									name=xmlPullParser.getAttributeValue(i);
									loginBean.setName(name);
								}else if("upsw".equals(xmlPullParser.getAttributeName(i))){
									password=xmlPullParser.getAttributeValue(i);
									loginBean.setPassword(password);
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				event=xmlPullParser.next();
			}
			// Logs only the uid, although the bean also holds the password.
			System.out.println("uid-->"+loginBean.getUid());
			msg1=new Message();
			msg1.what=LOGIN_OK;
			msg1.obj=loginBean;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=LOGIN_FAIL;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Flattens a plist-style document into BoardsBean rows. It collects key and string texts and
	 * emits one group each time a dict element opens, plus once at the closing plist tag. A group
	 * with three keys uses the third key as its flag: forumlist reads string[0] as the name and
	 * string[1] as the fid, while subforumlist reads them the other way round. A group with
	 * exactly two keys becomes a child row with fid then name, and groups with fewer keys are
	 * dropped. A fourth key or a third string overflows the arrays and ends in FORUM_FAIL.
	 */
	public void parseForum(String result){
		// count starts at -2 and rises with each dict opening and at the plist end tag, so the
		// group that follows the k-th dict opening is emitted with pos k-1. Example: after three
		// dict openings count is -2+3=1, which is the pos given to the group gathered after the
		// second dict opened.
		int k=0, s=0, d=0,p=0,count=-2;
		String[] key=new String[3],string=new String[2];
		BoardsBean boardsBean;
		// The list is replaced before the try, so after a failure it keeps the rows added before
		// the exception.
		listForum=new ArrayList<BoardsBean>();
		try {
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_TAG:
						if("key".equals(xmlPullParser.getName())){
							// nextText() reads the element's text and leaves the parser on its end
							// tag, so the following next() moves past that element.
							key[k]=xmlPullParser.nextText();
							k++;	
						}
						if("string".equals(xmlPullParser.getName())){
							string[s]=xmlPullParser.nextText();
							s++;
						}
						if("dict".equals(xmlPullParser.getName())){
							d++;
							count++;
						}
						break;
					case XmlPullParser.END_TAG:
						if("plist".equals(xmlPullParser.getName())){
							p++;
							count++;
						}
						break;
				}
				// d is reset to 0 at every flush and can only reach 1, so this branch fires at
				// every dict opening. p becomes 1 at the plist end tag, which gives the last group
				// its flush.
				if(d==1||p==1){
					// k above 2 can only mean exactly 3, since the array holds three keys, so
					// key[2] is always set here.
					if(k> 2){
						if(key[2].equals("forumlist") ){
							boardsBean=new BoardsBean();
							boardsBean.setName(string[0]);
							boardsBean.setFid(string[1]);
							boardsBean.setFlag(key[2]);
							boardsBean.setPos(count);
							listForum.add(boardsBean);
						}else if(key[2].equals("subforumlist")){
							boardsBean=new BoardsBean();
							boardsBean.setFid(string[0]);
							boardsBean.setName(string[1]);
							boardsBean.setFlag(key[2]);
							boardsBean.setPos(count);
							listForum.add(boardsBean);
						}
					}else if(k==2){
						boardsBean=new BoardsBean();
						boardsBean.setFid(string[0]);
						boardsBean.setName(string[1]);
						boardsBean.setFlag("child");
						boardsBean.setPos(count);
						listForum.add(boardsBean);
					}
					// The counters restart so the next group fills the arrays from index 0.
					k=0;
					s=0;
					d=0;
				}
					event=xmlPullParser.next();
			}
			// FORUM_OK carries no object, so the caller reads the rows through getForumList().
			msg1=new Message();
			msg1.what=FORUM_OK;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=FORUM_FAIL;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Records baseurl, total and current from each page element and stamps them onto every athread
	 * parsed afterwards. An athread that comes before any page element gets nulls for those three
	 * values. Each athread becomes one ThreadBean, with attributes mapped by name to setters and
	 * unknown attributes ignored. THREAD_OK carries no object, so the caller reads
	 * getThreadList().
	 */
	public void parseThreadlist(String result){
		ThreadBean threadBean;
		String total=null,baseurl=null,current=null;
		try {
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						// Creates a new list for each parse, so earlier results are dropped as
						// soon as a response starts parsing.
						listThread=new ArrayList<ThreadBean>();
						break;
					case XmlPullParser.START_TAG:
						if("page".equals(xmlPullParser.getName())){
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("baseurl".equals(xmlPullParser.getAttributeName(i))){
									baseurl=xmlPullParser.getAttributeValue(i);
								}
								else if("total".equals(xmlPullParser.getAttributeName(i))){
									total=xmlPullParser.getAttributeValue(i);
								}
								else if("current".equals(xmlPullParser.getAttributeName(i))){
									current=xmlPullParser.getAttributeValue(i);
								}
							}
						}
						else if("athread".equals(xmlPullParser.getName())){
							// A bean built here starts with the page values seen so far. A later
							// page element changes only the beans created after it.
							threadBean=new ThreadBean();
							threadBean.setBaseurl(baseurl);
							threadBean.setTotal(total);
							threadBean.setCurrent(current);
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("type".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setType(xmlPullParser.getAttributeValue(i));
								}
								else if("iconurl".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setIconurl(xmlPullParser.getAttributeValue(i));
								}
								else if("heatlevel".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setHeatlevel(xmlPullParser.getAttributeValue(i));
								}
								else if("views".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setViews(xmlPullParser.getAttributeValue(i));
								}
								else if("lastposter".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setLastposter(xmlPullParser.getAttributeValue(i));
								}
								else if("lastpost".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setLastpost(xmlPullParser.getAttributeValue(i));
								}
								else if("dateline".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setDateline(xmlPullParser.getAttributeValue(i));
								}
								else if("subject".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setSubject(xmlPullParser.getAttributeValue(i));
								}
								else if("author".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setAuthor(xmlPullParser.getAttributeValue(i));
								}
								else if("authorid".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setAuthorid(xmlPullParser.getAttributeValue(i));
								}
								else if("fid".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setFid(xmlPullParser.getAttributeValue(i));
								}
								else if("tid".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setTid(xmlPullParser.getAttributeValue(i));
								}
								else if("typename".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setTypename(xmlPullParser.getAttributeValue(i));
								}
								else if("typeid".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setTypeid(xmlPullParser.getAttributeValue(i));
								}
								else if("adsurl".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setAdsurl(xmlPullParser.getAttributeValue(i));
								}
								else if("adsimg".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setAdsimg(xmlPullParser.getAttributeValue(i));
								}
								else if("adsid".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setAdsid(xmlPullParser.getAttributeValue(i));
								}
								else if("sheight".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setSheight(xmlPullParser.getAttributeValue(i));
								}
								else if("unitid".equals(xmlPullParser.getAttributeName(i))){
									threadBean.setUnitid(xmlPullParser.getAttributeValue(i));
								}
							}
							listThread.add(threadBean);
						}
						break;
					case XmlPullParser.END_TAG:
						
						break;
				}
				event=xmlPullParser.next();
			}
			msg1=new Message();
			msg1.what=THREAD_OK;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=THREAD_FAIL;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Adds one FriendBean per friend element, except those whose uid attribute equals the string
	 * "0". what1 and what2 are the OK and FAIL codes, which lets cases 25 and 90 share this
	 * method. Results are read through getFriendList().
	 */
	public void parseFriends(String result,int what1,int what2){
		try {
			FriendBean friendBean;
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						listFriends=new ArrayList<FriendBean>();
						break;
					case XmlPullParser.START_TAG:
						if("friend".equals(xmlPullParser.getName())){
							friendBean=new FriendBean();
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("uid".equals(xmlPullParser.getAttributeName(i))){
									friendBean.setUid(xmlPullParser.getAttributeValue(i));
								}
								else if("uname".equals(xmlPullParser.getAttributeName(i))){
									friendBean.setUname(xmlPullParser.getAttributeValue(i));
								}
								else if("image".equals(xmlPullParser.getAttributeName(i))){
									friendBean.setImage(xmlPullParser.getAttributeValue(i));
								}
								else if("recentnote".equals(xmlPullParser.getAttributeName(i))){
									friendBean.setRecentnote(xmlPullParser.getAttributeValue(i));
								}
							}
							if(!friendBean.getUid().equals("0"))
								listFriends.add(friendBean);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				event=xmlPullParser.next();
			}
			msg1=new Message();
			msg1.what=what1;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=what2;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Reads statu, error and other from the result element into a SendBean created at
	 * START_DOCUMENT, then sends the bean as msg.obj under the caller's OK code. If the element is
	 * absent, the bean goes out with its fields unset.
	 */
	public void parsePM(String result,int what,int what2){
		try {
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						sendBean=new SendBean();
						break;
					case XmlPullParser.START_TAG:
						if("result".equals(xmlPullParser.getName())){
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("statu".equals(xmlPullParser.getAttributeName(i))){
									sendBean.setStatu(xmlPullParser.getAttributeValue(i));
								}
								else if("error".equals(xmlPullParser.getAttributeName(i))){
									sendBean.setError(xmlPullParser.getAttributeValue(i));
								}
								else if("other".equals(xmlPullParser.getAttributeName(i))){
									sendBean.setOther(xmlPullParser.getAttributeValue(i));
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				event=xmlPullParser.next();
			}
			msg1=new Message();
			msg1.what=what;
			msg1.obj=sendBean;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=what2;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Parses smile elements into listSmile. When at least one was read, it calls delete() and then
	 * insert() on mySQLiteSmile, and afterwards empties listSmile. It sends no message. Exceptions
	 * are only printed, so entries read before a parse error are still written. When no smile
	 * element was read, the database is not touched.
	 */
	public void parseSmile(String result){
		try {
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						listSmile=new ArrayList<SmileBean>();
						break;
					case XmlPullParser.START_TAG:
						if("smile".equals(xmlPullParser.getName())){
							SmileBean smileBean=new SmileBean();
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("key".equals(xmlPullParser.getAttributeName(i))){
									smileBean.setKey(xmlPullParser.getAttributeValue(i));
								}
								else if("link".equals(xmlPullParser.getAttributeName(i))){
									smileBean.setLink(xmlPullParser.getAttributeValue(i));
								}
								else if("name".equals(xmlPullParser.getAttributeName(i))){
									smileBean.setName(xmlPullParser.getAttributeValue(i));
								}
							}
							listSmile.add(smileBean);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				event=xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The size check sits outside the try, so it runs whether or not parsing threw.
		if(listSmile.size()>0){
			mySQLiteSmile.delete();
			mySQLiteSmile.insert(listSmile);
			setSmileList();
		}
	}

	/**
	 * Copies the attributes of the mine element into a UserBean created at START_DOCUMENT and
	 * sends it as msg.obj. Cases 30 and 60 supply different code pairs.
	 */
	public void parseUserInfo(String result,int what,int what2){
		try {
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						userBean=new UserBean();
						break;
					case XmlPullParser.START_TAG:
						if("mine".equals(xmlPullParser.getName())){
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("uname".equals(xmlPullParser.getAttributeName(i))){
									userBean.setUname(xmlPullParser.getAttributeValue(i));
								}
								else if("groupid".equals(xmlPullParser.getAttributeName(i))){
									userBean.setGroupid(xmlPullParser.getAttributeValue(i));
								}
								else if("regdate".equals(xmlPullParser.getAttributeName(i))){
									userBean.setRegdate(xmlPullParser.getAttributeValue(i));
								}
								else if("image".equals(xmlPullParser.getAttributeName(i))){
									userBean.setImage(xmlPullParser.getAttributeValue(i));
								}
								else if("recentnote".equals(xmlPullParser.getAttributeName(i))){
									userBean.setRecentnote(xmlPullParser.getAttributeValue(i));
								}
								else if("gender".equals(xmlPullParser.getAttributeName(i))){
									userBean.setGender(xmlPullParser.getAttributeValue(i));
								}
								else if("birthday".equals(xmlPullParser.getAttributeName(i))){
									userBean.setBirthday(xmlPullParser.getAttributeValue(i));
								}
								else if("lastvisit".equals(xmlPullParser.getAttributeName(i))){
									userBean.setLastvisit(xmlPullParser.getAttributeValue(i));
								}
								else if("oltime".equals(xmlPullParser.getAttributeName(i))){
									userBean.setOltime(xmlPullParser.getAttributeValue(i));
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				event=xmlPullParser.next();
			}
			msg1=new Message();
			msg1.what=what;
			msg1.obj=userBean;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=what2;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Builds one UserTopicBean per thread element into listUserTopic. The OK message carries no
	 * object, so the caller reads getListUserTopic().
	 */
	public void parseUserTopic(String result,int what,int what2){
		try {
			UserTopicBean userTopicBean;
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						listUserTopic=new ArrayList<UserTopicBean>();
						break;
					case XmlPullParser.START_TAG:
						if("thread".equals(xmlPullParser.getName())){
							userTopicBean=new UserTopicBean();
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("tid".equals(xmlPullParser.getAttributeName(i))){
									userTopicBean.setTid(xmlPullParser.getAttributeValue(i));
								}
								else if("fid".equals(xmlPullParser.getAttributeName(i))){
									userTopicBean.setFid(xmlPullParser.getAttributeValue(i));
								}
								else if("fname".equals(xmlPullParser.getAttributeName(i))){
									userTopicBean.setFname(xmlPullParser.getAttributeValue(i));
								}
								else if("subject".equals(xmlPullParser.getAttributeName(i))){
									userTopicBean.setSubject(xmlPullParser.getAttributeValue(i));
								}
								else if("dateline".equals(xmlPullParser.getAttributeName(i))){
									userTopicBean.setDateline(xmlPullParser.getAttributeValue(i));
								}
								else if("views".equals(xmlPullParser.getAttributeName(i))){
									userTopicBean.setViews(xmlPullParser.getAttributeValue(i));
								}
							}
							listUserTopic.add(userTopicBean);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				event=xmlPullParser.next();
			}
			msg1=new Message();
			msg1.what=what;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=what2;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Takes the text of the result element and sends it as msg.obj with the given OK code. If
	 * there is no result element the object is null, and if there are several the last one wins.
	 */
	public void parseBookFT(String result,int what,int what2){
		try {
			String status=null;
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if("result".equals(xmlPullParser.getName())){
							status=xmlPullParser.nextText();
							success=status;
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				event=xmlPullParser.next();
			}
			msg1=new Message();
			msg1.what=what;
			msg1.obj=success;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=what2;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}finally{
			success=null;
		}
	}
	
	/**
	 * flag selects the target list, created at START_DOCUMENT: 0 means listBookT and 1 means
	 * listBookF. Each favorite element becomes a BookListBean, added only when its title is
	 * non-empty. With any other flag no list is created or filled, yet the OK code is still sent.
	 */
	public void parseBookList(String result,int what,int what2,int flag){
		try {
			BookListBean bookListBean;
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						if(flag==0)
							listBookT=new ArrayList<BookListBean>();
						else if(flag==1)
							listBookF=new ArrayList<BookListBean>();
						break;
					case XmlPullParser.START_TAG:
						if("favorite".equals(xmlPullParser.getName())){
							bookListBean=new BookListBean();
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("favid".equals(xmlPullParser.getAttributeName(i))){
									bookListBean.setFavid(xmlPullParser.getAttributeValue(i));
								}
								else if("idtype".equals(xmlPullParser.getAttributeName(i))){
									bookListBean.setIdtype(xmlPullParser.getAttributeValue(i));
								}
								else if("id".equals(xmlPullParser.getAttributeName(i))){
									bookListBean.setId(xmlPullParser.getAttributeValue(i));
								}
								else if("fid".equals(xmlPullParser.getAttributeName(i))){
									bookListBean.setFid(xmlPullParser.getAttributeValue(i));
								}
								else if("title".equals(xmlPullParser.getAttributeName(i))){
									bookListBean.setTitle(xmlPullParser.getAttributeValue(i));
								}
								else if("description".equals(xmlPullParser.getAttributeName(i))){
									bookListBean.setDescription(xmlPullParser.getAttributeValue(i));
								}
								else if("dateline".equals(xmlPullParser.getAttributeName(i))){
									bookListBean.setDateline(xmlPullParser.getAttributeValue(i));
								}
							}
							if(flag==0){
								if(bookListBean.getTitle().length()>0)
									listBookT.add(bookListBean);
							}
							else if(flag==1){
								if(bookListBean.getTitle().length()>0)
									listBookF.add(bookListBean);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				event=xmlPullParser.next();
			}
			msg1=new Message();
			msg1.what=what;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=what2;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Builds one PMlistBean per pm element into listPM. The new attribute goes to setNews, and
	 * dateline and dateline2 are kept separately. PMLIST_OK carries no object, so the caller reads
	 * getListPM().
	 */
	public void parsePMlist(String result){
		try {
			PMlistBean pMlistBean;
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						listPM=new ArrayList<PMlistBean>();
						break;
					case XmlPullParser.START_TAG:
						if("pm".equals(xmlPullParser.getName())){
							pMlistBean=new PMlistBean();
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("msgusername".equals(xmlPullParser.getAttributeName(i))){
									pMlistBean.setMsgusername(xmlPullParser.getAttributeValue(i));
								}
								else if("msguid".equals(xmlPullParser.getAttributeName(i))){
									pMlistBean.setMsguid(xmlPullParser.getAttributeValue(i));
								}
								else if("new".equals(xmlPullParser.getAttributeName(i))){
									pMlistBean.setNews(xmlPullParser.getAttributeValue(i));
								}
								else if("subject".equals(xmlPullParser.getAttributeName(i))){
									pMlistBean.setSubject(xmlPullParser.getAttributeValue(i));
								}
								else if("dateline2".equals(xmlPullParser.getAttributeName(i))){
									pMlistBean.setDateline2(xmlPullParser.getAttributeValue(i));
								}
								else if("dateline".equals(xmlPullParser.getAttributeName(i))){
									pMlistBean.setDateline(xmlPullParser.getAttributeValue(i));
								}
								else if("message".equals(xmlPullParser.getAttributeName(i))){
									pMlistBean.setMessage(xmlPullParser.getAttributeValue(i));
								}
								else if("avatar".equals(xmlPullParser.getAttributeName(i))){
									pMlistBean.setAvatar(xmlPullParser.getAttributeValue(i));
								}
							}
							listPM.add(pMlistBean);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				event=xmlPullParser.next();
			}
			msg1=new Message();
			msg1.what=PMLIST_OK;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=PMLIST_FAIL;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Turns pm elements into PMdetailBeans in listPMdetail, skipping those whose message is empty.
	 * It reports with the fixed PMDETAIL codes, and the caller reads getListPMdetail().
	 */
	public void parsePMDetail(String result){
		try {
			PMdetailBean pMdetailBean;
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						listPMdetail=new ArrayList<PMdetailBean>();
						break;
					case XmlPullParser.START_TAG:
						if("pm".equals(xmlPullParser.getName())){
							pMdetailBean=new PMdetailBean();
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("fromavatar".equals(xmlPullParser.getAttributeName(i))){
									pMdetailBean.setFromavatar(xmlPullParser.getAttributeValue(i));
								}
								else if("new".equals(xmlPullParser.getAttributeName(i))){
									pMdetailBean.setNews(xmlPullParser.getAttributeValue(i));
								}
								else if("dateline".equals(xmlPullParser.getAttributeName(i))){
									pMdetailBean.setDateline(xmlPullParser.getAttributeValue(i));
								}
								else if("message".equals(xmlPullParser.getAttributeName(i))){
									pMdetailBean.setMessage(xmlPullParser.getAttributeValue(i));
								}
								else if("msgfromid".equals(xmlPullParser.getAttributeName(i))){
									pMdetailBean.setMsgfromid(xmlPullParser.getAttributeValue(i));
								}
								else if("pmid".equals(xmlPullParser.getAttributeName(i))){
									pMdetailBean.setPmid(xmlPullParser.getAttributeValue(i));
								}
							}
							if(pMdetailBean.getMessage().length()>0)
								listPMdetail.add(pMdetailBean);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				event=xmlPullParser.next();
			}
			msg1=new Message();
			msg1.what=PMDETAIL_OK;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=PMDETAIL_FAIL;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Turns each not element into a WarnBean in listWarn, with from_avatar_url mapped to setFaurl.
	 * WARN_OK carries no object, so the caller reads getListWarn().
	 */
	public void parseWarn(String result){
		try {
			WarnBean warnBean;
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						listWarn=new ArrayList<WarnBean>();
						break;
					case XmlPullParser.START_TAG:
						if("not".equals(xmlPullParser.getName())){
							warnBean=new WarnBean();
							for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
								if("from_avatar_url".equals(xmlPullParser.getAttributeName(i))){
									warnBean.setFaurl(xmlPullParser.getAttributeValue(i));
								}
								else if("type".equals(xmlPullParser.getAttributeName(i))){
									warnBean.setType(xmlPullParser.getAttributeValue(i));
								}
								else if("dateline".equals(xmlPullParser.getAttributeName(i))){
									warnBean.setDateline(xmlPullParser.getAttributeValue(i));
								}
								else if("note".equals(xmlPullParser.getAttributeName(i))){
									warnBean.setNote(xmlPullParser.getAttributeValue(i));
								}
								else if("news".equals(xmlPullParser.getAttributeName(i))){
									warnBean.setNews(xmlPullParser.getAttributeValue(i));
								}
								else if("fid".equals(xmlPullParser.getAttributeName(i))){
									warnBean.setFid(xmlPullParser.getAttributeValue(i));
								}
								else if("tid".equals(xmlPullParser.getAttributeName(i))){
									warnBean.setTid(xmlPullParser.getAttributeValue(i));
								}
								else if("pageto".equals(xmlPullParser.getAttributeName(i))){
									warnBean.setPageto(xmlPullParser.getAttributeValue(i));
								}
								else if("subject".equals(xmlPullParser.getAttributeName(i))){
									warnBean.setSubject(xmlPullParser.getAttributeValue(i));
								}
								else if("pid".equals(xmlPullParser.getAttributeName(i))){
									warnBean.setPid(xmlPullParser.getAttributeValue(i));
								}
							}
							listWarn.add(warnBean);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
				}
				event=xmlPullParser.next();
			}
			msg1=new Message();
			msg1.what=WARN_OK;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=WARN_FAIL;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}
	
	/**
	 * Expects exactly two key elements and two string elements. It pairs key[0] with string[0] and
	 * key[1] with string[1] in an UnreadBean sent as msg.obj. An empty string text counts as 0;
	 * any other text is parsed as an int. A third key or string, a missing string, or non-numeric
	 * text throws and sends UNREADNOTES_FAIL with arg2 1.
	 */
	public void parseUnread(String result){
		String[] key=new String[2],string=new String[2];
		try {
			int k=0, s=0;
			XmlPullParser xmlPullParser=Xml.newPullParser();
			InputStream bai=new ByteArrayInputStream(result.getBytes("utf-8"));
			xmlPullParser.setInput(bai,"utf-8");
			int event=xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if("key".equals(xmlPullParser.getName())){
							key[k]=xmlPullParser.nextText();
							k++;
						}else if("string".equals(xmlPullParser.getName())){
							string[s]=xmlPullParser.nextText();
							s++;
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				event=xmlPullParser.next();
			}
			// Each count is handled on its own. Example: strings "" and "3" give
			// UnreadBean(key[0], 0, key[1], 3).
			if(string[0].length()==0){
				if(string[1].length()==0)
					unreadBean=new UnreadBean(key[0], 0, key[1], 0);
				else
					unreadBean=new UnreadBean(key[0], 0, key[1], Integer.parseInt(string[1]));
			}
			else{
				if(string[1].length()==0)
					unreadBean=new UnreadBean(key[0], Integer.parseInt(string[0]), key[1], 0);
				else
					unreadBean=new UnreadBean(key[0], Integer.parseInt(string[0]), key[1], Integer.parseInt(string[1]));
			}
			msg1=new Message();
			msg1.what=UNREADNOTES_OK;
			msg1.obj=unreadBean;
			mainHandler.sendMessage(msg1);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XML解析出错");
			msg1=new Message();
			msg1.what=UNREADNOTES_FAIL;
			msg1.arg2=1;
			mainHandler.sendMessage(msg1);
		}
	}

	/**
	 * Performs a GET on the full URL through MyUtil. On a null body it sends what with arg2 0 to
	 * mainHandler, and the handler case then skips parsing. The body is both stored in result and
	 * returned.
	 */
	public String goTOGetXML(int what,String url){
		System.out.println("請求服務");
		MyUtil myUtil=new MyUtil();
		result=myUtil.getRequest(url);
		if(result==null){
			msg1=new Message();
			msg1.what=what;
			msg1.arg2=0;
			mainHandler.sendMessage(msg1);
		}
		// the login response carries the password, so only its length is logged
		System.out.println("result--->"+(result==null?null:result.length()));
		return result;
	}
	
	/**
	 * Forwards flag to MyUtil. A non-null params list takes precedence and the entity is ignored;
	 * otherwise the entity is sent with null params. A null body sends what with arg2 0.
	 */
	public String goTOGetXML(int what,int flag,List<NameValuePair> params,MultipartEntity mEntity){
		System.out.println("請求服務");
		MyUtil myUtil=new MyUtil();
		if(params!=null)
			result=myUtil.getRequest(flag, params,null);
		else
			result = myUtil.getRequest(flag,null , mEntity);
		if(result==null){
			msg1=new Message();
			msg1.what=what;
			msg1.arg2=0;
			mainHandler.sendMessage(msg1);
		}
		// Logs the whole body, unlike the URL overload, which logs only its length.
		System.out.println("result--->"+result);
		return result;
	}
	
	/**
	 * Fetches the same way as the URL overload but sends no failure message, which keeps it usable
	 * from the smiley instance that has no mainHandler.
	 */
	public String goTOGetXML(String url){
		System.out.println("請求服務");
		MyUtil myUtil=new MyUtil();
		result=myUtil.getRequest(url);
		return result;
		
	}
}
