/*
 * Builds the personal-center screen: it inflates the layout, sends every registered click through
 * one onClick switch, and on each onResume reads the stored login data from SharedPreferencesUtil
 * to show either the logged-in or the logged-out sections. When logged in, it loads the avatar
 * with Glide and posts the uid to the server to fetch the unread-notification count and the
 * registration date; a response with state 9 logs the user out on the spot. Changing the avatar
 * goes through a picker dialog that starts the camera or the gallery with a request code, and
 * onActivityResult shows the returned file and uploads it with applyData. Other entries open a
 * terms dialog that guards the account-opening page, a chooser of app stores to rate the app, and
 * a ShareSDK share sheet whose image path is prepared in onViewCreated.
 */
package com.dormerex.licaiapp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dormerex.licaiapp.EtfAndCalendar;
import com.dormerex.licaiapp.FeedBackActivity;
import com.dormerex.licaiapp.KaihuWebActivity;
import com.dormerex.licaiapp.LoginActivity;
import com.dormerex.licaiapp.MainActivity;
import com.dormerex.licaiapp.MyCollectActivity;
import com.dormerex.licaiapp.NetControlActivity;
import com.dormerex.licaiapp.NotifyInfoActivity;
import com.dormerex.licaiapp.PostNewListActivity;
import com.dormerex.licaiapp.R;
import com.dormerex.licaiapp.adapter.FunctionListAdapter;
import com.dormerex.licaiapp.app.App;
import com.dormerex.licaiapp.app.SharesdkInit;
import com.dormerex.licaiapp.listener.ObservableScrollView;
import com.dormerex.licaiapp.listener.ScrollViewListener;
import com.dormerex.licaiapp.model.Constant;
import com.dormerex.licaiapp.newCode.KefuUtil;
import com.dormerex.licaiapp.ui.dialog.DialogFactory;
import com.dormerex.licaiapp.ui.dialog.DialogItem;
import com.dormerex.licaiapp.ui.dialog.IconSelectDialog;
import com.dormerex.licaiapp.utils.GlideCircleTransform;
import com.dormerex.licaiapp.utils.PreferencesHelper1;
import com.dormerex.licaiapp.utils.SharedPreferencesUtil;
import com.dormerex.licaiapp.utils.StaticUtils;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_me extends Fragment implements View.OnClickListener {
	private View view;
	private TextView feedBack;  //意见反馈
	private TextView shareTextView; //分享
	private Button logout;
	private ImageView userPhoto; //用户头像
	private Button menuBtn;
	private LinearLayout unLoginLayout; //未登录的layout
	private LinearLayout userInfoLayout;//登录后的用户信息
	private LinearLayout notifiAndPostLayout;//消息和我的帖子
	private LinearLayout appScoreLayout; //软件评分
	private LinearLayout buttonLayout;
	private LinearLayout linear_kefu;
	private LinearLayout linear_like;
	private TextView tv_line;
	private TextView tv_version;
	private TextView userName; //用户昵称
	private TextView regDate; //入驻时间
	private TextView netControl;//net_control
	private ImageView notifySmallImg;
	private CheckBox checkBox;
	private TextView tv_read_after_commit;
	private TextView tv_law_content;
	private ObservableScrollView scrollView;
	private Button btn_accept;
	/**
	 * Created in onViewCreated and used by requestDate, applyData, logout and the LOGIN_BACK
	 * result; showLoginState builds its own instance instead.
	 */
	SharedPreferencesUtil spUtil;
	/** 选择图片 */
	private static final int SELECT_PICTURE = 1;
	/** 拍照 */
	private static final int TAKE_PICTURE = 2;
	/** 未登录后继界面回来 */
	private static final int LOGIN_BACK = 3;
	/** 存储选取的图片 */
	private File sdcardTempFile = new File(Constant.FILEPATH, "tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
	/** 存储拍照后的图片 */
	private  File tempFile = new File(Constant.FILEPATH, System.currentTimeMillis() + ".jpg");
	/**
	 * The notification icon and its text both open NotifyInfoActivity; notifySmallImg is the
	 * separate unread dot.
	 */
	private ImageView notifiImageView;
	private TextView notifiTextView;

	private LinearLayout mPostLayout;
	private TextView mCollection;
	/**
	 * Stays empty until onViewCreated sets it; showShare adds an image only when it is not empty.
	 */
	private String logoPath="";
	/**
	 * Store package names that showSelectStoreDialog queries directly, in addition to the generic
	 * app-market category.
	 */
	private static final String VIVO_MATKET = "com.bbk.appstore";
	private static final String XIAOMI_MARKET = "com.xiaomi.market";
	private static final String OPPO_MARKET = "com.oppo.market";
	/**
	 * A new progress dialog is built for each upload in applyData; the upload callbacks show it
	 * and dismiss it.
	 */
	ProgressDialog dialog;
	 /**
	  * These three strings together record that the terms were accepted; the menu button opens the
	  * account page only when the stored value contains sp_value.
	  */
	 private String sp_name="law_info";//用户协议阅读状态的sp
	    private String sp_key = "law_read";//是否已读
	    private String sp_value = "read";//值

	    /**
	     * Set by the first scroll event of the terms dialog and never reset, so later dialogs in
	     * the same fragment instance let the box be checked at once.
	     */
	    private boolean lawScrolled = false;
	/**
	 * Inflates without a parent and wires only the menu button and the customer-service row; the
	 * layout is kept in the view field so that initVeiw can look up the other views later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.peosonal_center, null);
		menuBtn = (Button) view.findViewById(R.id.menuBtn);
		menuBtn.setOnClickListener(this);
		linear_kefu=(LinearLayout)view.findViewById(R.id.linear_kefu);
		linear_kefu.setOnClickListener(this);
		Log.e("viewPager" , "5");
		return view;
	}
	/**
	 * Order matters: spUtil and initVeiw must be ready before onResume runs showLoginState, which
	 * touches those views and calls requestDate.
	 */
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		spUtil = new SharedPreferencesUtil(getActivity().getApplicationContext());
		initVeiw();
		ListView list = (ListView) view.findViewById(R.id.list);
		list.setAdapter(buildDummyData());
		
		// Position 1 opens EtfAndCalendar with viewtype 3 and position 2 with viewtype 1; any
		// other position, including 0, does nothing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int position, long id) {
                if (position == 1) {
                    Intent intent = new Intent(getActivity(),EtfAndCalendar.class);
                    intent.putExtra("viewtype", 3);
                    startActivity(intent);
                }
                else if(position == 2){
                	Intent intent = new Intent(getActivity(),EtfAndCalendar.class);
                    intent.putExtra("viewtype", 1);
                    startActivity(intent);
                }
            }
        });
		
		// Writes the bundled logo into the app's private file logo.png. Any failure is swallowed,
		// so the screen still comes up and only the share image is affected.
		Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.logo);
		try{
			FileOutputStream fileOutputStream = getActivity().openFileOutput("logo.png", Context.MODE_PRIVATE);
			
			fileOutputStream.write(getByteFromBitmap(logoBitmap));
			fileOutputStream.close();
		}catch(Exception e){
			
		}
		//SD存储卡是否存在
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			logoPath = Constant.filename;
		}else{
			logoPath = getActivity().getFilesDir().getAbsolutePath()+File.separator+"logo.png";	
		}
	}
	/**
	 * Compresses the bitmap as JPEG at quality 100 into memory. Closing a ByteArrayOutputStream
	 * does not discard its buffer, so toByteArray still returns every byte written.
	 */
	public  byte[] getByteFromBitmap(Bitmap bitmap){
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		if(bitmap == null)
			Log.i("fragment_me", "---------bitmap is null in getByteFromBitmap---"+bitmap);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		try{
			outputStream.flush();
			outputStream.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		return outputStream.toByteArray();
	}
	/**
	 * Resolves the views from the layout kept in the view field and registers this fragment as
	 * their click listener; only views registered here or in onCreateView reach onClick.
	 */
	private void initVeiw() {
		appScoreLayout = (LinearLayout) view.findViewById(R.id.app_score);
		appScoreLayout.setOnClickListener(this);
		userName = (TextView) view.findViewById(R.id.user_name);
        userPhoto = (ImageView) view.findViewById(R.id.user_photo);
        userPhoto.setOnClickListener(this);
        unLoginLayout = (LinearLayout) view.findViewById(R.id.unlogin_layout);
        unLoginLayout.setOnClickListener(this);
        userInfoLayout = (LinearLayout) view.findViewById(R.id.user_info_layout);
        notifiAndPostLayout = (LinearLayout) view.findViewById(R.id.notifi_post_layout);
        feedBack = (TextView) view.findViewById(R.id.feedback);
        feedBack.setOnClickListener(this);
        shareTextView = (TextView) view.findViewById(R.id.share);
        shareTextView.setOnClickListener(this);
        logout = (Button) view.findViewById(R.id.me_logout);
        logout.setOnClickListener(this);
        mPostLayout = (LinearLayout) view.findViewById(R.id.mypost_layout);
        mPostLayout.setOnClickListener(this);
        regDate = (TextView) view.findViewById(R.id.settled_time);
        mCollection = (TextView) view.findViewById(R.id.m_collection);
        mCollection.setOnClickListener(this);
        notifiImageView = (ImageView) view.findViewById(R.id.notifi);
        notifiImageView.setOnClickListener(this);
        notifiTextView = (TextView) view.findViewById(R.id.notify_text);
        notifiTextView.setOnClickListener(this);
        notifySmallImg = (ImageView)view.findViewById(R.id.notifi_image);
        buttonLayout = (LinearLayout)view.findViewById(R.id.button_ly);
        netControl=(TextView)view.findViewById(R.id.net_control);
        netControl.setOnClickListener(this);
        linear_like=(LinearLayout)view.findViewById(R.id.linear_like);
        tv_line=(TextView)view.findViewById(R.id.tv_line);
        tv_version=(TextView)view.findViewById(R.id.tv_version);
        // getVersionName throws if the package lookup fails; the error is logged and the version
        // label stays as the layout set it.
        try {
			String info = getVersionName();
			
			tv_version.setText("版本号"+info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Refreshes the login state each time the fragment returns to the foreground, for example
	 * after LoginActivity, and also when logout calls it directly.
	 */
	@Override
	public void onResume() {
		super.onResume();
		showLoginState();
	}
	
	private void showLoginState(){
		SharedPreferencesUtil sp = new SharedPreferencesUtil(getActivity().getApplicationContext());
        // The user counts as logged out when the stored uid is empty or the login flag is false;
        // either one alone is enough to hide the account sections.
        if(TextUtils.isEmpty(sp.getUid()) ||!sp.getIsLogin()) {
        	buttonLayout.setVisibility(View.GONE);
        	userInfoLayout.setVisibility(View.GONE);
        	notifiAndPostLayout.setVisibility(View.GONE);
		    unLoginLayout.setVisibility(View.VISIBLE);
		    linear_like.setVisibility(View.GONE);
		    tv_line.setVisibility(View.GONE);
        } else{
        	buttonLayout.setVisibility(View.VISIBLE);
        	unLoginLayout.setVisibility(View.GONE);	
        	userInfoLayout.setVisibility(View.VISIBLE);
        	notifiAndPostLayout.setVisibility(View.VISIBLE); 
        	linear_like.setVisibility(View.VISIBLE);
        	tv_line.setVisibility(View.VISIBLE);
		    // The stored avatar is loaded with a circular transform; when it is null the view
		    // keeps its current image.
		    if(sp.getAvatar()!=null){
		    Log.i("fragment_me", "------sp.getavatar ="+sp.getAvatar());
		   Glide.with(this)
		        .load(sp.getAvatar())
		        .transform(new GlideCircleTransform(getContext()))
		        .into(userPhoto);
		    }  
		    // Asks for the unread count on every refresh, so the dot follows the server state.
		    requestNotifyNum(sp.getUid());
		    userName.setText(sp.getNickname());
		    // A stored date is shown directly. requestDate only sets the text and does not store
		    // it, so the request repeats on each resume while no date is stored.
		    if(!TextUtils.isEmpty(sp.getRegDate())){
		    	regDate.setText(sp.getRegDate()+" 入驻");
		    } else{
		    	requestDate();
		    }
        }
	}
	
	/**
	 * Posts a form field jsonstr holding {"uid": uid}. The HttpUtils is built with 5000 ms, a
	 * shorter connection timeout than the default used by the other requests.
	 */
	private void requestNotifyNum(String uid){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		JSONObject jsonObject = new JSONObject(map);
		com.lidroid.xutils.util.LogUtils.e(jsonObject.toString());
		RequestParams params = new RequestParams();
		params.addBodyParameter("jsonstr", jsonObject.toString());
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/interface.php?action=get_notification_number", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String jsonStr = responseInfo.result;
				JSONObject jsonObject = null;
				// A reply that cannot be parsed leaves jsonObject null, and the null branch below
				// hides the dot.
				try {
					jsonObject = new JSONObject(jsonStr);
				} catch (Exception e1) {
					notifySmallImg.setVisibility(View.GONE);
				}
				try {
					if(jsonObject==null){
						notifySmallImg.setVisibility(View.GONE);
					} else if(jsonObject.getInt("state") == 9){
						App.Logout();
						MainActivity.notifyNmberTextView.setVisibility(View.GONE);
						notifySmallImg.setVisibility(View.GONE);
						
						buttonLayout.setVisibility(View.GONE);
					    userInfoLayout.setVisibility(View.GONE);
					    notifiAndPostLayout.setVisibility(View.GONE);
					    unLoginLayout.setVisibility(View.VISIBLE);
						Toast.makeText(getActivity().getApplicationContext(), R.string.has_banned, Toast.LENGTH_SHORT).show();
					} else{
					    // data.number is read as a string. For example, "3" shows the dot and
					    // writes 3 into MainActivity's static badge, while "0" hides the dot. A
					    // missing field throws and is swallowed below, so the dot keeps its state.
					    String notifyNmber = jsonObject.getJSONObject("data").getString("number");
						if(notifyNmber == null || notifyNmber.equals("0"))
							notifySmallImg.setVisibility(View.GONE);
						else{
							notifySmallImg.setVisibility(View.VISIBLE);
							MainActivity.notifyNmberTextView.setText(notifyNmber);
						}
						Log.i("fragment_me.requestnotifynum", "----notifynumber = "+notifyNmber);
					} 
				} catch (Exception e) {
				}
			}
			// A network failure changes nothing, so the dot keeps whatever state it had.
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * Sends the same jsonstr form as requestNotifyNum, but takes the uid from spUtil and uses the
	 * default HttpUtils timeout.
	 */
	private void requestDate( ) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("uid", spUtil.getUid());
		Log.i("fragment_me", "---------uid = "+spUtil.getUid());
		JSONObject jsonObject = new JSONObject(map);
		RequestParams entity = new RequestParams();
		entity.addBodyParameter("jsonstr", jsonObject.toString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/interface.php?action=get_user_regtime", entity, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					 // State 9 is ignored here; the ban handling is left to requestNotifyNum,
					 // which runs in the same refresh.
					 if(object.optInt("state") == 9){
						}else{
					// The data field holds the date text itself, and the text gets the " 入驻"
					// suffix in the same way as a stored date.
					String date = object.optString("data");
					if(date!=null)
					regDate.setText(date+" 入驻");
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	

	/**
	 * Passes a single label to FunctionListAdapter; the click positions handled in onViewCreated
	 * depend on how many rows that adapter produces.
	 */
	public ListAdapter buildDummyData() {
        String[] dummy = {"我的工具"};
        return new FunctionListAdapter(getActivity(), dummy);
    }
	/**
	 * The buttons are looked up after show(), once the dialog has been created. Each button
	 * cancels the dialog after it starts its activity.
	 */
	private void showSelectIcon() {
		final IconSelectDialog dialog= new IconSelectDialog(getActivity());
		dialog.show();
		Button takePicture = (Button) dialog.findViewById(R.id.btn_photo_take);
		takePicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera writes the full image into tempFile through EXTRA_OUTPUT. The
					// file name is fixed when the fragment is created, so repeated captures
					// overwrite the same file.
					Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
					startActivityForResult(cameraintent, TAKE_PICTURE);
					dialog.cancel();
				}
		});
		Button selectPicture = (Button) dialog.findViewById(R.id.btn_photo_select);
		selectPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Picks from the internal image store and asks for a square crop of
					 // TAKE_PHONE_DIMENS on each side, written to sdcardTempFile; onActivityResult
					 // reads that file and not the returned intent.
					 Intent intent = new Intent(Intent.ACTION_PICK);
				     intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
				     intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
				     intent.putExtra("crop", "true");
				     intent.putExtra("aspectX", 1);
				     intent.putExtra("aspectY", 1);
				     intent.putExtra("outputX", StaticUtils.TAKE_PHONE_DIMENS);
				     intent.putExtra("outputY", StaticUtils.TAKE_PHONE_DIMENS);
				     startActivityForResult(intent, SELECT_PICTURE);
				     dialog.cancel();
				}		
		});
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
		});
		
	}

	@Override
	public void onClick(View v) {
		// One switch serves every view registered in onCreateView and initVeiw; the notification
		// icon and its text share one case.
		switch (v.getId()) {        
		case R.id.menuBtn:
			// The terms must be accepted once before the account-opening page opens directly;
			// otherwise showLawInfo asks first and opens the page itself on accept.
			if(PreferencesHelper1.getSharedValue(getContext(), sp_name, sp_key).contains(sp_value)){
				startActivity(new Intent(getActivity(),KaihuWebActivity.class));
			}else{
				showLawInfo();
			}
			break;
		case R.id.user_photo:
			showSelectIcon();
			break;
		case R.id.unlogin_layout:
			// The result comes back under LOGIN_BACK, which refreshes the unread count; onResume
			// then redraws the sections as well.
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), LOGIN_BACK);

			break;
		case R.id.notifi:
		case R.id.notify_text:
		      startActivity(new Intent(getActivity(), NotifyInfoActivity.class));
			break;
		case R.id.mypost_layout:
		     startActivity(new Intent(getActivity(), PostNewListActivity.class));
			break;
		case R.id.m_collection:
			startActivity(new Intent(getActivity(), MyCollectActivity.class));
			break;
		case R.id.app_score:
			showSelectStoreDialog();
			break;
		case R.id.linear_kefu:
			KefuUtil.gotoQQ(getActivity());
			break;
		case R.id.feedback:
			startActivity(new Intent(getActivity(), FeedBackActivity.class));
			break;
		case R.id.net_control:
			startActivity(new Intent(getActivity(),NetControlActivity.class));
			break;
		case R.id.share:
			showShare();
			break;
		// Clears the uid, nickname and username and resets both login flags, then hides the main
		// badge. Calling onResume directly re-runs showLoginState, which now finds an empty uid
		// and shows the logged-out layout.
		case R.id.me_logout:
			spUtil.setUid("");
			spUtil.setNickname("");
			spUtil.setUsername("");
			spUtil.setIsLogin(false);	
			spUtil.setIsFirstLogin(true);
			MainActivity.notifyNmberTextView.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "退出登录成功", Toast.LENGTH_SHORT).show();
			onResume();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a new terms dialog on each call and points the shared fields (scrollView, checkBox,
	 * btn_accept, the hint text) at its views. The user must scroll the text before the box can
	 * stay checked, and accept works only while the box is checked.
	 */
	private void showLawInfo() {
		 final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_law_info, null);
	        builder.setView(view);
	        scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);
	        tv_law_content = (TextView)view.findViewById(R.id.tv_law_content);
	        tv_read_after_commit = (TextView)view.findViewById(R.id.tv_read);
	        tv_read_after_commit.setVisibility(View.GONE);
	        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
	        btn_accept = (Button) view.findViewById(R.id.btn_accept);
	        tv_law_content.setText(getResources().getText(R.string.info));
	        // The dialog cannot be dismissed by touching outside it, so it closes through accept
	        // or the back key.
	        builder.setOnCancelListener(null);
	        final AlertDialog alertDialog = builder.create();
	        alertDialog.show();
	        alertDialog.setCanceledOnTouchOutside(false);
	        // 设置接受按钮监听事件
	        btn_accept.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // On accept it closes the dialog, stores sp_value so the menu button skips the
	                // dialog from then on, and opens the account page.
	                if (checkBox.isChecked()) {
	                    alertDialog.dismiss();
	                    PreferencesHelper1.setSharedValue(getContext(), sp_name, sp_key, sp_value);
	                    startActivity(new Intent(getActivity(),KaihuWebActivity.class));
	                }
	            }
	        });
	        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	                // Before any scroll, a check is undone and the hint appears. Trace: a tap sets
	                // the box to true and runs this listener; setChecked(false) runs it again with
	                // false; there setChecked(false) changes nothing, so it does not fire a third
	                // time, and the hint stays visible.
	                if(!lawScrolled){
	                    buttonView.setChecked(false);
	                    tv_read_after_commit.setVisibility(View.VISIBLE);
	                }else{
	                    // After a scroll, the accept button's background and clickability follow
	                    // the box; the accept handler also checks the box itself.
	                    if(buttonView.isChecked()){
	                        btn_accept.setBackgroundResource(R.drawable.btn_commit_select);
	                        btn_accept.setClickable(true);
	                    }else {
	                        btn_accept.setBackgroundResource(R.drawable.btn_shap_gray);
	                        btn_accept.setClickable(false);
	                    }
	                }

	            }
	        });
	        scrollView.setScrollViewListener(new ScrollViewListener() {
	            @Override
	            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
	                // Any scroll callback counts as read, even one that does not reach the end of
	                // the text.
	                lawScrolled = true;

	            }
	        });
	}
	/**
	 * Initialises ShareSDK through SharesdkInit each time, then fills a OnekeyShare with the
	 * title, text, link and site, adds the logo image only when logoPath is set, and shows the
	 * share UI over the activity.
	 */
	private void showShare() {
		 //初始化ShareSDK的类  
		SharesdkInit.initQQForShare(getActivity().getApplicationContext());
        // 获取底部菜单的分享功能列表  
        OnekeyShare oks = new OnekeyShare();  
        //关闭sso授权   
        oks.disableSSOWhenAuthorize();  

       //设置分享的标题
        oks.setTitle( "丰登街-投资者专用APP" );  
        //titleUrl是标题的网络链接
       oks.setTitleUrl("http://app.example/share/");      
       //设置分享文本，分享你想说的话吧  
       oks.setText("来自丰登街——中国投资者都在用的APPhttp://app.example/share/");  
       // 设置分享图片路径  
       if(!logoPath.equals("")){
           oks.setImagePath(logoPath);
       }
       // 分享链接地址
       oks.setUrl("http://app.example/share/");
       //网站名称  
       oks.setSite(getString(R.string.app_name));  
       //分享url  
       oks.setSiteUrl("http://app.example/share/");  
         
       // 启动分享GUI  
       oks.show(getActivity());
     
	}
	
	/**
	 * Three independent checks: a successful pick or capture shows the file and uploads it; a pick
	 * or capture that is not OK only asks for an avatar again; LOGIN_BACK refreshes the unread
	 * count whatever the result code.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 剪裁图片返回
		if (SELECT_PICTURE == requestCode && resultCode == Activity.RESULT_OK) {
			// getLoacalBitmap returns null when the file is missing, which clears the image view;
			// applyData then checks the same file and stops if it does not exist.
			Bitmap bitmap = getLoacalBitmap(sdcardTempFile.getAbsolutePath());
			userPhoto.setImageBitmap(bitmap);
			applyData( sdcardTempFile);	
			
		}
		if (TAKE_PICTURE == requestCode && resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = getLoacalBitmap(tempFile.getAbsolutePath());
			userPhoto.setImageBitmap(bitmap);
			applyData(tempFile);
			
		} 
		// 取消拍照或选图: 不用上次的照片
		if ((SELECT_PICTURE == requestCode || TAKE_PICTURE == requestCode) && resultCode != Activity.RESULT_OK) {
			Toast.makeText(getActivity(), "请选择头像", Toast.LENGTH_SHORT).show();
		}
		if( LOGIN_BACK == requestCode){
				// Runs even when the login was cancelled, in which case the uid read from spUtil
				// is whatever is stored, possibly empty.
				requestNotifyNum(spUtil.getUid());
		}
		
	}
	
	/**
	 * Decodes the file at full size. It returns null when the file is missing (after logging) or
	 * when BitmapFactory cannot decode the data.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap=null;
		try {
			   FileInputStream fis = new FileInputStream(url);
			  bitmap = BitmapFactory.decodeStream(fis); //加载本地的图片
	
		} catch (FileNotFoundException e) {
			e.printStackTrace();  
		}
		return bitmap;
	}

	/**
	 * Precondition: the file must exist, otherwise the user is asked for an avatar and nothing is
	 * sent. It sends a multipart POST with the jsonstr uid field and the image as photo.
	 */
	private void applyData(File file) {
		if(!file.exists()){
			Toast.makeText(getActivity(), "请选择头像", Toast.LENGTH_SHORT).show();
			return;
		}
		// The progress dialog is shown in onStart and dismissed in both onFailure and onSuccess,
		// so it closes whatever the reply.
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在提交，请稍后...");
		com.lidroid.xutils.util.LogUtils.e(file.toString());
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", spUtil.getUid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NameValuePair uid = new BasicNameValuePair("jsonstr", jsonObject.toString());
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(uid);
		
		com.lidroid.xutils.util.LogUtils.e("参数:"+list.toString());
		params.addBodyParameter(list);
		params.addBodyParameter("photo", file);
		com.lidroid.xutils.util.LogUtils.e(params.getEntity().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/interface.php?action=upavatar", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				Toast.makeText(getActivity().getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				com.lidroid.xutils.util.LogUtils.e(responseInfo.result);
				try{
					JSONObject object = new JSONObject(responseInfo.result);
					// State 1 stores the returned avatar URL, which showLoginState loads with
					// Glide on the next refresh. State 9 runs the same ban handling as
					// requestNotifyNum, and any other state reports failure.
					int status = object.optInt("state");
					if(1==status){
						Toast.makeText(getActivity().getApplicationContext(), "头像上传成功", Toast.LENGTH_SHORT).show();
						spUtil.setAvatar(object.optString("avatar"));
					}else if(status == 9){
						App.Logout();
						MainActivity.notifyNmberTextView.setVisibility(View.GONE);
						buttonLayout.setVisibility(View.GONE);
					    userInfoLayout.setVisibility(View.GONE);
					    notifiAndPostLayout.setVisibility(View.GONE);
					    unLoginLayout.setVisibility(View.VISIBLE);
						Toast.makeText(getActivity().getApplicationContext(), R.string.has_banned, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity().getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
					}
					
				
				}catch(JSONException e){
					
					// An unparsable reply is only logged; the progress dialog was already
					// dismissed above.
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Collects the activities that answer MAIN with CATEGORY_APP_MARKET, then appends the first
	 * activity found for each of the three store packages, and offers one dialog row per collected
	 * entry plus a cancel row.
	 */
	private void showSelectStoreDialog() {
		Dialog selectPictureDialog = null;
		if (null == selectPictureDialog) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory(Intent.CATEGORY_APP_MARKET);
			
			PackageManager pm = getActivity().getPackageManager();
			
			// 通过查询，获得所有ResolveInfo对象.
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

			// 小米、vivo、oppo应用商店包名
			Intent intentxiaomi = new Intent();  
			intentxiaomi.setPackage(XIAOMI_MARKET); 
 
       Intent intentvivo = new Intent();  
       intentvivo .setPackage(VIVO_MATKET); 

      Intent intentoppo = new Intent();  
       intentoppo .setPackage(OPPO_MARKET); 
       
       // Each direct query adds at most one entry, and a package that is not installed adds
       // nothing.
       List<ResolveInfo> resolveInfosvivo = pm.queryIntentActivities(intentvivo, 0);
        if(resolveInfosvivo.size()>0){
        	resolveInfos.add(resolveInfosvivo.get(0));
        }
      

        List<ResolveInfo> resolveInfosxiaomi = pm.queryIntentActivities(intentxiaomi, 0);
        if(resolveInfosxiaomi.size()>0){
      	resolveInfos.add(resolveInfosxiaomi.get(0));
        }
      
        List<ResolveInfo> resolveInfosoppo = pm.queryIntentActivities(intentoppo, 0);
        if(resolveInfosoppo.size()>0){
      	resolveInfos.add(resolveInfosoppo.get(0));
        }
			
			int numStores = resolveInfos.size();
		
            List<String> pkgNameList = new ArrayList<String>();
            List<String> labelNameList = new ArrayList<String>();
            ResolveInfo ri;
            ActivityInfo activityInfo;
            // The label and package lists are filled in the same order, so index i in both refers
            // to the same store.
            for (int i=0; i<numStores; i++) {
                ri = resolveInfos.get(i);
                activityInfo = ri.activityInfo;
                labelNameList.add(activityInfo.applicationInfo.loadLabel(pm).toString());
                pkgNameList.add(activityInfo.packageName);
            }
             
			List<DialogItem> alDialogItems = new ArrayList<DialogItem>(numStores + 1);
			
            for (int j=0; j<numStores; j++) {
            	// store_name is used as a format string filled with the store's label.
            	String labelStr = getResources().getString(R.string.store_name);
            	labelStr = String.format(labelStr, labelNameList.get(j));
            	// Copied into a final local so that each row's click handler keeps its own
            	// package.
            	final String storePgName = pkgNameList.get(j);
                alDialogItems.add(new DialogItem(labelStr, R.layout.custom_dialog_normal) {
                	@Override
                	public void onClick() {
                		super.onClick();
            			// Opens this app's market details page, restricted to the package of the
            			// chosen store.
            			final Intent intent = new Intent("android.intent.action.VIEW");
            			final Uri uri = Uri.parse("market://details?id=com.dormerex.licaiapp");
            			intent.setData(uri);
            			intent.setPackage(storePgName);
            			startActivity(intent);
                	};
                });
            }
			// The cancel row goes last, giving numStores + 1 items, the capacity reserved above.
			alDialogItems.add(new DialogItem(R.string.cancel, R.layout.custom_dialog_cancel));
			// One color per row, including the cancel row, all the same blue.
			List<Integer> fontColors = new ArrayList<Integer>();
			for (int m=0; m<alDialogItems.size(); m++) {
				fontColors.add(R.color.ex_custormdialog_fontcolor_blue);
			}
			selectPictureDialog = DialogFactory.createCustomDialog(getActivity(), alDialogItems, fontColors);
			selectPictureDialog.setCanceledOnTouchOutside(true);
		}
		if (!selectPictureDialog.isShowing()) {
			selectPictureDialog.show();
		}
	}
	/**
	 * Reads versionName for this app's own package; the lookup's exception is passed to initVeiw,
	 * which catches it.
	 */
	private String getVersionName() throws Exception
    {
        //获取packagemanager的实例
        PackageManager packageManager = getContext().getPackageManager();
        //getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(),0);
        return packInfo.versionName;
    }
}
