/*
 * Serves one of three list modes, chosen by which. Mode 1 shows a user's topics, with an extra
 * trailing load-more row when isShow is set. Mode 2 shows a single fixed notice row. Mode 3 shows
 * pairs of strings. Counts and text are read live from the activity lists on every call, so rows
 * follow whatever those lists hold when the list view asks. Views are recycled through the
 * UserList holder stored as a tag, and getItemViewType keeps the one-text load-more layout apart
 * from the others.
 */
package com.melronia.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melronia.gugubaby.PersonalPageActivity;
import com.melronia.gugubaby.R;
import com.melronia.gugubaby.UserInfoActivity;

/**
 * Adapter for a user's pages. A true flag reads the lists of the UserInfoActivity passed as
 * context, and a false flag reads PersonalPageActivity's static lists. A non-null str replaces the
 * topic rows with one message row.
 */
public class MyUserAdapter extends BaseAdapter {
	private Context context;
	private int which;// 1代表主题/回复
						// 2 代表积分变化
						// 3代表用户
	private boolean flag;// 代表 自己和别人的标记
	/**
	 * In mode 1 with no message, true adds one trailing load-more row after the topics.
	 */
	private boolean isShow;
	private String str = null;

	public MyUserAdapter() {

	}

	public MyUserAdapter(Context context, int which, boolean flag,
			boolean isShow, String str) {
		this.context = context;
		this.which = which;
		this.flag = flag;
		this.isShow = isShow;
		this.str = str;
	}

	@Override
	public int getCount() {
		// Example: mode 1, flag true, no message, isShow true and 5 topics give 6 rows. A which
		// other than 1, 2 or 3 leaves 0 rows.
		int total = 0;
		if (which == 1) {
			// 如果是自己
			if (flag) {
				if (str == null) {
					if (isShow) {
						total = ((UserInfoActivity) context).listUserTopic.size() + 1;
					} else {
						total = ((UserInfoActivity) context).listUserTopic.size();
					}
				} else {
					total = 1;
				}
			} else {
				if (str == null) {
					if (isShow) {
						total = PersonalPageActivity.listUserTopic.size() + 1;
					} else {
						total = PersonalPageActivity.listUserTopic.size();
					}
				} else {
					total = 1;
				}
			}
		} else if (which == 2) {
			// Mode 2 always has exactly one row.
			total = 1;
		} else if (which == 3) {
			if (flag) {
				// Only listStr sets the count; getView reads listUStr at the same index, so it
				// must hold at least as many entries.
				total = ((UserInfoActivity) context).listStr.size();
			} else {
				total = PersonalPageActivity.listStr.size();
			}
		}
		return total;
	}

	/**
	 * The load-more row has its own one-text layout, so the list never hands its view to a topic
	 * row, nor a topic row's view to it.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the load-more row is type 1. With 5 topics and no message, position 5 gives 1 and
		// positions 0 to 4 give 0. Every row in the other modes is type 0.
		return which == 1 && str == null && position >= (flag ? ((UserInfoActivity) context).listUserTopic
				: PersonalPageActivity.listUserTopic).size() ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as the item; callers get no bean from here.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 创建ViewHolder
		UserList userList;
		// Views are built only when nothing is recycled. The holder goes into the tag so later
		// calls skip findViewById.
		if (convertView == null) {
			userList = new UserList();
			LinearLayout linearLayout;
			TextView textView1, textView2, textView3;
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (which == 1) {
				// 如果是自己
				if (flag) {
					if (str == null) {
						// Topic rows use the three-text layout; the position past the last topic
						// gets the one-text load-more layout.
						if (position < ((UserInfoActivity) context).listUserTopic.size()) {
							linearLayout = (LinearLayout) layoutInflater
									.inflate(R.layout.user_item, null);
							textView1 = (TextView) linearLayout
									.findViewById(R.id.textView1);
							textView2 = (TextView) linearLayout
									.findViewById(R.id.textView2);
							textView3 = (TextView) linearLayout
									.findViewById(R.id.textView3);
							convertView = linearLayout;
							userList.tv1 = textView1;
							userList.tv2 = textView2;
							userList.tv3 = textView3;
						} else {
							linearLayout = (LinearLayout) layoutInflater
									.inflate(R.layout.user_item1, null);
							textView1 = (TextView) linearLayout
									.findViewById(R.id.textView1);
							convertView = linearLayout;
							userList.tv1 = textView1;
						}
					} else {
						// A message replaces the topics with one two-text row, matching the count
						// of 1 for this case.
						linearLayout = (LinearLayout) layoutInflater.inflate(
								R.layout.user_item2, null);
						textView1 = (TextView) linearLayout
								.findViewById(R.id.textView1);
						textView2 = (TextView) linearLayout
								.findViewById(R.id.textView2);
						convertView = linearLayout;
						userList.tv1 = textView1;
						userList.tv2 = textView2;
					}
				} else {
					if (str == null) {
						if (position < PersonalPageActivity.listUserTopic
								.size()) {
							linearLayout = (LinearLayout) layoutInflater
									.inflate(R.layout.user_item, null);
							textView1 = (TextView) linearLayout
									.findViewById(R.id.textView1);
							textView2 = (TextView) linearLayout
									.findViewById(R.id.textView2);
							textView3 = (TextView) linearLayout
									.findViewById(R.id.textView3);
							convertView = linearLayout;
							userList.tv1 = textView1;
							userList.tv2 = textView2;
							userList.tv3 = textView3;
						} else {
							linearLayout = (LinearLayout) layoutInflater
									.inflate(R.layout.user_item1, null);
							textView1 = (TextView) linearLayout
									.findViewById(R.id.textView1);
							convertView = linearLayout;
							userList.tv1 = textView1;
						}
					} else {
						linearLayout = (LinearLayout) layoutInflater.inflate(
								R.layout.user_item2, null);
						textView1 = (TextView) linearLayout
								.findViewById(R.id.textView1);
						textView2 = (TextView) linearLayout
								.findViewById(R.id.textView2);
						convertView = linearLayout;
						userList.tv1 = textView1;
						userList.tv2 = textView2;
					}
				}
			} else if (which == 2) {
				linearLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.user_item2, null);
				textView1 = (TextView) linearLayout.findViewById(R.id.textView1);
				textView2 = (TextView) linearLayout.findViewById(R.id.textView2);
				convertView = linearLayout;
				userList.tv1 = textView1;
				userList.tv2 = textView2;
			} else if (which == 3) {
				linearLayout = (LinearLayout) layoutInflater.inflate(
						R.layout.user_item2, null);
				textView1 = (TextView) linearLayout.findViewById(R.id.textView1);
				textView2 = (TextView) linearLayout.findViewById(R.id.textView2);
				convertView = linearLayout;
				userList.tv1 = textView1;
				userList.tv2 = textView2;
			}
			// 设置标记
			convertView.setTag(userList);
		} else {
			// A recycled view's holder matches this row's layout, because getItemViewType never
			// mixes load-more views with topic views.
			userList = (UserList) convertView.getTag();
		}
		// 设置内容
		if (which == 1) {
			// 如果是自己
			if (flag) {
				if (str == null) {
					if (position < ((UserInfoActivity) context).listUserTopic.size()) {
						userList.tv1.setText(Html
								.fromHtml(((UserInfoActivity) context).listUserTopic
										.get(position).getSubject()));
						userList.tv2.setText("["
								+ ((UserInfoActivity) context).listUserTopic.get(position)
										.getFname() + "]");
						userList.tv3
								.setText(((UserInfoActivity) context).listUserTopic.get(
										position).getDateline());
					} else {
						// Only reached when isShow added the extra row, since otherwise the count
						// stops at the topic count; it shows a tap-to-see-more prompt.
						if (isShow) {
							userList.tv1.setText("点击查看更多...");
						}
					}
				} else {
					// Message mode: tv2 is set GONE so it frees its space, and tv1 is switched to
					// wrap its content.
					userList.tv1.setText(str);
					userList.tv2.setVisibility(View.GONE);
					ViewGroup.LayoutParams params = userList.tv1.getLayoutParams();
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					userList.tv1.setLayoutParams(params);
				}
			} else {
				if (str == null) {
					if (position < PersonalPageActivity.listUserTopic.size()) {
						userList.tv1.setText(Html
								.fromHtml(PersonalPageActivity.listUserTopic
										.get(position).getSubject()));
						userList.tv2.setText("["
								+ PersonalPageActivity.listUserTopic.get(
										position).getFname() + "]");
						userList.tv3.setText(PersonalPageActivity.listUserTopic
								.get(position).getDateline());
					} else {
						if (isShow) {
							userList.tv1.setText("点击查看更多...");
						}
					}
				} else {
					userList.tv1.setText(str);
					userList.tv2.setVisibility(View.GONE);
					ViewGroup.LayoutParams params = userList.tv1.getLayoutParams();
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					userList.tv1.setLayoutParams(params);
				}
			}
		} else if (which == 2) {
			// Mode 2 shows a fixed "feature not yet open" notice, laid out the same way as the
			// message row.
			userList.tv1.setText("功能暂未开放");
			userList.tv2.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = userList.tv1.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			userList.tv1.setLayoutParams(params);
		} else if (which == 3) {
			if (flag) {
				// Mode 3 pairs listStr and listUStr at the same position, one string in each text
				// view.
				userList.tv1.setText(((UserInfoActivity) context).listStr.get(position));
				userList.tv2.setText(((UserInfoActivity) context).listUStr.get(position));
			} else {
				userList.tv1
						.setText(PersonalPageActivity.listStr.get(position));
				userList.tv2.setText(PersonalPageActivity.listUStr
						.get(position));
			}
		}
		return convertView;
	}

	/**
	 * View holder kept in each row's tag; tv3 is set only for topic rows and tv2 only for two- and
	 * three-text layouts.
	 */
	class UserList {
		public TextView tv1, tv2, tv3;
	}
}
