/*
 * Lists SortModel teachers, and each row shows the teacher's photo in a round image with a
 * selection mark. The constructor sets up the image loader and display options once, and getView
 * reads each model's photo path and isSelect flag. The list is held by reference, so when the
 * caller flips isSelect on its items, the new mark shows the next time getView runs for those
 * rows.
 */
package com.caldarex.goodteacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.goodteacherui.R;
import com.caldarex.goodteacher.image.tools.BitmapTools;
import com.caldarex.goodteacher.sort.util.SortModel;
import com.caldarex.goodteacher.view.RoundImageView;

import java.util.List;

/**
 * 发布任务对应的老师列表
 */
public class IssueTaskTeacherListAdapter extends BaseAdapter {
	/**
	 * Shared with the caller and not copied, so its size and contents drive getCount and every
	 * row.
	 */
	private List<SortModel> collectList = null;
	private Activity activity = null;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;

	public IssueTaskTeacherListAdapter(List<SortModel> collectList,
			Activity activity) {
		this.collectList = collectList;
		this.activity = activity;
		// The returned loader replaces the field, which is still null when it is passed in.
		mImageLoader = BitmapTools
				.initImageLoader(activity, mImageLoader, "test");
		// A stub image shows while loading, and image_failed shows for an empty URI or a failed
		// load. Caching in memory and on disc avoids fetching again when rows scroll back into
		// view.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.image_failed)
				.showImageOnFail(R.drawable.image_failed).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return collectList.size();
	}

	@Override
	public Object getItem(int position) {
		return collectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so everything below has to set every view's state again for the
		// current position.
		if (convertView == null) {
			convertView = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.nearby_thecher_item, null);
		}
		RoundImageView mImageView = (RoundImageView) convertView
				.findViewById(R.id.nearby_teacher_item_image);
		ImageView selectImageView = (ImageView) convertView
				.findViewById(R.id.nearby_thecher_item_select);
		// The URL is the fixed server prefix followed by the model's getPhoto() value.
		mImageLoader.displayImage("http://server.example/gtapi/" + collectList.get(position).getPhoto(), mImageView,
				options);
		// Both branches set visibility so a recycled row never keeps the previous item's mark.
		if (collectList.get(position).isSelect() == true) {
			selectImageView.setVisibility(View.VISIBLE);
		} else {
			selectImageView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
