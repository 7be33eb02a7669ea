/*
 * Lets the user edit and save their profile: avatar, name, sex and birth year. On creation the
 * stored profile string is parsed on a worker thread, and the result reaches the main thread
 * through the shared handler, which fills the form. The avatar comes from the camera or the
 * gallery, passes through a 300x300 square crop, and is held in the bitmap field until save.
 * Saving writes that bitmap to a fixed local file and posts the form fields. The reply reaches the
 * same handler, which on success clears image caches and starts a background profile query; that
 * query stores the new profile, broadcasts an update and closes the screen.
 */
package com.caldarex.goodteacher.goodteacherui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldarex.goodteacher.application.GoodTeacherApplication;
import com.caldarex.goodteacher.base.BaseActivity;
import com.caldarex.goodteacher.dialog.LoadingDialog;
import com.caldarex.goodteacher.entity.GoodStudentsPersonal;
import com.caldarex.goodteacher.image.tools.BitmapTools;
import com.caldarex.goodteacher.json.JsonParse;
import com.caldarex.goodteacher.sdcard.SDCardUtil;
import com.caldarex.goodteacher.shared.Shared;
import com.caldarex.goodteacher.user.LoginUser;
import com.caldarex.goodteacher.utils.GetParamUtil;
import com.caldarex.goodteacher.utils.HttpReq;
import com.caldarex.goodteacher.utils.NetworkUtil;
import com.caldarex.goodteacher.view.RoundImageView;
import com.caldarex.goodteacher.view.SlidePopupWindow;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人设置
 */

public class UserInfoActivity extends BaseActivity {
    /**
     * The two sex choices; only mButton2 is ticked from code, when the stored sex is "0".
     */
    private RadioButton mButton,mButton2;
    /**
     * Filled by ParsePersonalTeacher on a worker thread and read only in the handler's case 2,
     * which runs after it is set.
     */
    private GoodStudentsPersonal mPersonal = null;
    private RadioGroup mGroup = null;
    private String personalInfo;// 个人信息
    private RoundImageView imageView;// 用户头像View显示
    private TextView nameTextView, phoneTextView, birthdayTextView;
    private LinearLayout mHeadLayout,mBirthdayLayout,mNameLayout;
    /**
     * Sex code sent on save: "1" for radio0, "0" for radio2, or the stored value loaded in case 2.
     */
    protected String sex;
    private DisplayImageOptions options;
    private SlidePopupWindow mHeadImagePopupWindow = null;
    /**
     * Avatar to upload; it starts as the decoded local file and is replaced by the cropped image
     * from request 4.
     */
    private Bitmap bitmap = null; // 头像文件
    /**
     * Fixed path of the local avatar file; save overwrites it, and the path itself is sent as the
     * "photo" field.
     */
    private String headImage = ""; // 头像本地路径
    private String userName;
    private String myAddress = "";
    private boolean isUPdateOver = false;
    private LoadingDialog mDialog = null;
    private ImageLoader mImageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        findViews();
    }
    /**
     * Date shown by the picker; mMonth is zero-based, as Calendar and DatePicker use.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private static final int DATE_DIALOG_ID = 1;



    /**
     * Equals the default what of a new Message, so DateButtonOnClickListener's message opens the
     * picker even when the branch that sets it is skipped.
     */
    private static final int SHOW_DATAPICK = 0;

    /**
     * Binds views and listeners, starts loading the stored profile and sets the picker's start
     * date, so onCreate must call it after setContentView.
     */
    public void findViews() {
        getTopTitle();
        setGoodTeacherTitle(getString(R.string.personalSetings));
        otherButton.setText(getString(R.string.save));

        mButton = (RadioButton) findViewById(R.id.radio0);
        mButton2 = (RadioButton) findViewById(R.id.radio2);
        mNameLayout = (LinearLayout) findViewById(R.id.user_info_activity_layout2);
        mHeadLayout = (LinearLayout) findViewById(R.id.user_info_activiy_layout1);
        mBirthdayLayout = (LinearLayout) findViewById(R.id.user_info_activity_layout3);
        imageView = (RoundImageView) findViewById(R.id.roundImageView1);
        nameTextView = (TextView) findViewById(R.id.user_info_activity_name);
        phoneTextView = (TextView) findViewById(R.id.user_info_activity_phone);
        birthdayTextView = (TextView) findViewById(R.id.user_info_activity_birthday);
        mGroup = (RadioGroup) findViewById(R.id.radioGroup1);

        mHeadLayout.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);

        backButton.setVisibility(View.VISIBLE);
       

        // Reads the locally stored profile string; parsing runs on a thread and the form is filled
        // later by the handler's case 2.
        personalInfo = LoginUser.queryPersonalInfo(UserInfoActivity.this);
        new ParsePersonalTeacher("user_info",personalInfo).start();

        mHeadImagePopupWindow = new SlidePopupWindow(this,R.layout.popup_selected_image1);
        mHeadImagePopupWindow.setListener(new int[]{R.id.photograph,R.id.selectFromLocation,R.id.cancelBtn},this);
        // If no avatar file exists yet, decodeFile returns null and the layout's default image
        // stays.
        headImage = SDCardUtil.getSDPath("portrait")+"my.png";
        bitmap = BitmapFactory.decodeFile(headImage);
        if(bitmap != null ){
        imageView.setImageBitmap(bitmap);
        }
        mBirthdayLayout.setOnClickListener(new DateButtonOnClickListener());
        // The picker opens on today's date, because case 2 shows the stored birth year but does
        // not change mYear, mMonth or mDay.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Only these two ids change sex; any other checked id leaves the current value.
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.radio0:
                    sex = "1";
                    break;
                case R.id.radio2:
                    sex = "0";
                    break;
                }
            }
        });

    }
    
    /**
     * Fetches the profile after a successful update, on its own thread because it makes a blocking
     * GET. On a true "result" it stores the whole response as the login info, broadcasts
     * "UPdata_User_Info" and finishes the activity.
     */
    class QueryUserInfo extends Thread {
        Map<String, String> map = null;
        public QueryUserInfo(Map<String, String> map) {
            this.map = map;
        }

        public void run() {
            String url;
            try {
                // Encodes the map as UTF-8 query parameters; the encoding exception is caught and
                // nothing else happens.
                url = GetParamUtil.parseUrl("http://api.example/gtapi/app/get_user_info", map, "UTF-8");
                String result = HttpReq.doGet(url);
                JSONObject jsonObject ;
                // A null or empty response is ignored, so the screen stays open.
                if(result==null||result.equals("")){
                    
                }else{
                    try{
                        Log.d("ddd", "个人质料"+result);
                    jsonObject = new JSONObject(result);
                    boolean res = jsonObject.getBoolean("result");
                    if(res){
                        LoginUser.saveUserLoginInfo(result, UserInfoActivity.this);
                        Intent myIntent = new Intent("UPdata_User_Info");
                        sendBroadcast(myIntent);
                        finish();
                    }
                    }catch (Exception e) {
                        Log.d("ddd", "出错"+e);
                }
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.all_title_back:
            finish();
            break;
        // Save: checks the network, shows the loading dialog, writes the avatar, then posts every
        // profile field. The reply arrives in the handler as what 100, which dismisses the dialog.
        case R.id.all_title_other:
            if (!NetworkUtil.isNetworkConnected(UserInfoActivity.this)) {
                Shared.showToast(getString(R.string.networdError), UserInfoActivity.this);
                return;
            }
            mDialog = new LoadingDialog(UserInfoActivity.this,"个人资料更新中...");
            mDialog.ladingShow(9.0F);
            // The old file is deleted before the current bitmap is written, so the upload path
            // holds the latest avatar. Write failures are only printed, and the post still goes
            // ahead.
            if(bitmap != null){
                try {
                    SDCardUtil.delFile(headImage);
                    BitmapTools.getInstance().saveBitmapFile(bitmap, headImage, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Map<String , String> map = new HashMap<String, String>();
            map.put("name", nameTextView.getText().toString());
            map.put("sex", sex);
            map.put("photo", headImage);
            map.put("birthday", birthdayTextView.getText().toString());
            map.put("roleId","2");
            map.put("sessionKey", ((GoodTeacherApplication)getApplication()).sessionKey);
            map.put("categoryIds", "");
            map.put("skill", "");
            map.put("college", "");
            map.put("price", "");
            // X carries longitude and Y carries latitude, both taken from the application object.
            map.put("usuallyLocationX", String.valueOf(((GoodTeacherApplication)getApplication()).MyLongitude));
            map.put("usuallyLocationY", String.valueOf(((GoodTeacherApplication)getApplication()).MyLatitude));
            map.put("usuallyLocationInfo", myAddress);
            map.put("cityIds", ((GoodTeacherApplication)getApplication()).curCityID);
            HttpReq.httpPostRequest("http://api.example/gtapi/app/update_profile", map, handler, UserInfoActivity.this);
            break;

        case R.id.photograph:
            // The camera writes the full image to a fixed temp file; onActivityResult rebuilds the
            // same path for request 3, so both paths must stay in step.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
            File file = new File(SDCardUtil.getSDPath("camera/img") +"camera_image_tmp.jpg");
            
            Uri uri = Uri.fromFile(file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent,3);
            mHeadImagePopupWindow.dismiss();
            break;
            
        case R.id.selectFromLocation:
            // Gallery pick; the returned content uri is turned into a file path in
            // onActivityResult for request 2.
            Intent intent_ = new Intent();
            intent_.setType("image/*");// 选择图片
            intent_.setAction(Intent.ACTION_GET_CONTENT);// 得到图片的uri
            startActivityForResult(intent_ ,2);
            mHeadImagePopupWindow.dismiss();
            break;

        case R.id.cancelBtn:
            mHeadImagePopupWindow.dismiss();
            break;
            
        case R.id.user_info_activiy_layout1:
            mHeadImagePopupWindow.show(v);
            break;
            
        // Name edit: blank or whitespace-only input is ignored. Otherwise only the label and
        // userName change, and the server sees the new name when saved.
        case R.id.user_info_activity_layout2:
            AlertDialog.Builder builder = new AlertDialog.Builder(UserInfoActivity.this);
            builder.setTitle("请输入新的用户名!");
            final EditText editText = new EditText(UserInfoActivity.this);
            builder.setView(editText);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!editText.getText().toString().trim().equals("")) {
                        userName = editText.getText().toString().trim();
                        nameTextView.setText(userName);
                    }

                }
            });
            builder.show();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && resultCode == RESULT_OK) { // 调用相机
            Uri corpUrl = null;
            
            try {
                Log.d("eee", "进来");
                corpUrl = Uri.fromFile(new File(SDCardUtil.getSDPath("camera/img")+"camera_image_tmp.jpg"));
            } catch (Exception e) {
            }
            cropImage(this,corpUrl,300,300,4);
        }else if(requestCode == 2){
            Uri corpUrl = null;
            try{
            Uri uri = data.getData();
            final Cursor cursor = UserInfoActivity.this.getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            // Reads the file path from the MediaStore DATA column of the first row, so the uri
            // must resolve to a media entry with that column.
            String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
            corpUrl = Uri.fromFile(new File(imagePath));
            cropImage(this,corpUrl,300,300,4);
            }catch (Exception e) {
            }
        }else if (requestCode ==  4) { // 裁剪后返回
            try {
                // With return-data set, the crop returns the bitmap in the "data" extra. A cancel
                // or missing extra is caught and the previous avatar stays.
                bitmap = (Bitmap) data.getExtras().getParcelable("data");
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);// 将图片显示在Image
                }
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    
    /**
     * Asks the system crop activity for a square, aspectX:aspectY of 1:1. The output is scaled to
     * outputX by outputY, 300x300 here, and returned inline as a bitmap under requestCode.
     */
    public void cropImage(Activity activity , Uri uri , int outputX , int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX); // 输出是X方向的像素
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // 关闭人脸检测
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Handle date selection events. */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                        int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
   };
   
   /** Show the selected year in the TextView */
   private void updateDisplay() {
       // Shows the year only: picking 12 May 1995 sets the label to "1995", matching the birth
       // year that case 2 shows.
       birthdayTextView.setText(
           new StringBuilder()
                   .append(mYear));
   } 
   @Override
   protected Dialog onCreateDialog(int id) {
       switch (id) {
           case DATE_DIALOG_ID:
               return new DatePickerDialog(this,
                           mDateSetListener,
                           mYear, mMonth, mDay);
       }
       return null;
   }
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
       switch (id) {
           case DATE_DIALOG_ID:
               ((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
               break;
       }
   }

   
   class DateButtonOnClickListener implements View.OnClickListener{
       
       @Override
       public void onClick(View v) {
           Message msg = new Message();
           // For a view other than mBirthdayLayout, what stays at its default of 0, which is
           // SHOW_DATAPICK.
           if(mBirthdayLayout.equals((LinearLayout)v)){
               msg.what =SHOW_DATAPICK;
           }
           handler.sendMessage(msg);
       }
   }
   
   /**
    * Built when the activity is constructed, so it runs on the main thread. It collects UI work
    * from the worker threads, the post reply (100) and the status codes: 2 form filled, 4 failure
    * toast, 5 success toast.
    */
   Handler handler = new Handler(){

               @Override
               public void handleMessage(Message msg) {
                   switch(msg.what){
                   case SHOW_DATAPICK:
                       showDialog(DATE_DIALOG_ID);
                       break;
                   // Post reply: the bundle carries "state" and "req_result". Any non-success
                   // state, false result or parse error sends 4.
                   case 100:
                       mDialog.ladingDismess();
                       Bundle bundle = msg.getData();
                       if (bundle != null) {
                          System.out.println("");
                           if (bundle.getString("state").equals("success")) {
                              try {
                                  JSONObject jsonObject = new JSONObject(
                                          bundle.getString("req_result"));
                                  boolean res = jsonObject.getBoolean("result");
                                  if(res){
                                      // Deletes the app's external cache folder and clears both
                                      // caches of the image loader, so later loads do not serve
                                      // old copies of images.
                                      SDCardUtil.deleteAll(new File(Environment.getExternalStorageDirectory()+ "/Android/data/com.caldarex.goodteacher.goodteacherui/cache"));
                                      mImageLoader = BitmapTools.initImageLoader(UserInfoActivity.this, mImageLoader, "test");                              
                                      mImageLoader.clearMemoryCache();
                                      mImageLoader.clearDiscCache(); 
                                      Map<String , String> map = new HashMap<String, String>();
                                      map.put("userId", ((GoodTeacherApplication)getApplication()).userId);
                                      map.put("sessionKey", ((GoodTeacherApplication)getApplication()).sessionKey);
                                      // Starts the profile query in the background; the success
                                      // toast (5) is queued at once, while that thread later
                                      // finishes the activity.
                                      new QueryUserInfo(map).start();
                                      String profileId = new JSONObject(jsonObject.getString("data")).getString("profileId");
                                      handler.sendEmptyMessage(5);
                                      
                                  }else{
                                      handler.sendEmptyMessage(4);
                                  }
                              } catch (Exception e) {
                                  handler.sendEmptyMessage(4);
                              }
                               
                           }else{
                               handler.sendEmptyMessage(4);
                           }
                       }
                       break;
                   case 2:
                       // A missing sex or birthday in the parsed profile would throw here on the
                       // main thread. Sex "1" leaves the default radio selection.
                       sex = mPersonal.getSex();
                       if(sex.equals("0")){
                           mButton2.setChecked(true);
                       }
                       String bir = mPersonal.getBirthday();
                       Log.d("eee", "生日"+bir);
                       // Keeps the text before the first "-": "1990-05-12" becomes "1990". A value
                       // without "-" is shown whole.
                       bir = bir.split("-")[0];
                       birthdayTextView.setText(bir);
                       userName = mPersonal.getName();
                       nameTextView.setText(userName);
                       // The phone comes from the logged-in session, not from the parsed profile,
                       // and can't be edited here.
                       phoneTextView.setText(((GoodTeacherApplication)getApplication()).loginUserPhone);
                       break;
                   case 4:
                       Shared.showToast(getString(R.string.updataUserInfoError), UserInfoActivity.this);
                       break;
                   case 5:
                       Shared.showToast(getString(R.string.updataUserInfoSuccess), UserInfoActivity.this);
                       break;

                   
               }
                   
                   
            }
      
    };
   
    @Override
    public void onBackPressed() {
        mImageLoader.stop();
        mImageLoader.destroy();
        mImageLoader.clearDiscCache();
        mImageLoader.clearMemoryCache();
        super.onBackPressed();
    }
/**
 * Parses the profile string off the main thread for type "user_info" only. It posts 2 only when
 * parsing yields a profile, so case 2 never runs on a null mPersonal.
 */
class ParsePersonalTeacher extends Thread{
        
        private String type,content;
        public ParsePersonalTeacher(String type,String content) {
            this.type = type;
            this.content = content;
        }
        @Override
        public void run() {
            if(type.equals("user_info")){
                mPersonal = JsonParse.getInstance().parsePersonal(content);
                if(mPersonal!=null){
                    handler.sendEmptyMessage(2);
                }
            }
            
        }
        
    }
}
