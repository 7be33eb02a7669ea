/*
 * Shows the signed-in teacher's own profile page and keeps it in step with the server and with
 * other screens. onCreate starts location lookup, then findViews registers a broadcast receiver
 * and queues handler messages 1, 6 and 20. The handler is the hub: it starts background parser
 * threads and async requests, and those report back by sending further message codes that fill the
 * views. Parsed data lives in activity fields such as mTeacher and in static lists on ToolUtils
 * (listTeacherCourses, commentsLists), which the adapters and onDestroy share. Broadcasts from
 * other screens re-trigger the same message codes, and a self-reposting runnable advances the
 * photo gallery every 1500 ms while the user is not touching it.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.adapter.ParsonalPhotoAdapter;
import com.caldarex.goodteacher.adapter.TeacherCurseListAdapter;
import com.caldarex.goodteacher.adapter.TeacherEducationListAdapter;
import com.caldarex.goodteacher.adapter.WorkExperienceAdapter;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.baidu.map.MapPositioning;
import com.caldarex.goodteacher.config.BroadcastActionConfig;
import com.caldarex.goodteacher.db.DBManage;
import com.caldarex.goodteacher.dialog.ImageDialog;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.entity.GoodStudentsPersonal;
import com.caldarex.goodteacher.entity.TeacherCommentsList;
import com.caldarex.goodteacher.entity.TeacherPersonageDetail;
import com.caldarex.goodteacher.image.tools.BitmapTools;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.sdcard.SDCardUtil;
import com.caldarex.goodteacher.serializable.SerializableMap;
import com.caldarex.goodteacher.service.GoodTeacherService;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.user.LoginUser;
import com.caldarex.goodteacher.utils.GetAsyncReq;
import com.caldarex.goodteacher.utils.GetParamUtil;
import com.caldarex.goodteacher.utils.HttpReq;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.utils.ToolUtils;
import com.caldarex.goodteacher.view.MyListView;
import com.caldarex.goodteacher.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 用户资料
 */
public class TeacherHomeActivity extends FinalActivity implements AdapterView.OnItemClickListener {
	/**
	 * Its adapter is set either by updateIntroduction, for server photos, or by handler case 21,
	 * for a single local placeholder page.
	 */
	@ViewInject(id = R.id.teacher_home_activity_pager) Gallery mViewPager;//图像轮播
	/**
	 * Holds the dot indicators that updateIntroduction rebuilds, one per introduction photo.
	 */
	@ViewInject(id = R.id.viewGroup) ViewGroup group;
	@ViewInject(id = R.id.personal_activity_name) TextView userName;//用户名称
	@ViewInject(id = R.id.personal_activity_sex) ImageView sexImage;//用户性别
	@ViewInject(id = R.id.treacher_inrtoduce_activity_explain) TextView explainTeacher;//自我介绍
	@ViewInject(id = R.id.treacher_inrtoduce_activity_explain_detail) TextView explainTeacherDetail;//自我介绍详细
	@ViewInject(id = R.id.treacher_inrtoduce_activity_jiaoxue_detail) TextView addJiaoXue;//点击添加教学经历详细
	/**
	 * Hint text that handler case 12 shows only when the teacher has no sign badges.
	 */
	@ViewInject(id = R.id.treacher_introduce_activity_z)TextView signTextView = null;
	@ViewInject(id = R.id.treacher_introduce_activity_jiaoxue) TextView JiaoXue;//点击添加教学经历
	@ViewInject(id = R.id.treacher_inrtoduce_activity_jiaoxue_experience) TextView addExperience;//点击添加教学经验
	@ViewInject(id = R.id.treacher_inrtoduce_activity_Experience_detail) TextView experienceDetail;//点击添加教学经验详细
	@ViewInject(id = R.id.teacher_home_activity_photo_count) TextView teacherPhtotCount;//教师图片个数
	/**
	 * The click = "btnClick" attribute makes the view injection route taps on this view to
	 * btnClick, which switches on the view id; every other field annotated with the same attribute
	 * works the same way.
	 */
	@ViewInject(id = R.id.treacher_inrtoduce_activity_more_evaluate, click = "btnClick") TextView more_evaluate;//更多评论
	@ViewInject(id = R.id.treacher_introduce_activity_scrollview) ScrollView mScrollView;//滚动条目
	@ViewInject(id = R.id.treacher_introduce_evaluate_name) TextView evaluateName;//评价名称
	@ViewInject(id = R.id.treacher_introduce_evaluate_msg) TextView evaluateDetail;//评价详细
	@ViewInject(id = R.id.treacher_introduce_peronage_evaluate) TextView peronageEvaluateCount;//个人评价
	@ViewInject(id = R.id.treacher_introduce_evaluate_count) TextView evaluateCount;//评论个数
	@ViewInject(id = R.id.treacher_introduce_course_count) TextView course_Count;//我开设的课程数
	@ViewInject(id = R.id.treacher_introduce_activity_course_listview) MyListView courseListView;//教学列表
	@ViewInject(id = R.id.rteacher_introduce_study_time) MyListView studyListView;//老师学习时间数据
	@ViewInject(id = R.id.rteacher_introduce_study_school) MyListView study_school;//老师学校数据
	@ViewInject(id = R.id.treacher_inrtoduce_activity_comment_layout) LinearLayout commentLayout1;//老师评论布局
	@ViewInject(id = R.id.treacher_introduce_activity_personage_head) RoundImageView headImag;
	@ViewInject(id = R.id.teacher_home_activity_back_layout, click = "btnClick") LinearLayout backLayout;//学历介绍(点击进入学历界面)
	@ViewInject(id = R.id.treacher_inrtoduce_activity_layout_Experience, click = "btnClick") LinearLayout layoutExperience;
	@ViewInject(id = R.id.teacher_home_activity_layout_explain, click = "btnClick") LinearLayout explainLayout;//自我推荐
	@ViewInject(id = R.id.treacher_inrtoduce_activity_layout_jiaoxue, click = "btnClick") LinearLayout undergoLayout;//（教学经历）点击添加教学信息
	@ViewInject(id = R.id.treacher_introduce_activity_layout) LinearLayout layout = null;
	/**
	 * Filled by handler case 12 with sign badges or three placeholder icons; tapping it opens
	 * TeacherAuthenticationActivity through addDataListener.
	 */
	@ViewInject(id = R.id.reacher_introduce_activity_layout_image_v) LinearLayout certificateLayout;
	@ViewInject(id = R.id.teacher_home_activity_photo_layout, click = "btnClick") LinearLayout teacherPhotoLayout;//教学图片
	@ViewInject(id = R.id.treacher_introduce_activity_personage_v) ImageView Personage_v;
	@ViewInject(id = R.id.treacher_introduce_activity_xueli) LinearLayout xurLiF = null;
	@ViewInject(id = R.id.teacher_home_activity_task, click = "btnClick") Button taskPersonal;//任务列表
	@ViewInject(id = R.id.all_title_Title) TextView titleView;
	@ViewInject(id = R.id.teacher_home_activity_write_course, click = "btnClick") Button createCourse;//开设课程
	@ViewInject(id = R.id.all_title_back, click = "btnClick") Button backButton;
	@ViewInject(id = R.id.all_title_other, click = "btnClick") Button otherButton;//设置
	@ViewInject(id = R.id.treacher_introduce_activity_rating) RatingBar personageBar = null;//老师整体等级
	@ViewInject(id = R.id.treacher_introduce_activity_rating_evaluate) RatingBar evaluateBar = null;//最新评价等级
	@ViewInject(id = R.id.treacher_introduce_activity_comment_layout, click = "btnClick")LinearLayout commentLayout; //评论布局
	@ViewInject(id = R.id.treacher_introduce_activity_praise, click = "btnClick") ImageView praiseImageView;
	@ViewInject(id = R.id.all_title_layout) RelativeLayout titleRelLayout;
	/**
	 * Unread-message badge, shown or hidden by the receiver's XMPP_MESSAGE_LIST_UPDATA branch.
	 */
	@ViewInject(id = R.id.all_title1_message) TextView messageCount;
	/**
	 * Shown in place of the self-introduction when the description is null or empty.
	 */
	private static final String ADD_PERSONAL_DATA = "添加个人资料";
	/**
	 * Shown in place of the skill text when it is empty or "暂无".
	 */
	private static final String ADD_PERSONAL_EXPERIENCE = "添加教学心得";
	private String teacherName;
	/**
	 * Filled by ParsePersonalTeacher from the stored login info.
	 */
	private GoodStudentsPersonal mPersonal = null;
	/**
	 * Taken from the application object in findViews; used as userId in the course request and as
	 * commentsId in the comment request.
	 */
	private String teacherUserId = null;//获取老师用户id信息
	/**
	 * Reassigned for each request, so it holds the parameters of whichever request was built last.
	 */
	private Map<String, String> map = null;
	/**
	 * Written by ParsePeronageDetail on a background thread; handler cases 2, 16 and 19 and
	 * btnClick read it after a successful parse.
	 */
	private TeacherPersonageDetail mTeacher = null;//老师个人信息
	private FinalBitmap fp = null;
	private WorkExperienceAdapter adapter = null;//老师工作经历列表适配器
	private TeacherCurseListAdapter mAdapter = null;//老师开设课程列表适配器
	private TeacherEducationListAdapter educationListAdapter = null;
	private List<Map<String, String>> mList = null;//工作经验数据集合
	private List<Map<String, String>> educationList = null;
	/**
	 * Parameters of the latest comment-list request, set in handler case 9 and passed on to
	 * TeacherCommentActivity.
	 */
	private Map<String, String> commentMap = null;//评论参数
	private Bitmap bitmap;
	private List<Map<String, String>> signList = null;//标签列表
	/**
	 * Decides how handler case 100 parses a successful reply: false treats it as user info, true
	 * as a praise result.
	 */
	private boolean isComment = false;
	private TeacherCommentsList teacherCommentsList = null;//老师评论列表信息
	private Animation animation = null;//动画
	private LoadingDialog mDialog = null;
	private DBManage dbManage = null;
	/**
	 * Index of the gallery page the autoplay runnable selects next; the selection listener
	 * overwrites it when the user picks a page.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * False while a finger is down or moving on the gallery, so the autoplay runnable skips its
	 * step.
	 */
	private boolean isContinue = true;
	/**
	 * One-item placeholder data for the gallery, built in handler case 21.
	 */
	private List<Map<String, String>> list = null;
	private ParsonalPhotoAdapter viewPageAdapter = null;//图片适配器
	/**
	 * Dot indicators, one per introduction image, so its length matches the image list.
	 */
	private ImageView[] imageViews = null;//切换按钮
	private MapPositioning mapPositioning = null;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options; 
	
	/**
	 * 点击图片查看大图
	 */
	AdapterView.OnItemClickListener gridviewListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
		{
			// Opens the full-size dialog on the whole introduction image list, starting at the
			// tapped position; any exception, such as mTeacher not yet being parsed, is swallowed.
			try
			{
				String imageUrl = "http://api.example/gtapi/" + mTeacher.getIntroduction().getImageList().get(position).get("image");
				ImageDialog dialog = new ImageDialog(mImageLoader, options, mTeacher.getIntroduction().getImageList(), TeacherHomeActivity.this, position);
				dialog.show();
			}
			catch (Exception e)
			{
			}
		}
	};
	
	/**
	 * 广播接收器
	 */
	BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each branch maps a broadcast action onto a handler message code or onto finish(), so
			// other screens can refresh or close this page without holding a reference to it;
			// "UPdata_User_Info" becomes message 1, which re-parses the stored user info.
			if (intent.getAction().equals("UPdata_User_Info"))
			{
				//更新个人信息的标签
				handler.sendEmptyMessage(1);
			}
			else if (intent.getAction().equals(BroadcastActionConfig.FINISH_PAGE))
			{
				finish();
			}
			else if (intent.getAction().equals(BroadcastActionConfig.UPDATE_TEACHER_COURSE_LIST))
			{
				// mAdapter wraps this same shared list, so clearing it and notifying empties the
				// course view before message 6 starts a new fetch.
				if (ToolUtils.listTeacherCourses != null && ToolUtils.listTeacherCourses.size() > 0)
				{
					ToolUtils.listTeacherCourses.clear();
					mAdapter.notifyDataSetChanged();
				}
				handler.sendEmptyMessage(6);
			}
			else if (intent.getAction().equals(BroadcastActionConfig.UPDATE_TEACHER_DETAIL_COMMENT))
			{
				// Message 10 redraws the review summary from whatever ToolUtils.commentsLists
				// currently holds.
				handler.sendEmptyMessage(10);
			}
			else if (intent.getAction().equals(BroadcastActionConfig.FINISH_AGAIN_PAGE))
			{
				finish();
			}
			else if (intent.getAction().equals(BroadcastActionConfig.QUERY_USER_INFO))
			{
				//资料被修改：重新查询个人信息并保存，再通知更新
				new Thread()
				{
					public void run()
					{
						Map<String, String> query = new HashMap<String, String>();
						query.put("userId", teacherUserId);
						query.put("sessionKey", ((GoodTeacherApplication)getApplication()).sessionKey);
						try
						{
							String result = HttpReq.doGet(GetParamUtil.parseUrl("http://api.example/gtapi/app/get_user_info", query, "UTF-8"));
							// Nothing is saved unless the reply is non-null and its JSON "result"
							// is true; parse or network exceptions are swallowed.
							if (result != null && new JSONObject(result).getBoolean("result"))
							{
								LoginUser.saveUserLoginInfo(result, TeacherHomeActivity.this);
								sendBroadcast(new Intent("UPdata_User_Info"));
							}
						}
						catch (Exception e)
						{
						}
					}
				}.start();
			}
			else if (intent.getAction().equals(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA))
			{
				// The unread count comes back as a string; "0" hides the badge, any other value is
				// shown as the badge text.
				String unread = dbManage.queryAllUnreadMessage(((GoodTeacherApplication)getApplication()).loginUserPhone);
				if (unread.equals("0"))
				{
					messageCount.setVisibility(View.GONE);
				}
				else
				{
					messageCount.setVisibility(View.VISIBLE);
					messageCount.setText(unread);
				}
			}
		}
	};
	
	/**
	 * 轮播切换时改变背景色
	 */
	private class GuidePageChangeListener implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Copying the selected position into what makes the autoplay continue from the page
			// the user chose rather than from its own count.
			what.getAndSet(position);
			if(imageViews != null) {
				// Marks the selected dot with page_witch_1 and every other dot with page_witch_2;
				// with 3 dots and position 1, dot 1 is highlighted and dots 0 and 2 are plain.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[position].setBackgroundResource(R.drawable.page_witch_1);
					
					if (position != i) {
						imageViews[i].setBackgroundResource(R.drawable.page_witch_2);
					}
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	/**
	 * 异步加载数据
	 *
	 */
	class ParsePeronageDetail extends Thread
	{
		/**
		 * con is the raw JSON reply and type picks which parsing branch run takes.
		 */
		private String con;
		private String type;

		public ParsePeronageDetail(String con, String type)
		{
			this.con = con;
			this.type = type;
		}

		@Override
		public void run()
		{
			// Parsing runs on this worker thread; only the handler messages it sends touch views.
			if (type.equals("get_user_info"))
			{
				mTeacher = JsonParse.getInstance().parseTeacherPersonageDetails(con);
				if (mTeacher != null)
				{
					// Message 2 can go out before the lists are assigned because case 2 reads only
					// mTeacher; each list field is assigned before the message that reads it (3,
					// 11 or 12) is sent.
					handler.sendEmptyMessage(2);
					mList = mTeacher.getWorkExperienceList();//工作经历
					educationList = mTeacher.getEducationList();//学历背景
					signList = mTeacher.getSignList();//标签信息
					// A null or empty work list sends 4, which shows the add-experience prompt
					// instead of a list.
					if (mList != null && mList.size() > 0)
					{
						handler.sendEmptyMessage(3);
					}
					else
					{
						handler.sendEmptyMessage(4);
					}
					
					// With an introduction present, 16 builds the photo gallery; without one, 21
					// shows the placeholder page.
					if (mTeacher.getIntroduction() != null)
					{
						handler.sendEmptyMessage(16);
					}
					else
					{
						handler.sendEmptyMessage(21);
					}
					
					//学历
					if (educationList != null && educationList.size() > 0)
					{
						handler.sendEmptyMessage(11);
					}
					else
					{
						handler.sendEmptyMessage(15);
					}
					// Message 12 goes out after every successful parse, so the badge row is
					// rebuilt each time.
					handler.sendEmptyMessage(12);
				}
			}
			else if (type.equals("get_teach_course_list"))
			{
				// Replaces the shared static course list with the parsed one; message 7 then shows
				// the count and builds the adapter.
				ToolUtils.listTeacherCourses = JsonParse.getInstance().parseTeacherCoursesList(con);
				handler.sendEmptyMessage(7);
			}
			else if (type.equals("get_comments_list"))
			{
				// The shared comment list is read by handler case 10 and by the praise branch
				// below.
				ToolUtils.commentsLists = JsonParse.getInstance().parseCommentsLists(con);
				handler.sendEmptyMessage(10);
			}
			else if (type.equals("praise_comment"))
			{
				try
				{
					JSONObject jsonobj = new JSONObject(con);
					boolean isSuccess = jsonobj.getBoolean("result");
					if (isSuccess)
					{
						// Even with result true, a reply whose text contains error_code or "you
						// already praise" counts as a failure and sends 13, which shows an error
						// toast.
						if (jsonobj.toString().contains("error_code") || jsonobj.toString().contains("you already praise"))
						{
							handler.sendEmptyMessage(13);
						}
						else
						{
							// Updates the first comment's praise count locally instead of
							// refetching: 0 becomes 1 and 4 becomes 5; the updated entry is stored
							// back at index 0 and message 14 shows it.
							int praise = ToolUtils.commentsLists.get(0).getTotalPraise();
							if (praise == 0)
							{
								praise = 1;
							}
							else
							{
								praise = praise + 1;
							}
							
							teacherCommentsList = ToolUtils.commentsLists.get(0);
							teacherCommentsList.setTotalPraise(praise);
							ToolUtils.commentsLists.set(0, teacherCommentsList);
							handler.sendEmptyMessage(14);
						}
					}
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	AdapterView.OnItemClickListener addBackDataItemListener = new AdapterView.OnItemClickListener()//点击进入教育经历页面
	{
		// Any tap on the education list opens the education background screen, whatever the
		// position.
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
		{
			Intent intent = new Intent();
			intent.setClass(TeacherHomeActivity.this, EducationalBackgroundActivity.class);
			startActivity(intent);
		}
	};

	AdapterView.OnItemClickListener addWorkDataItemListener = new AdapterView.OnItemClickListener()//点击进入教学经历页面
	{
		// Any tap on the study_school list opens the work experience screen with the title "教学经验".
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
		{
			Intent intent = new Intent();
			intent.putExtra("title", "教学经验");
			intent.setClass(TeacherHomeActivity.this, WorkExperienceActivity.class);
			startActivity(intent);
		}
	};
	
	AdapterView.OnItemClickListener addGalleryPhotoItemListener = new AdapterView.OnItemClickListener()//点击轮播图片显示图片对话框
	{
		// Hands the tapped view to the adapter, which shows the image dialog itself.
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
		{
			viewPageAdapter.showImageDialog(view);
		}
	};
	
	View.OnClickListener addDataListener = new View.OnClickListener()
	{
		
		// Set as the badge container's click listener in handler case 12.
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			intent.setClass(TeacherHomeActivity.this, TeacherAuthenticationActivity.class);
			startActivity(intent);
		}
	};

	protected void onCreate(Bundle savedInstanceState)
	{
		// A window feature has to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉程序的标题栏
		super.onCreate(savedInstanceState);
		GoodTeacherApplication app = (GoodTeacherApplication)this.getApplication();
		// The map manager is created once and kept on the application object, so later screens
		// reuse it; MapPositioning below needs it.
		if (app.mBMapManager == null)
		{
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init(GoodTeacherApplication.srtKey, new GoodTeacherApplication.MyGeneralListener());
		}
		super.setContentView(R.layout.teacher_home_activity);
		
		/**
		 * 百度地图定位
		 */
		mapPositioning = new MapPositioning(this, app.mBMapManager, null, true);
		// The listener only logs the address, but it stores each coordinate fix in the
		// application's MyLatitude and MyLongitude; positioning itself starts with handler message
		// 20.
		mapPositioning.setOnMyCurrentCoordinatesListener(new MapPositioning.positioningOver()
		{
			@Override
			public void myCurrentAddress(String address, String dateilAddress)
			{
				Log.d("eee", "当前位置"+address);
				
			}
			
			@Override
			public void currentCoordinates(double latitude, double longitude)
			{
				((GoodTeacherApplication)getApplication()).MyLatitude = latitude;
				((GoodTeacherApplication)getApplication()).MyLongitude = longitude;
			}
		});
		
		// findViews uses the injected view fields, so it runs after setContentView.
		findViews();
	}

	public void findViews()
	{
		// dbManage is used by the receiver to count unread messages.
		dbManage = new DBManage(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastActionConfig.FINISH_PAGE);
		filter.addAction(BroadcastActionConfig.FINISH_AGAIN_PAGE);
		filter.addAction(BroadcastActionConfig.UPDATE_TEACHER_DETAIL_COMMENT);
		filter.addAction(BroadcastActionConfig.UPDATE_TEACHER_COURSE_LIST);
		filter.addAction("UPdata_User_Info");
		filter.addAction(BroadcastActionConfig.QUERY_USER_INFO);
		filter.addAction(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA);
		// The receiver is registered here and unregistered in onDestroy; it is registered before
		// the broadcast at the end of this method so this page receives its own unread-count
		// refresh.
		super.registerReceiver(receiver, filter);
		
		/**
		 * 缓存图片到SDCARD
		 */
		fp = FinalBitmap.create(this);
		fp.configLoadingImage(R.drawable.defaultpic);//设置默认图
		fp.configLoadfailImage(R.drawable.defaultpic);
		
		// Starts the shared static course list empty for this page.
		ToolUtils.listTeacherCourses = new ArrayList<>();
		mList = new ArrayList<Map<String, String>>();
		map = new HashMap<String, String>();
		
		// These messages are queued on the main thread and handled after onCreate returns, so
		// teacherUserId, assigned below, is already set when case 6 builds its request.
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(6);
		handler.sendEmptyMessage(20);
		
		teacherUserId = ((GoodTeacherApplication)getApplication()).userId;
		titleView.setText(getString(R.string.personal));
		courseListView.setOnItemClickListener(this);
		initImageLoading();
		// Triggers the receiver's unread-count branch so the badge is correct from the start.
		sendBroadcast(new Intent(BroadcastActionConfig.XMPP_MESSAGE_LIST_UPDATA));
		studyListView.setOnItemClickListener(addBackDataItemListener);
		study_school.setOnItemClickListener(addWorkDataItemListener);
		mViewPager.setOnItemClickListener(addGalleryPhotoItemListener);
		mViewPager.setOnItemSelectedListener(new GuidePageChangeListener());
		// Returning false leaves scrolling to the gallery; down and move pause the autoplay, and
		// up or any other action resumes it.
		mViewPager.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
	}
	
	/**
	 *  初始化图像加载器
	 */
	public void initImageLoading() {
		// The loader and these options are shared by the gallery adapters, ImageDialog and the
		// head photo; they show defaultpic while loading, empty_2 for an empty address or a
		// failure, and cache in memory and on disc.
		mImageLoader = BitmapTools.initImageLoader(this, mImageLoader, "test");
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defaultpic)
		.showImageForEmptyUri(R.drawable.empty_2)
		.showImageOnFail(R.drawable.empty_2)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
	}
	
	/**
	 * 按钮事件
	 */
	public void btnClick(View v)
	{
		// Each case launches one screen or dialog; the ids must match the views annotated with
		// click = "btnClick", and unmatched ids fall to default and do nothing.
		switch (v.getId())
		{
		
		// The title's back button opens the message list rather than closing this page.
		case R.id.all_title_back://消息列表
			Intent intent = new Intent();
			intent.setClass(TeacherHomeActivity.this, MessageListActivity.class);
			startActivity(intent);
			break;
		case R.id.all_title_other://设置
			Intent lintent = new Intent();
			lintent.setClass(TeacherHomeActivity.this, SetingsActivity.class);
			startActivity(lintent);
			break;
		case R.id.teacher_home_activity_layout_explain:  // 自我推荐
			Intent explain = new Intent();
			explain.setClass(TeacherHomeActivity.this, SelfIntroductionActivity.class);
			explain.putExtra("title", getString(R.string.myIntroduce));
			startActivity(explain);
			break;
		case R.id.teacher_home_activity_back_layout://（学历背景）点击添加学历信息
					Intent backIntent = new Intent();
					backIntent.setClass(TeacherHomeActivity.this, EducationalBackgroundActivity.class);
					startActivity(backIntent);
			
			break;
		case R.id.treacher_inrtoduce_activity_layout_jiaoxue://（教学经历）点击添加教学信息
			Intent jiaoxue = new Intent();
			jiaoxue.putExtra("title", "教学经验");
			jiaoxue.setClass(TeacherHomeActivity.this, WorkExperienceActivity.class);
			startActivity(jiaoxue);
			break;
		case R.id.treacher_inrtoduce_activity_layout_Experience://（我的教学心得）点击添加教学信息
			Intent experience = new Intent();
			experience.setClass(TeacherHomeActivity.this, SelfIntroductionActivity.class);
			experience.putExtra("title", "教学心得");
			startActivity(experience);
			break;
		case R.id.teacher_home_activity_photo_layout://点击教学图片
			// Opens the image dialog at the first photo, or shows a toast when there is no
			// introduction or its image list is null or empty.
			if (mTeacher.getIntroduction() != null)
			{
				if (mTeacher.getIntroduction().getImageList() != null && mTeacher.getIntroduction().getImageList().size() > 0)
				{
					ImageDialog dialog = new ImageDialog(mImageLoader, options, mTeacher.getIntroduction().getImageList(), TeacherHomeActivity.this, 0);
					dialog.show();
				}
				else
				{
					Shared.showToast("亲!你还没有属于自已的介绍图哟！", this);
				}
			}
			else
			{
				Shared.showToast("亲!你还没有属于自已的介绍图哟！", this);
			}
			
			break;
		case R.id.treacher_inrtoduce_activity_more_evaluate://更多评论
			Intent comment = new Intent();
			// commentMap is wrapped in SerializableMap so the Bundle can carry it; it holds the
			// parameters set by handler message 9.
			SerializableMap myMap = new SerializableMap();
			Bundle bundle = new Bundle();
			myMap.setMap(commentMap);
			bundle.putSerializable("map", myMap);
			bundle.putString("teacherName", "我的评论");
			bundle.putString("teacherUserId", teacherUserId);
			comment.putExtras(bundle);
			comment.setClass(TeacherHomeActivity.this, TeacherCommentActivity.class);
			startActivity(comment);
			break;
		case R.id.teacher_home_activity_write_course://开课
			Intent creat = new Intent();
			creat.setClass(this, CreateCourseActivity.class);
			startActivity(creat);
			break;
		case R.id.teacher_home_activity_task://任务列表
			Intent task = new Intent();
			task.setClass(TeacherHomeActivity.this, TaskPersonalActivity.class);
			startActivity(task);
			break;
		default:
			break;
		}
	}
	
	private void whatOption() {
		// Advances the autoplay index and wraps it to 0 past the last dot: with 3 images, 0 goes
		// to 1 and then 2, and the next step reaches 3, which is above 2, so it resets to 0.
		what.incrementAndGet();
		Log.d("eee", String.valueOf(what.get()));
		// imageViews is assigned in updateIntroduction in the same main-thread pass that first
		// posts the runnable, so it is set by the time this runs.
		if (what.get() > (imageViews.length - 1)) {
			what.getAndSet(0);
		}
	}
	
	private void updateIntroduction() {
		// Dropping any pending autoplay step before posting a new one keeps a single loop running
		// when message 16 arrives more than once.
		handler.removeCallbacks(runnable);
		if( mTeacher.getIntroduction().getImageList() != null && mTeacher.getIntroduction().getImageList().size() > 0)
		{
			String introductCount = "我的相册"+"\t·\t"+mTeacher.getIntroduction().getImageList().size();
			SpannableStringBuilder style = new SpannableStringBuilder(introductCount);
			// Colours only the trailing count: with 4 images the text ends in "4", so the span
			// covers the last character; with 12 it covers the last two.
			style.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 153)), introductCount.length()-String.valueOf(mTeacher.getIntroduction().getImageList().size()).length(), introductCount.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			teacherPhtotCount.setText(style);
			// The "net" mode loads server images, unlike the "local" placeholder built in case 21.
			viewPageAdapter = new ParsonalPhotoAdapter(mTeacher.getIntroduction().getImageList(), mImageLoader, options, TeacherHomeActivity.this, "net");
			mViewPager.setAdapter(viewPageAdapter);
			
			// Old dots are cleared before rebuilding so the indicator count matches the new image
			// list.
			group.removeAllViews();
			handler.postDelayed(runnable, 1500);
			imageViews = new ImageView[mTeacher.getIntroduction().getImageList().size()];
			for (int i = 0; i < mTeacher.getIntroduction().getImageList().size(); i++) {
				ImageView imageView = new ImageView(TeacherHomeActivity.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(15, 5, 5, 5);
				imageView.setLayoutParams(params);
				imageViews[i] = imageView;
				if (i == 0) { // 默认选中第一张图片
					imageViews[i].setBackgroundResource(R.drawable.page_witch_1);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.page_witch_2);
				}
				group.addView(imageViews[i]);
			}
			
		}
		else
		{
			// An introduction with no images falls back to the single placeholder page.
			handler.sendEmptyMessage(21);
		}
	}

	/**
	 * 老师个人信息
	 */
	public void setTeacherExplain()
	{
		System.out.println("");
		// "暂无" is treated like an empty skill and replaced by the add-experience prompt; otherwise
		// the skill is rendered as HTML.
		if (!mTeacher.getSkill().equals("") && !mTeacher.getSkill().equals("暂无"))
		{
			experienceDetail.setText(Html.fromHtml(mTeacher.getSkill()));
		}
		else
		{
			experienceDetail.setText(ADD_PERSONAL_EXPERIENCE);
		}
		
		// Message 19 sets the name and the sex icon from mTeacher.
		handler.sendEmptyMessage(19);
		
		if (mTeacher.getIntroduction().getDescription() != null && !mTeacher.getIntroduction().getDescription().equals(""))
		{
			explainTeacherDetail.setText(Html.fromHtml(mTeacher.getIntroduction().getDescription()));
		}
		else
		{
			explainTeacherDetail.setText(ADD_PERSONAL_DATA);
		}
		// The photo field is a relative path appended to the API prefix.
		mImageLoader.displayImage("http://api.example/gtapi/"+mTeacher.getPhoto(), headImag, options);
		List<Map<String, String>> vList = mTeacher.getvList();
		// A non-empty vList shows the icon_v badge; otherwise the badge view is hidden.
		if (vList != null && vList.size() > 0) {
			Personage_v.setImageResource(R.drawable.icon_v);
		} else {
			Personage_v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * listview事件
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
	{
		// Opens the course editor only when online; position indexes ToolUtils.listTeacherCourses,
		// the same list that backs mAdapter, and the course id, name and position are passed on.
		if (NetworkUtil.isNetworkConnected(TeacherHomeActivity.this))
		{
			Intent courseEdit = new Intent();
			courseEdit.setClass(this, TeacherCourseEditorActivity.class);
			courseEdit.putExtra("courseId", ToolUtils.listTeacherCourses.get(position).getCourseId());
			courseEdit.putExtra("courseName", ToolUtils.listTeacherCourses.get(position).getName());
			courseEdit.putExtra("position", position);
			startActivity(courseEdit);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
		else
		{
			Shared.showToast(getResources().getString(R.string.networdError), this);
		}
	}

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;

	/**
	 * 异步加载个人信息
	 */
	class ParsePersonalTeacher extends Thread
	{
		/**
		 * Started by handler case 18; it parses the same stored login info into mPersonal and then
		 * sends 19.
		 */
		private String type, con;

		public ParsePersonalTeacher(String type, String con)
		{
			this.type = type;
			this.con = con;
		}

		@Override
		public void run()
		{
			if (type.equals("user_info"))
			{
				// mPersonal stays null and no message is sent if parsing fails.
				mPersonal = JsonParse.getInstance().parsePersonal(con);// 把登录返回的数据加入解析

				if (mPersonal != null)
				{
					handler.sendEmptyMessage(19);
				}
			}
		}
	}

	/**
	 * 线程相应
	 */
	Handler handler = new Handler()
	{

		public void handleMessage(android.os.Message msg)
		{
			// Worker threads and async requests post here by code, so every view update happens on
			// the main thread in this switch.
			switch (msg.what)
			{
			case 1:// 加载个人信息
				// The stored info is read here on the main thread; only the JSON parsing moves to
				// the worker.
				new ParsePeronageDetail(LoginUser.queryPersonalInfo(TeacherHomeActivity.this), "get_user_info").start();
				break;
			case 2:// 加载老师个人信息
				setTeacherExplain();
				break;
			case 3:// 工作经历
				addExperience.setVisibility(View.GONE);
				adapter = new WorkExperienceAdapter(mList, TeacherHomeActivity.this);
				study_school.setAdapter(adapter);
				break;
			case 4:// 无工作经历
				addExperience.setVisibility(View.VISIBLE);
				study_school.setAdapter(null);
				break;
			case 6:// 课程列表
				// Without a connection only a toast is shown, and the comment request (message 9)
				// is skipped as well.
				if (NetworkUtil.isNetworkConnected(TeacherHomeActivity.this))
				{
					map = new HashMap<String, String>();
					map.put("format", "json");
					map.put("userId", teacherUserId);
					map.put("sessionKey", ((GoodTeacherApplication)getApplication()).sessionKey);
					// Only the first page of up to 20 courses is requested.
					map.put("count", 20 + "");
					map.put("page", 1 + "");
					new GetAsyncReq(handler, map, "http://api.example/gtapi/app/get_teach_course_list", "get_teach_course_list", "GET").execute("");// 获取课程列表
					handler.sendEmptyMessage(9);
				}
				else
				{
					Shared.showToast(getResources().getString(R.string.networdError), TeacherHomeActivity.this);
				}
				break;
			case 7:
				// Colours the trailing count: with 5 courses the span covers the last character,
				// with 12 the last two; a non-empty list then builds the adapter through 8.
				if (ToolUtils.listTeacherCourses != null && ToolUtils.listTeacherCourses.size() > 0)
				{
					String courseCountStr = "我开设的课程"+"\t·\t"+ToolUtils.listTeacherCourses.size();
					SpannableStringBuilder style = new SpannableStringBuilder(courseCountStr);
					style.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 153)), courseCountStr.length()-String.valueOf(ToolUtils.listTeacherCourses.size()).length(), courseCountStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					course_Count.setText(style);
					handler.sendEmptyMessage(8);// 加载课程
				}
				else
				{
					// The zero case hardcodes the span to the final character, the "0".
					String courseCountStr = "我开设的课程"+"\t·\t"+0;
					SpannableStringBuilder style = new SpannableStringBuilder(courseCountStr);
					style.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 153)), courseCountStr.length()-1, courseCountStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					course_Count.setText(style);
				}
				break;
			case 8:// 加载课程列表
				if (ToolUtils.listTeacherCourses != null)
				{
					// The adapter wraps the shared list itself, so later changes to that list plus
					// notifyDataSetChanged update this view.
					mAdapter = new TeacherCurseListAdapter(TeacherHomeActivity.this, ToolUtils.listTeacherCourses);
					courseListView.setAdapter(mAdapter);
				}
				break;
			case 9:// 获取评论列表
				// Message 9 is sent by case 6 right after the course request goes out, so both
				// requests are in flight together.
				map = new HashMap<String, String>();
				map.put("format", "json");
				map.put("commentsId", teacherUserId);
				map.put("count", 20 + "");
				map.put("page", 1 + "");
				commentMap = map;
				new GetAsyncReq(handler, map, "http://api.example/gtapi/app/get_comments_list", "get_comments_list", "GET").execute("");
				break;
			case 10:// 学员评价
				// Only the first comment is shown; it also carries the total review count and the
				// average star value, which arrives as a string and is parsed to a float.
				if (ToolUtils.commentsLists != null && ToolUtils.commentsLists.size() > 0)
				{
					teacherCommentsList = ToolUtils.commentsLists.get(0);
					peronageEvaluateCount.setText("学员评价" + "\t·\t" + teacherCommentsList.getAllCommentCount());
					personageBar.setRating(Float.parseFloat(teacherCommentsList.getAvgStar()));
					evaluateName.setText(teacherCommentsList.getUserMap().get("name"));
					evaluateBar.setRating(teacherCommentsList.getStar());
					evaluateDetail.setText(teacherCommentsList.getBody());
				}
				else
				{
					// Resets the section to its no-review state, including after the shared
					// comment list has been emptied.
					peronageEvaluateCount.setText("学员评价");
					personageBar.setRating(0);
					evaluateName.setText("暂无评价");
					evaluateBar.setRating(0);
					evaluateDetail.setText("");
				}
				break;
			case 11://教育经历信息更新
				if (educationList != null && educationList.size() > 0) {
					addJiaoXue.setVisibility(View.GONE);
					educationListAdapter = new TeacherEducationListAdapter(educationList, TeacherHomeActivity.this);
					studyListView.setAdapter(educationListAdapter);
				}
				break;
			case 15:// 无教育经历
				addJiaoXue.setVisibility(View.VISIBLE);
				studyListView.setAdapter(null);
				break;
			case 12://标签信息更新
				// Old badges are removed before rebuilding; each badge is a vertical layout with a
				// 55 dp icon, loaded through fp from the API prefix plus its icon path, above its
				// name.
				certificateLayout.removeAllViews();
				certificateLayout.setOnClickListener(addDataListener);
				if (signList != null && signList.size() > 0) {
					signTextView.setVisibility(View.INVISIBLE);
					for (int i = 0; i < signList.size(); i++) {
						LinearLayout layout = new LinearLayout(TeacherHomeActivity.this);
						layout.setOrientation(LinearLayout.VERTICAL);
						layout.setGravity(Gravity.CENTER_HORIZONTAL);
						
						ImageView imageView = new ImageView(TeacherHomeActivity.this);
						LinearLayout.LayoutParams resParams = new LinearLayout.LayoutParams(ToolUtils.dip2px(TeacherHomeActivity.this, 55.0F), ToolUtils.dip2px(TeacherHomeActivity.this, 55.0F));
						resParams.setMargins(15, 0, 15, 0);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						layout.addView(imageView, resParams);
						
						LinearLayout.LayoutParams res_pParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						TextView zTextView = new TextView(TeacherHomeActivity.this);
						zTextView.setTextColor(Color.parseColor(TeacherHomeActivity.this.getString(R.color.color_989898)));
						zTextView.setText(signList.get(i).get("name"));
						layout.addView(zTextView, res_pParams);
						
						certificateLayout.addView(layout);
						fp.display(imageView, "http://api.example/gtapi/"+signList.get(i).get("icon"));
					}
				} else {
					// With no signs, three fixed placeholder icons are added in order and the hint
					// text asks the user to upload certificates.
					for (int i = 0; i < 3; i++) {
						ImageView imageView = new ImageView(TeacherHomeActivity.this);
						LinearLayout.LayoutParams resParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						imageView.setPadding(15, 0, 15, 0);
						if (i == 0) {
							imageView.setImageResource(R.drawable.page_person_eliteschools_wb);
						} else if (i == 1) {
							imageView.setImageResource(R.drawable.page_person_certificate_wb);
						} else if (i == 2) {
							imageView.setImageResource(R.drawable.page_person_studyabroad_wb);
						}
						certificateLayout.addView(imageView, resParams);
						
						signTextView.setVisibility(View.VISIBLE);
						signTextView.setText("上传证件获得勋章");
					}
				}
				break;
			case 13://评论失败
				Shared.showToast(getString(R.string.toastCommentError), TeacherHomeActivity.this);
				break;
			case 14:
				// Plays the praise animation and shows the first comment's updated praise count.
				animation= AnimationUtils.loadAnimation(TeacherHomeActivity.this, R.anim.praise_anim);
				praiseImageView.startAnimation(animation);
				evaluateCount.setText(ToolUtils.commentsLists.get(0).getTotalPraise()+"");
				break;
			case 16:
				updateIntroduction();
				break;
			case 17:
				{
					final Dialog mDialog;
					// The full-screen guide image is shown only when queryFirstLookForTeacher
					// returns true for "sp_teacher"; tapping the image closes it.
					if(ToolUtils.queryFirstLookForTeacher(TeacherHomeActivity.this, "sp_teacher")){
						mDialog = new Dialog(TeacherHomeActivity.this, R.style.Dialog_Fullscreen);
						mDialog.setCancelable(true);
						ImageView imageView = new ImageView(TeacherHomeActivity.this);
						imageView.setBackgroundResource(R.drawable.tools_teacher_detail);
						mDialog.setContentView(imageView);
						mDialog.show();
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mDialog.dismiss();
							}
						});
					}
				}
				break;
			case 18:// 加载个人资料
				// Loads the personal record through ParsePersonalTeacher, which sends 19 on
				// success.
				new ParsePersonalTeacher("user_info", LoginUser.queryPersonalInfo(TeacherHomeActivity.this)).start();
				break;
			case 19:
				// A sex value of "0" switches the icon to page_login_girl01; any other value
				// leaves the layout's image unchanged.
				String sex = mTeacher.getSex();
				if (sex.equals("0"))
				{
					sexImage.setImageResource(R.drawable.page_login_girl01);
				}
				userName.setText(mTeacher.getName());
				break;
			case 20:
				if(NetworkUtil.isNetworkConnected(TeacherHomeActivity.this)){
					// Positioning starts only when a network connection is available.
					mapPositioning.startPositioning();
				}
				break;
			case 21:
				// Builds a one-entry list holding only a "msg" text, shown in "local" mode so the
				// gallery has a page to tap.
				list = new ArrayList<Map<String,String>>();
				Map<String, String> mapViewPage = new HashMap<String, String>();
				mapViewPage.put("msg", "点击更换背景");
				list.add(mapViewPage);
				
				viewPageAdapter = new ParsonalPhotoAdapter(list, mImageLoader, options, TeacherHomeActivity.this, "local");
				mViewPager.setAdapter(viewPageAdapter);
				break;
			case 22:
				{
					// Shows a loading dialog while an image upload runs; message 23 or case 100
					// closes it.
					mDialog = new LoadingDialog(TeacherHomeActivity.this, getString(R.string.submitLoading));
					mDialog.ladingShow(3.0F);
				}
				break;
			case 23:
				{
					// Does nothing if message 22 never ran.
					if (mDialog != null)
					{
						mDialog.ladingDismess();
					}
				}
				break;
			case 100:
				// Closes the loading dialog first, then reads state, url and req_result from the
				// bundle; an error state does nothing further.
				handler.sendEmptyMessage(23);
				Bundle bundle = msg.getData();
				if (bundle != null)
				{
					String state = bundle.getString("state");
					String url = bundle.getString("url");
					if (state.equals("success"))
					{
						try
						{
							JSONObject jsonobj = new JSONObject(bundle.getString("req_result"));
							String result = jsonobj.getString("result");
							// result is compared as a string, so anything but "false" counts as
							// success.
							if (!result.equals("false"))
							{
								// A successful image upload triggers QUERY_USER_INFO, which starts
								// the receiver's refetch, save and re-parse chain.
								if (url.equals("http://api.example/gtapi/app/add_introduction_image")) {
									sendBroadcast(new Intent(BroadcastActionConfig.QUERY_USER_INFO));
								} else {
									// Other successful replies go to the user-info parser unless
									// isComment is set, in which case they are parsed as a praise
									// result.
									if (!isComment)
									{
										Log.d("ddd", jsonobj.toString());
										new ParsePeronageDetail(bundle.getString("req_result"), "get_user_info").start();
									}
									else
									{
										new ParsePeronageDetail(bundle.getString("req_result"), "praise_comment").start();
									}
								}
							}
						}
						catch (Exception e)
						{
						}
					}
					else if (state.equals("error"))
					{
					}
				}
				break;
			case 101:
				// Reads the reply text and its type from the bundle; a "false" result is ignored,
				// and parse exceptions are swallowed.
				Bundle eqBundle = msg.getData();
				if (eqBundle != null)
				{
					try
					{
						Log.d("ddd", "数据" + eqBundle.getString("req_result"));
						JSONObject jsontbj = new JSONObject(eqBundle.getString("req_result"));
						String result = jsontbj.getString("result");// 获接口取返回值判断是否加入收藏
						String type = eqBundle.getString("type");
						if (result.equals("false"))
						{
							if (type.equals("change_collect"))
							{
							}
							else
							{
							}
						}
						else
						{
							// The data field is used only by the change_collect branch; the other
							// branches pass the whole raw reply to the parser.
							result = jsontbj.getString("data");
							if (type.equals("change_collect"))
							{
								jsontbj = new JSONObject(result);
								boolean isCollect = jsontbj.getBoolean("isCollect");
								if (isCollect)
								{
								}
								else
								{
								}
							}
							else if (type.equals("get_comments_list"))
							{
								Log.d("ddd", "评伦列表" + eqBundle.getString("req_result"));
								new ParsePeronageDetail(eqBundle.getString("req_result"), "get_comments_list").start();
							}
							else
							{
								// Any type other than change_collect and get_comments_list is
								// parsed as the course list.
								new ParsePeronageDetail(eqBundle.getString("req_result"), "get_teach_course_list").start();
							}
						}
					}
					catch (Exception e)
					{
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// While a touch is in progress the step is skipped but the runnable still reposts
			// itself, so autoplay resumes once the finger lifts.
			if (isContinue)
			{
				// The message code is used as the page index, so viewHandler can select the page
				// from msg.what alone.
				viewHandler.sendEmptyMessage(what.get());
				whatOption();
			}
			handler.postDelayed(runnable, 1500);
		}
	};
	
	private final Handler viewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// msg.what here is a gallery position, not one of the main handler's codes.
			mViewPager.setSelection(msg.what);
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onDestroy()
	{
		// Stops the autoplay loop first so no step runs against a destroyed page, and unregisters
		// the receiver registered in findViews.
		handler.removeCallbacks(runnable);
		unregisterReceiver(receiver);
		// The ToolUtils lists are static, so they are cleared and nulled here; otherwise they
		// would keep this page's data after it is gone.
		if (ToolUtils.commentsLists != null && ToolUtils.commentsLists.size() > 0)
		{
			ToolUtils.commentsLists.clear();
		}
		ToolUtils.commentsLists = null;
		// Recycles the bitmap only if it exists and is not recycled yet, then drops the reference.
		if (bitmap != null)
		{
			if (!bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			bitmap = null;
		}
		ToolUtils.listTeacherCourses = null;
		mList = null;
		super.onDestroy();
	}

	public boolean isWorked(String className, Context ctx)
	{
		// Looks through at most 100 running services and returns true on the first exact
		// class-name match; false if none match.
		ActivityManager manager = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> runningServiceInfos = (ArrayList<ActivityManager.RunningServiceInfo>)manager.getRunningServices(100);
		boolean isWork = false;
		for (int i = 0; i < runningServiceInfos.size(); i++)
		{
			if (runningServiceInfos.get(i).service.getClassName().toString().equals(className))
			{
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	@Override
	public void onResume()
	{
		// Each time the page resumes, GoodTeacherService is started if it is not already running.
		if (!isWorked("com.caldarex.goodteacher.service.GoodTeacherService", TeacherHomeActivity.this))
		{
			Intent intent = new Intent(TeacherHomeActivity.this, GoodTeacherService.class);
			startService(intent);
		}
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = true;
		// Back needs two presses within 2000 ms: a first press at time t shows the toast and
		// stores t, and a second press at t+1500 finishes the page, while one at t+2500 shows the
		// toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (System.currentTimeMillis() - exitTime > 2000)
			{
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
			else
			{
				finish();
			}
		}
		else
		{
			// Keys other than a back-down press get the default handling and its return value.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (NetworkUtil.isNetworkConnected(this))
		{
			// Request code 3 uploads the image from the fixed camera temp path; the handler's case
			// 100 later matches the reply's url against this upload endpoint.
			if (requestCode == 3 && resultCode == Activity.RESULT_OK)
			{
				handler.sendEmptyMessage(22);
				map = new HashMap<String, String>();
				map.put("image", SDCardUtil.getSDPath("camera/img")+"camera_image_tmp.jpg");
				map.put("sessionKey", ((GoodTeacherApplication)getApplication()).sessionKey);
				HttpReq.httpPostRequest("http://api.example/gtapi/app/add_introduction_image", map, handler, this);
			}
			else if (requestCode == 2 && resultCode == Activity.RESULT_OK)
			{
				// Request code 2 resolves the chosen gallery Uri through MediaStore to a file path
				// before uploading it.
				handler.sendEmptyMessage(22);
				try
				{
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					Cursor c = cr.query(uri, null, null, null, null);
					c.moveToFirst();
					String imagePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					c.close();
					
					map = new HashMap<String, String>();
					map.put("image", imagePath);
					map.put("sessionKey", ((GoodTeacherApplication)getApplication()).sessionKey);
					HttpReq.httpPostRequest("http://api.example/gtapi/app/add_introduction_image", map, handler, TeacherHomeActivity.this);
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(23);
					Shared.showToast(getString(R.string.fileUPloadError), this);
				}
			}
		}
		else
		{
			// Without a connection no request is made, whatever the request code.
			Shared.showToast(getString(R.string.networdError), this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
