/*
 * Builds the "more" tab: a user header with avatar, name, points and check-in streak, a family
 * entry with an unread badge, and rows that open settings, help pages, a store link, recommended
 * apps, a share dialog and the about page. Each onResume refreshes the header from
 * UserLoginHelper, first from cached login data and then through asynchronous check-in-info and
 * points requests whose callbacks overwrite the labels. The avatar, user, check-in and family rows
 * require login and open UserLoginActivity otherwise. The streak count is shared: the check-in
 * info request sets it and a successful check-in increments it.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.credit_info;
import com.ralneza.jojo.family.model.user_info;
import com.ralneza.jojo.ui.customwidget.CircleNetWorkImageView;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.MyShareDialog;
import com.brinovel.JoJoStory.R;
import com.zenririo.moreapp.RecommendAppActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Random;

/**
 * 更多页面
 */
public class MainMoreFragment extends BaseFragment implements View.OnClickListener  {
	
	// 用户信息
	private View view_user;
	private CircleNetWorkImageView img_user_avatar;
	private TextView tv_user_name;
	private TextView tv_user_integral;//积分
	private View view_signed;//签到
	private TextView tv_siged;//签到记录
	
	private	View view_avatar;
	private View  view_setting;//设置
	private View view_statistics;//收听统计
	private View view_message;//消息中心
	private View view_shop;//精品商城
	private View view_help;//帮助
	private View view_app;//更多应用
	private View view_share_app;//推荐应用
	private View view_about;//关于我们
	private View view_family;//家庭
	private TextView tv_family_tips;//新的消息提示
	/**
	 * Public static flag. It is set to true just before the avatar screen opens from here and
	 * reset to false in each onResume.
	 */
	public static boolean isUserHeader=false;//是否是用户头像
    private Handler handler = new Handler();
	/**
	 * Streak shown in tv_siged. get_Check_in_info sets it from continue_days, and check_in adds
	 * one after a successful check-in.
	 */
	private int singedCount=0;
	/**
	 * 分享弹窗
	 */
	private MyShareDialog shareDialog;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View view = inflater.inflate(R.layout.main_fragment_more, container,false);
    	
    	initView(view);
    	initTitleView(view);
    	initShareDialog_app();
    	return view;
    }
	
    private void initTitleView(View view) {
		MyLanucherTitleViewWidget jojo_list_title=(MyLanucherTitleViewWidget) view.findViewById(R.id.title);
		jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
		jojo_list_title.setTitleTextColor("#ff333333");
		jojo_list_title.SetTitleText("更多");
	}

	@Override
    public void onDestroy() {
    	super.onDestroy();
    }
	
	@Override
    public void onResume() {
    	super.onResume();

    	// Cleared on every return to this tab, so a true value from an earlier avatar visit does
    	// not carry over.
    	isUserHeader=false;
    	
    	// The header is filled from cached login data first; the streak and points requests below
    	// then refresh those labels when their callbacks arrive.
    	getUserInfoByPhone();
    	
    	get_Check_in_info();
    	getUserPoint();
    	showHasUnReadMessage();
    }
	
	 private void initView(View view) {
		 view_user=view.findViewById(R.id.view_user);
		 view_avatar=view.findViewById(R.id.view_avatar);//头像页面跳转view
		 img_user_avatar=(CircleNetWorkImageView) view.findViewById(R.id.img_user_avatar);
		 tv_user_name=(TextView) view.findViewById(R.id.tv_user_name);
		 
		 view_setting=view.findViewById(R.id.view_setting);
		 view_statistics=view.findViewById(R.id.view_statistics);
		 view_message=view.findViewById(R.id.view_message);
		 view_shop=view.findViewById(R.id.view_shop);
		 view_help=view.findViewById(R.id.view_help);
		 view_app=view.findViewById(R.id.view_app);
		 view_share_app=view.findViewById(R.id.view_share_app);
		 view_about=view.findViewById(R.id.view_about);
		 //积分
		 view_signed=view.findViewById(R.id.view_signed);
		 view_family=view.findViewById(R.id.view_family);
		 tv_siged=(TextView)view.findViewById(R.id.tv_siged);
		 tv_user_integral=(TextView)view.findViewById(R.id.tv_user_integral);
		 tv_family_tips=(TextView)view.findViewById(R.id.tv_family_tips);
		 
		 //设置监听
		 view_signed.setOnClickListener(this);
		 view_family.setOnClickListener(this);
		 view_user.setOnClickListener(this);
		 view_avatar.setOnClickListener(this);
		 view_setting.setOnClickListener(this);
		 view_message.setOnClickListener(this);
		 view_statistics.setOnClickListener(this);
		 view_shop.setOnClickListener(this);
		 view_help.setOnClickListener(this);
		 view_app.setOnClickListener(this);
		 view_share_app.setOnClickListener(this);
		 view_about.setOnClickListener(this);
		 
	}
	 
	 /**
	  * 获取用户信息
	  */
	private void getUserInfoByPhone() {
		
		// The default avatar is set before either branch, so the placeholder shows while a remote
		// image loads.
		img_user_avatar.setDefaultImageResId(R.drawable.pic_default_avatar);//默认显示
		
		if(UserLoginHelper.getInstance().isLogined()){
			// These points come from cached credit_info; getUserPoint later replaces them with the
			// server value.
			credit_info creditinfo=UserLoginHelper.getInstance().getCredit_info();
			if(creditinfo!=null){
				//显示积分
				tv_user_integral.setVisibility(View.VISIBLE);
				tv_user_integral.setText("积分："+creditinfo.getUser_point());
			}
			
			
			user_info baby_info=UserLoginHelper.getInstance().getUser_info();
			// Any exception while showing the user, including the declared ParseException, is only
			// printed, so the rest of onResume still runs.
			try {
				showUserInfo(baby_info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			// Logged out: resets name, points and streak text so nothing from an earlier login
			// remains.
			tv_user_name.setText("登录/注册");
			tv_user_integral.setVisibility(View.GONE);//不显示积分
			tv_siged.setText("");//清空已签到天数
			img_user_avatar.setDefaultImageResId(R.drawable.pic_default_avatar);
			img_user_avatar.setErrorImageResId(R.drawable.pic_default_avatar);
			// A null URL with the loader clears any avatar from an earlier login and leaves the
			// default image.
			img_user_avatar.setImageUrl(null, RequestImageManager.getImageLoader());
		}
	}
	
	/**
	 * 显示用户信息
	 * @param userinfo
	 * @throws ParseException 
	 */
	private void showUserInfo(user_info userinfo) throws ParseException{
		if (userinfo==null) {
			tv_user_name.setText("尚未设定");
		} else {
			// The name falls back from nickname to phone to email to 尚未设定; for example, an empty
			// nickname with a set phone shows the phone.
			String babyname = userinfo.getNickname();
			if (Utils.isEmpty(babyname)) {
				babyname = userinfo.getPhone();
			}
			if (Utils.isEmpty(babyname)) {
				babyname = userinfo.getEmail();
			}
			if (Utils.isEmpty(babyname)) {
				babyname = "尚未设定";
			}
			tv_user_name.setText(babyname);


			// The avatar is loaded from the header URL through the shared Volley ImageLoader.
			ImageLoader imageLoader = RequestImageManager.getImageLoader();
			img_user_avatar.setImageUrl(userinfo.getHeader(), imageLoader);

			img_user_avatar.setErrorImageResId(R.drawable.pic_default_avatar);
			img_user_avatar.setDefaultImageResId(R.drawable.pic_default_avatar);
		} // end else
	}
	
	/**
	 * 初始化分享窗口
	 */
	private void initShareDialog_app(){
		
		// The item listeners cast the host activity to BaseActivity, so tapping an item under any
		// other host throws ClassCastException.
		shareDialog=new MyShareDialog(getActivity());
		
		shareDialog.setDialogTitle("将叫叫讲故事分享到...");
		shareDialog.setItem_1_ClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)(getActivity())).weiboHelper.shareAppToWeibo();					
			}
		});
		// Items 2 and 3 call the same shareAppToWeixin and differ only in the boolean passed.
		shareDialog.setItem_2_ClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				((BaseActivity)(getActivity())).weixinHelper.shareAppToWeixin(false);
			}
		});
		
		shareDialog.setItem_3_ClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((BaseActivity)(getActivity())).weixinHelper.shareAppToWeixin(true);
			}
		});
		
	}
	
	/**
	 * Dispatches on the clicked view id; unknown ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_help://帮助
			MobclickAgent.onEvent(getActivity(), "more_EnterHelp");
			
			Intent intent_help = new Intent(getActivity(), JojoHelpActivity.class);
			startActivity(intent_help);
			break;
		case R.id.view_avatar://头像
			
			if(UserLoginHelper.getInstance().isLogined()){
				// Marks that the avatar screen was opened from here; onResume clears it again.
				isUserHeader=true;
				
				Intent intent_avatar = new Intent(getActivity(), UserAvatarActivity.class);
				
				intent_avatar.putExtra("flag", "scanlist");
				intent_avatar.putExtra("isupload", true);

				startActivity(intent_avatar);
			}else{
				Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
				getActivity().startActivity(intent_login);
			}

			break;
		case R.id.view_user:
			
			if(!UserLoginHelper.getInstance().isLogined()){
				Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
				getActivity().startActivity(intent_login);
			}else{
				Intent intent_user = new Intent(getActivity(), UserMainInfoActivity.class);
				startActivity(intent_user);
			}
			break;
		case R.id.view_signed://签到
			if(UserLoginHelper.getInstance().isLogined()){
				check_in();
			}else{
			    Intent intent_login=new Intent(getActivity(),UserLoginActivity.class);
			    getActivity().startActivity(intent_login);
			}
			break;
		case R.id.view_family://家庭
			if(UserLoginHelper.getInstance().isLogined()){
				Intent intent_family = new Intent(getActivity(), FamilyMainActivity.class);
				getActivity().startActivity(intent_family);
			}else{
				Intent intent_login=new Intent(getActivity(),UserLoginActivity.class);
				getActivity().startActivity(intent_login);
			}
			break;
		case R.id.view_setting://设置
			Intent intent_setting = new Intent(getActivity(), MainSettingActicity.class);
			startActivity(intent_setting);
			break;
		case R.id.view_statistics://收听统计
			int min=10;
			int max=200;
			Random random=new Random();
			int i=random.nextInt(max)%(max-min+1)+min;

			// The statistics and message rows reuse the help activity, passing a bundled asset
			// page as helpuri and a screen title.
			Intent intent_statistic = new Intent(getActivity(), JojoHelpActivity.class);
			intent_statistic.putExtra("helpuri", "file:///android_asset/ralneza-jojostory-html/stats.html");
			intent_statistic.putExtra("title", "收听统计");

			startActivity(intent_statistic);

			break;
		case R.id.view_message:

			Intent intent_message = new Intent(getActivity(), JojoHelpActivity.class);
			intent_message.putExtra("helpuri", "file:///android_asset/ralneza-jojostory-html/message.html");
			intent_message.putExtra("title", "消息中心");

			startActivity(intent_message);
			
			break;
		case R.id.view_shop:
			// Opens the store address in whatever app handles ACTION_VIEW; if no app handles it,
			// startActivity throws ActivityNotFoundException.
			Intent intent_store = new Intent();

			intent_store.setAction("android.intent.action.VIEW");
			Uri content_storeurl = Uri.parse("http://shop.example"); 
			intent_store.setData(content_storeurl);
			startActivity(intent_store);
			break;
		case R.id.view_app:
			MobclickAgent.onEvent(getActivity(), "more_MoreAPP");
			// The recommended-apps screen receives its page address in the url extra.
			Intent intent=new Intent(getActivity(),RecommendAppActivity.class);
		       Bundle bundle=new Bundle();
		       bundle.putString("url", "http://apps.example/marketing/page?platform=android&package=com.example.app");
		       intent.putExtras(bundle);
		       startActivity(intent);
			break;
		case R.id.view_share_app:
			if(shareDialog!=null){
				shareDialog.show();
			}
			break;
		case R.id.view_about://关于我们
			Intent intent_about = new Intent(getActivity(), MainRalnezaAboutActivity.class);
			startActivity(intent_about);
			break;
		default:
			break;
		}
		
	}
	
	/** 签到  */
	private void check_in(){
		// The loading dialog is shown before the request and dismissed in both callbacks.
		final LoadingDialog dialog=LoadingDialog.createDialog(getActivity());
		dialog.show();
		UserLoginHelper.getInstance().check_in(new UserLoginHelper.IBaseCallBack<Object>() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
				dialog.dismiss();
				// Increments the streak that get_Check_in_info last loaded; for example,
				// continue_days 3 becomes 已签到4天. Points are then requested again to refresh their
				// label.
				singedCount++;
	            tv_siged.setText("已签到"+singedCount+"天");
	            JojoApplication.getInstance().showToast("签到成功");
	            getUserPoint();
			}
			
			@Override
			public void onFailure(int errorCode) {
				dialog.dismiss();
				// Error code 41000 gets its own message; every other code gets the generic retry
				// toast.
				if (errorCode==41000) {
					JojoApplication.getInstance().showToast("您已签过到啦~~");
				}else{
					JojoApplication.getInstance().showToast("签到失败，请稍后再试");
				}
			}
		}, this);
	}
	private void get_Check_in_info(){
		UserLoginHelper.getInstance().check_in_info(new UserLoginHelper.IBaseCallBack<java.util.Map<String,String>>()
				{
			        @Override
			        public void onSuccess(BaseResult<java.util.Map<String,String>> result) 
			        {
			        	// Null data leaves the streak label unchanged.
			        	if (result.getData()!=null) {
			        		java.util.Map<String,String> map=result.getData();
			        		if (map.containsKey("continue_days")) {
			            	    String count= map.get("continue_days");
			            	    // Integer.parseInt throws NumberFormatException if the value is
			            	    // not a plain integer; "3", for example, sets the streak to 3 and
			            	    // shows 已签到3天.
			            	    singedCount=Integer.parseInt(count);
			            	    tv_siged.setText("已签到"+singedCount+"天");
			                }
			        		if (map.containsKey("allow_check_in")) {
				        		String allowCheckIn= map.get("allow_check_in");
				        		if (allowCheckIn.equals("false")) {
				        		}
			        		} // end if
						}  // end if
			        } // end onSuccess
			
			        // A failure is ignored, so the previous streak text stays.
			        @Override
			        public void onFailure(int errorCode) 
			        {
			        }
			    }, this);
	}
	
	/**
	 * 获取用户积分
	 */
	private void getUserPoint() {
		UserLoginHelper.getInstance().get_user_point(new UserLoginHelper.IBaseCallBack<Integer>() {
			@Override
			public void onSuccess(BaseResult<Integer> result) {

				// On success, the server value replaces the cached credit_info points shown by
				// getUserInfoByPhone.
				tv_user_integral.setVisibility(View.VISIBLE);
				tv_user_integral.setText("积分："+String.valueOf(result.getData()));
			}

			// A failure leaves whatever points text was shown before.
			@Override
			public void onFailure(int errorCode) {
			}
		}, this);
	}
	
	/**
	 * 是否还有未读消息
	 */
	public void showHasUnReadMessage(){
		// Counts above 99 show 99+ (150 shows 99+), counts from 1 to 99 show the number, and zero
		// or less hides the badge.
		int count=JojoConfig.getInstance().getUnreadMsgCount();
		if(count>0){
			tv_family_tips.setVisibility(View.VISIBLE);
			if(count>99){
			tv_family_tips.setText("99+");
			}else{
				tv_family_tips.setText(count+"");
			}
		}else{
			tv_family_tips.setVisibility(View.GONE);
		}

	}
}
