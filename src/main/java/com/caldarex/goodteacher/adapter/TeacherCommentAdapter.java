/*
 * Binds each TeacherCommentsList to a row showing the commenter's avatar and name from the user
 * map, an optional type label, the praise count, body, star rating and time. The constructor
 * prepares one image loader and one set of display options that all rows share. Those options fall
 * back to the default avatar while loading, for an empty address and on failure, and they cache
 * images in memory and on disk. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.entity.TeacherCommentsList;
import com.caldarex.goodteacher.goodteacherui.R;
import com.caldarex.goodteacher.image.tools.BitmapTools;

import java.util.List;
import java.util.Map;

/**
 * 老师评价列表适配器
 * 
 * @ClassName: TeacherCommentAdapter
 */
public class TeacherCommentAdapter extends BaseAdapter {
	private List<TeacherCommentsList> list = null;
	private Activity activity = null;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;

	public TeacherCommentAdapter(Activity activity, List<TeacherCommentsList> list) {
		this.activity = activity;
		this.list = list;
		// mImageLoader is still null when it is passed in here; the loader returned by BitmapTools
		// is the one kept.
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
					R.layout.teacher_comment_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView
					.findViewById(R.id.eacher_comment_item_head);
			holder.name = (TextView) convertView
					.findViewById(R.id.teacher_comment_item_Name);
			holder.type = (TextView) convertView
					.findViewById(R.id.teacher_comment_item_type);
			holder.countComment = (TextView) convertView
					.findViewById(R.id.teacher_comment_item_countComment);
			holder.msg = (TextView) convertView
					.findViewById(R.id.teacher_comment_item_msg);
			holder.rating = (RatingBar) convertView
					.findViewById(R.id.teacher_comment_item_rating);
			holder.time = (TextView) convertView
					.findViewById(R.id.teacher_comment_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TeacherCommentsList comment = list.get(position);
		// 评价人：userId, name, photo, roleId
		Map<String, String> user = comment.getUserMap();
		// getUserMap must return a non-null map or this line throws; a photo key with no value is
		// concatenated as the text null.
		holder.name.setText(user.get("name"));
		mImageLoader.displayImage("http://server.example/gtapi/" + user.get("photo"),
				holder.head, options);
		// type 3 是对老师的评价（写评价页提交的类型）
		if ("3".equals(comment.getType())) {
			holder.type.setText("评价老师");
			holder.type.setVisibility(View.VISIBLE);
		} else {
			// GONE for every other type, so a recycled row does not keep the label of an earlier
			// comment.
			holder.type.setVisibility(View.GONE);
		}
		// The int is turned into text because setText with an int would be read as a resource id.
		holder.countComment.setText(String.valueOf(comment.getTotalPraise()));
		holder.msg.setText(comment.getBody());
		// getStar is an int, so the bar only ever shows whole stars.
		holder.rating.setRating(comment.getStar());
		holder.time.setText(comment.getCommentTime());
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		TextView name;
		TextView type;
		TextView countComment;
		TextView msg;
		RatingBar rating;
		TextView time;
	}
}
