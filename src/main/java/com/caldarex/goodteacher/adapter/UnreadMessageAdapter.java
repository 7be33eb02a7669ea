/*
 * Renders one conversation row per map, using the Head, SendFriendName, Body, Time and Count keys
 * produced by the chat database summary query. The avatar path is joined to a fixed server base.
 * An empty or missing path passes null to the image loader, whose options show the default avatar
 * for that case. The unread badge appears only for a count other than 0.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.goodteacherui.R;
import com.caldarex.goodteacher.image.tools.BitmapTools;

import java.util.List;
import java.util.Map;

/**
 * 消息列表适配器：每个聊天对象一行，头像、姓名、最后一条消息、时间和未读条数
 * （行数据来自 DBManage.queryUnreadMessage）
 * 
 * @ClassName: UnreadMessageAdapter
 */
public class UnreadMessageAdapter extends BaseAdapter {
	private List<Map<String, String>> list = null;
	private Activity activity = null;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;

	public UnreadMessageAdapter(List<Map<String, String>> list, Activity activity) {
		this.list = list;
		this.activity = activity;
		// mImageLoader is still null when it is handed over; the returned loader is the one used.
		mImageLoader = BitmapTools
				.initImageLoader(activity, mImageLoader, "test");
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisc(true).build();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.unread_message_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.unread_message_item_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.unread_message_item_name);
			holder.body = (TextView) convertView
					.findViewById(R.id.unread_message_item_body);
			holder.time = (TextView) convertView
					.findViewById(R.id.unread_message_item_time);
			holder.count = (TextView) convertView
					.findViewById(R.id.unread_message_item_message_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		// 头像为服务器上的相对路径，没有时显示默认头像
		String head = map.get("Head");
		// Null is passed rather than the bare base address, so the empty-address image from the
		// options applies.
		if (head == null || head.length() == 0) {
			mImageLoader.displayImage(null, holder.image, options);
		} else {
			mImageLoader.displayImage("http://server.example/gtapi/" + head, holder.image, options);
		}
		holder.name.setText(map.get("SendFriendName"));
		holder.body.setText(map.get("Body"));
		holder.time.setText(map.get("Time"));
		String count = map.get("Count");
		// Count is text: null or 0 hides the badge with GONE, and any other value, for example 3,
		// is shown as it is. Both branches set visibility because rows are recycled.
		if (count != null && !count.equals("0")) {
			holder.count.setText(count);
			holder.count.setVisibility(View.VISIBLE);
		} else {
			holder.count.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView name;
		TextView body;
		TextView time;
		TextView count;
	}
}
