/*
 * Shows a user's teaching-experience list and lets them add, rename and delete entries, then syncs
 * the list to the server. At startup, findViews fills two year pickers and sends handler message
 * 1, which fetches user info. requestSuccess parses the reply on a worker thread and posts message
 * 3, which swaps in the list and binds a SlideAdapter. Renaming or deleting a synced row calls
 * updateData, which writes a JSON array into the shared map; message 4 then POSTs it. Every
 * response or error sends message 5 to close the loading dialog.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.callBack.OnHttpRequestListener;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.entity.MessageItem;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.utils.HttpRequest;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.view.ListViewCompat;
import com.caldarex.goodteacher.view.ScrollerNumberPicker;
import com.caldarex.goodteacher.view.SlideView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 教学信息
 */
public class WorkExperienceActivity extends FinalActivity implements SlideView.OnSlideListener,OnHttpRequestListener{
	/**
	 * Rows here are SlideView wrappers that SlideAdapter builds over mMessageItems.
	 */
	@ViewInject(id=R.id.list)
	ListViewCompat mListView;
	
	@ViewInject(id=R.id.all_title_Title)
	TextView titleView = null;
	
	
	/**
	 * Panel holding the year pickers and the confirm button; the title's "other" button shows it,
	 * and adding an entry hides it again.
	 */
	@ViewInject(id=R.id.educational_background_activity_layout)
	LinearLayout mLayout;
	@ViewInject(id=R.id.educational_background_activity_hint)
	TextView hintTextView = null;
	
	
	/**
	 * Picker 1 feeds startYear through startYearListener, and picker 2 feeds endYear through
	 * endYearListener.
	 */
	private ScrollerNumberPicker mNumberPicker1;
	private ScrollerNumberPicker mNumberPicker2;
	@ViewInject(click="btnClick",id=R.id.add_teaching_dialog_determine)
	TextView addTeaching = null;
	
	@ViewInject(click="btnClick",id=R.id.all_title_other)
	TextView otherButton;
	
	@ViewInject(click="btnClick",id=R.id.all_title_back)
	TextView backButton = null;
	
	/**
	 * Both years start at index 1 of getYear ("1991") and then follow each picker's last
	 * endSelect.
	 */
	private String startYear ;
	private String endYear ;
	
	//加载进度显示
	private LoadingDialog dialog = null;
	
	/**
	 * The one row currently slid open, so opening another row can close it first.
	 */
	private SlideView mLastSlideViewWithStatusOn;
	
	/**
	 * Backing list for the adapter; message 3 replaces it wholesale with the parsed server items.
	 */
	List<MessageItem> mMessageItems = new ArrayList<MessageItem>();
	
	/**
	 * Parameters shared by both requests: case 1 adds sessionKey and userId, and updateData adds
	 * roleId and workExperience, so the update POST reuses the earlier session values.
	 */
	private Map<String, String> map ;
	
	private HttpRequest httpRequest = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.educational_background_activity);
		findViews();
	}

	private void findViews(){
		map = new HashMap<String, String>();
		otherButton.setText(getString(R.string.add));
		// getExtras() must be non-null with a "title" entry, or getString is called on null and
		// throws a NullPointerException.
		titleView.setText(getIntent().getExtras().getString("title") );
		
		mNumberPicker1 = (ScrollerNumberPicker) findViewById(R.id.numberPicker1);
		mNumberPicker2 = (ScrollerNumberPicker) findViewById(R.id.numberPicker2);
		
		ArrayList<String> list = getYear();
		mNumberPicker1.setData(list);
		// Index 1 selects "1991", which matches the startYear and endYear set just below.
		mNumberPicker1.setDefault(1);
		mNumberPicker2.setData(list);
		mNumberPicker2.setDefault(1);
		startYear = list.get(1);
		endYear = list.get(1);
		
		mNumberPicker1.setOnSelectListener(startYearListener);
		mNumberPicker2.setOnSelectListener(endYearListener);
		
		// Sent after map is created, because case 1 writes into it.
		handler.sendEmptyMessage(1);
		hintTextView.setText("在这里添加"+getIntent().getExtras().getString("title")+"...");
		getIntent().removeExtra(titleView.getText().toString());
	}
	
	ScrollerNumberPicker.OnSelectListener startYearListener = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
			
		}
		
		@Override
		public void endSelect(int id, String text) {
			startYear = text;
		}
	};

	ScrollerNumberPicker.OnSelectListener endYearListener = new ScrollerNumberPicker.OnSelectListener() {

		@Override
		public void selecting(int id, String text) {
			
		}
		
		@Override
		public void endSelect(int id, String text) {
			endYear = text;
		}
	};

	
	/***
	 * 控件监听
	 * @param v
	 */
	public void btnClick(View v){
		switch (v.getId()) {
		case R.id.add_teaching_dialog_determine: //添加信息
			if(mMessageItems==null){
				mMessageItems = new ArrayList<MessageItem>();
			}
			MessageItem messageItem = new MessageItem();
			// New rows carry the placeholder text and from "local" so that updateData and delete
			// treat them as not yet synced.
			messageItem.msg = "点击编辑教学机构/学校名称";
			messageItem.from = "local";
			messageItem.startYear = startYear;
			messageItem.endYear = endYear;
			// For example, startYear 1995 and endYear 2000 give the title "1995年-2000年".
			messageItem.title = startYear+"年-"+endYear+"年";
			mMessageItems.add(messageItem);
			// A fresh adapter is bound on each add instead of notifying the old one.
			mListView.setAdapter(new SlideAdapter());
			
			mLayout.setVisibility(View.GONE);
			break;
		case R.id.all_title_back:
			this.finish();
			break;
		case R.id.all_title_other:
			mLayout.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onSlide(View view, int status) {
		// Sliding any other row closes the previously open one, so at most one row stays open.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: slid open
		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}

	@Override
	public void requestError(String errorMsg,String requestName) {
		// Message 5 closes a loading dialog if one is showing.
		Shared.showToast(getString(R.string.reqAbnormal)+errorMsg, WorkExperienceActivity.this);
		handler.sendEmptyMessage(5);
	}

	@Override
	public void requestSuccess(final String res,String requestName,String url) {
		handler.sendEmptyMessage(5);
		// Only the user-info reply is parsed as a list; any other reply is read as an update
		// result of the form {"result": boolean}.
		if(requestName.equals("GET_USER_INFO")){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Message 3 is sent only for a non-empty result, and carries it, so the list is
					// replaced and the adapter bound on the main thread.
					List<MessageItem> items =JsonParse.getInstance().parseTeacherTeachingWork(res) ;
					
					if(items!=null&&items.size()>0){
						handler.obtainMessage(3, items).sendToTarget();	
					}
				}
			}).start();
			return;
		}
		try {
			JSONObject o = new JSONObject(res);
			boolean result = o.getBoolean("result");
			if(result){
				// On success, a QUERY_USER_INFO broadcast goes out before the toast is shown.
				WorkExperienceActivity.this.sendBroadcast(new Intent(BroadcastActionConfig.QUERY_USER_INFO));
				Shared.showToast(getString(R.string.updateSuccess), WorkExperienceActivity.this);
			}else{
				Shared.showToast(getString(R.string.updateError), WorkExperienceActivity.this);
			}
			
		} catch (Exception e) {
			// A malformed or missing "result" field shows the same failure toast as a false
			// result.
			Shared.showToast(getString(R.string.updateError), WorkExperienceActivity.this);
		}
		
	}
	
	/**
	 * Returns the years 1990 to 2020 inclusive, 31 strings, with "1991" at index 1.
	 */
	private ArrayList<String> getYear(){
		ArrayList<String> list = new ArrayList<String>();
		
		for(int i=1990;i<=2020;i++){
			list.add(String.valueOf(i));
		}
		
		return list;
	}
	
	/**
	 * Created during activity construction, so it runs on the main thread; message codes are 1
	 * fetch, 3 bind list, 4 show loading and POST, 5 dismiss.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				if(NetworkUtil.isNetworkConnected(WorkExperienceActivity.this)){
					map.put("sessionKey", ((GoodTeacherApplication)getApplication()).sessionKey);
					map.put("userId", ((GoodTeacherApplication)getApplication()).userId);
					httpRequest = new HttpRequest("GET", "http://api.example/gtapi/app/get_user_info",
							"GET_USER_INFO", map);
					httpRequest.setOnRequestListener(WorkExperienceActivity.this);
					httpRequest.runRequest();
				}
				break;

			case 3:
				mMessageItems = (List<MessageItem>) msg.obj;
				mListView.setAdapter(new SlideAdapter());
				break;
			case 4:
				// The loading dialog is shown before the network check.
				dialog = new LoadingDialog(WorkExperienceActivity.this, "更新中...");
				dialog.ladingShow(2f);
				if(NetworkUtil.isNetworkConnected(WorkExperienceActivity.this)){
					httpRequest = new HttpRequest("POST", "http://api.example/gtapi/app/update_profile",
							"UPDATE_USER_PROFILE", map);
					httpRequest.setOnRequestListener(WorkExperienceActivity.this);
					httpRequest.runRequest();
				}
				break;
			case 5:
				// Clearing the field makes a repeated message 5 a no-op.
				if(dialog!=null){
					dialog.ladingDismess();
					dialog = null;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Reads the mMessageItems field live, so message 3 must bind a new adapter after it replaces
	 * the list.
	 */
	private class SlideAdapter extends BaseAdapter {
		private LayoutInflater mInflater = getLayoutInflater();
		
		
		SlideAdapter(){
			super();
		}

		@Override
		public int getCount() {
			return mMessageItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are SlideViews whose ViewHolder sits in the tag; new ones wrap a
			// freshly inflated item view.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.educatioa_background_item, null);
				
				slideView = new SlideView(WorkExperienceActivity.this);
				slideView.setContentView(itemView);

				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(WorkExperienceActivity.this);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			final MessageItem item = mMessageItems.get(position);
			item.slideView = slideView;
			// A recycled row may still be slid open, so it is closed before being reused.
			item.slideView.shrink();

			holder.title.setText(item.title);
			
			holder.msg.setText(item.msg);
			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String from = item.from;
					// Removes by the position captured at bind time; deleting a "local" row skips
					// the server, while other rows rebuild the payload from the remaining list.
					mMessageItems.remove(position);
					if(!from.equals("local"))
						updateData();
					SlideAdapter.this.notifyDataSetChanged();
				}
			});
			
			holder.msg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Confirming with empty text does nothing; non-empty text renames the row and
					// marks it "server" so later deletes resync it.
					AlertDialog.Builder builder =new AlertDialog.Builder(WorkExperienceActivity.this);
					builder.setTitle("请输入教学机构/学校名称!");
					final EditText editText = new EditText(WorkExperienceActivity.this);
					builder.setView(editText);
					
					editText.setSingleLine(true);
					
					builder.setNegativeButton(getString(R.string.cancel), null);
					builder.setNeutralButton(getString(R.string.determine),
							new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Looks the item up again by position when the dialog is confirmed.
							MessageItem item = mMessageItems.get(position);
							if(!editText.getText().toString().equals("")){
								item.msg = editText.getText().toString();
								item.from ="server";
								updateData();
								SlideAdapter.this.notifyDataSetChanged();
							}
						}
					});
					builder.show();
				}
			});
			
			return slideView;
		}
	}
	
	/**
	 * Only title, msg and deleteHolder are assigned; time and icon stay null.
	 */
	private static class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView msg;
		public ImageView icon;
		public ViewGroup deleteHolder;
		
		ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.education_background_item_content);
			msg = (TextView) view.findViewById(R.id.education_background_item_name);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}
	
	/**
	 * 更新后台数据
	 * 
	 */
	private void updateData() {
		try {

			map.put("roleId", "3");
			JSONArray jsonArray = new JSONArray();
			for(int i = 0;i < mMessageItems.size();i++) {
				
				JSONObject jsonObject = new JSONObject();
				String msg = mMessageItems.get(i).msg;
				if(!msg.equals("点击编辑教学机构/学校名称")){
					jsonObject.put("end", mMessageItems.get(i).endYear);
					jsonObject.put("desc", msg);// 描述
					jsonObject.put("start",mMessageItems.get(i).startYear);
					jsonArray.put(jsonObject);
					
				}
			}
			String workExperience = jsonArray.toString().trim();
			map.put("workExperience", workExperience);
			handler.sendEmptyMessage(4);
		} catch (Exception e) {
		}
	}
}
