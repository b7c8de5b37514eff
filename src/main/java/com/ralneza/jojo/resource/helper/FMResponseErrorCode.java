/*
 * Turns numeric server result codes into user feedback: a toast, an error image with text, or a
 * prompt to log in again. handleInfoByCode and the two-argument-plus-code handleErrorByTextView
 * each switch on the code. Both send the two login-expired codes to autoLoginDialog, which
 * branches to a silent autoLogin or to gotoLoginUi. Every message is shown through mContext, the
 * Context handed to the base class in the constructor.
 */
package com.ralneza.jojo.resource.helper;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.app.util.HandleNetWorkResponseUtil;
import com.ralneza.jojo.base.HandleResponseBaseErrorCode;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.LoginResult;
import com.ralneza.jojo.ui.fragment.UserLoginActivity;
import com.brinovel.JoJoStory.R;

public class FMResponseErrorCode extends HandleResponseBaseErrorCode<FMTag>{
	/**
	 * Each of these three general failure codes gets a message chosen by the request tag, built in
	 * getNormalErrorInfo.
	 */
	public static final int PARAM_ERROR = -1001;
	public static final int NOMETHOD =  -1002;
	public static final int RUN_METHOD_ERROR =  -1005;
	
	public static final int STORY_EXIST =  -1202;
	public static final int NO_STORY =  -1203;
	//需要从新登录
	public static final int CUA_ERROR = 40801;
	public static final int USET_TOKEN_ERROR =   40103;
	
	
    /**
     * Picks a message by request tag and appends the absolute code. Any tag not listed keeps the
     * default "未知错误" (unknown error).
     */
    private String getNormalErrorInfo(FMTag tag, int code) {
        String info = "未知错误";
        switch(tag) {
        case CLASSIFIED_LIST:
        case THEME_LIST:
        case SERIALIZE_LIST:
        case EMCEE_LIST:
        case AGE_LIST:
            // Example: tag THEME_LIST with code -1005 gives "读取列表失败(1005)"; Math.abs keeps the
            // minus sign out of the text.
            info = "读取列表失败(" + Math.abs(code) + ")";
            break;
        case CLASSIFIED_STORY_LIST:
        case THEME_STORY_LIST:
        case SERIALIZE_STORY_LIST:
        case EMCEE_STORY_LIST:
        case OMNIBUS_STORY_LIST:
        case AGE_STORY_LIST:
        case TOP_STORY_LIST:
            info = "读取内容失败(" + Math.abs(code) + ")";
            break;
        case RANDOM_STORY_LIST:
            info = "播放列表获取失败(" + Math.abs(code) + ")";
        	break;
        case SEARCH_ALL:
            info = "获取搜索结果失败(" + Math.abs(code) + ")";
            break;
        case OMNIBUS_REMOVE:
            info = "删除失败(" + Math.abs(code) + ")";
            break;
        case OMNIBUS_EDIT:
        	info = "保存失败(" + Math.abs(code) + ")";
        	break;
        case OMNIUBUS_LIST:
            info = "读取宝宝专辑失败(" + Math.abs(code) + ")";
        	break;
        case OMNIBUS_STORY_ADD:
            info = "添加到宝宝专辑失败(" + Math.abs(code) + ")";
            break;
        case KEEP_FAV_STORY:
        	// The four favourite tags show a fixed message with no code appended.
        	info = "收藏单曲失败";
        	break;
        case REMOVE_FAV_STORY:
        	info = "取消收藏单曲失败";
        	break;
        case KEEP_FAV_COLL:
        	info = "收藏专辑失败";
        	break;
        case REMOVE_FAV_COLL:
        	info = "取消收藏专辑失败";
        	break;
        }
        return info;
    }
	
	public FMResponseErrorCode(Context context) {
		super(context);
	}

	@Override
	public void handleInfoByCode(FMTag tag, int code) {
		// Only codes matched here are handled locally; the tag matters only for the three general
		// codes.
		switch(code) {
	     case PARAM_ERROR:
	     case NOMETHOD:
	     case RUN_METHOD_ERROR:
	         HandleNetWorkResponseUtil.handlerErrorByToast(mContext, getNormalErrorInfo(tag, code));
	         break;
	     case STORY_EXIST:
	    	 String info = "该宝宝专辑已包含所选内容";
	         HandleNetWorkResponseUtil.handlerErrorByToast(mContext, info);
	        break;
	     case NO_STORY:
	    	 String info_nostory = "该内容已不再提供";
	         HandleNetWorkResponseUtil.handlerErrorByToast(mContext, info_nostory);
	        break;
	     case CUA_ERROR:
	     case USET_TOKEN_ERROR:
             autoLoginDialog();
	    	 break;
	     default:
	    	 // Codes not matched here, including ones handleErrorByTextView treats specially, fall
	    	 // through to the base class handling.
	    	 super.handleInfoByCode(tag, code);
	     }
	}
	
	/**
	 * Overload for callers that already have their own message and image; it does no code lookup.
	 */
	public void handleErrorByTextView(ImageView img,TextView view, String msg, int imagesource){
		img.setImageResource(imagesource);
		view.setText(msg);
	}
	/**
	 * Fills an empty-state image and text for a failed load; any code not listed below gets the
	 * generic retry message.
	 */
	public void handleErrorByTextView(ImageView img,TextView view, int code) {
	     switch(code) {
	     case -2001:
	    		 img.setImageResource(R.drawable.pic_nonetwork);
	    		 SpannableString msp = new SpannableString("读取内容失败\n当前禁止使用移动网络流量");
	             // The span indices depend on the exact string: 6 chars, newline at index 6, 12
	             // more chars, so length 19; range 6..19 shrinks the newline and second line to
	             // 80%. Editing the text without updating the indices shifts the span or makes
	             // setSpan throw.
	             msp.setSpan(new RelativeSizeSpan(0.8f), 6, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    		 view.setText(msp);
	    		 break;
	     case CUA_ERROR:
	     case USET_TOKEN_ERROR:
	    	 autoLoginDialog();
	    	 break;
	     case -99990:
	    		 SpannableString msp0 = new SpannableString("没有连接到互联网\n请检查你的网络设置并重试");
	             // 8 chars, newline at 8, 12 chars, so length 21; the span 8..21 again covers only
	             // the hint line.
	             msp0.setSpan(new RelativeSizeSpan(0.8f), 8, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    		 img.setImageResource(R.drawable.pic_nonetwork);
	    		 view.setText(msp0);
	    		 break;
	     default:
	    	img.setImageResource(R.drawable.pic_nonetwork);
	    	SpannableString msp1 = new SpannableString("读取内容失败\n请检查你的网络并重试");
	        // 6 chars, newline at 6, 10 chars, so length 17.
	        msp1.setSpan(new RelativeSizeSpan(0.8f), 6, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        view.setText(msp1);
	     }
	}
    private String getUserTokenErrorInfo() {
        return "用户登录信息失效";
    }
    /**
     * The first listener retries login silently; the second opens the login screen directly.
     */
    private void autoLoginDialog(){
        HandleNetWorkResponseUtil.handlerErrorByDialog(mContext, getUserTokenErrorInfo(), 
                "重新登陆", "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autoLogin();
                    }
                }, 
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoLoginUi();
                    }
                });
    }
    /**
     * Login runs asynchronously, so the original request is not repeated here; the user only sees
     * a success or failure toast.
     */
    private void autoLogin(){
    	UserLoginHelper.getInstance().autoLogin(new UserLoginHelper.IUserLoginCallBack() {
			
			@Override
			public void onSuccess(BaseResult<LoginResult> result) {
				HandleNetWorkResponseUtil.handlerErrorByToast(mContext, "登陆成功");
			}
			
			@Override
			public void onFaile(int errorCode, String msg) {
				// After a failed silent login the user is sent to the manual login screen.
				HandleNetWorkResponseUtil.handlerErrorByToast(mContext, "登陆失败");
		         gotoLoginUi();
			}
		}, mContext);
    }
    /**
     * Starts the login activity from whatever Context this handler was built with.
     */
    private void gotoLoginUi() {
        Intent intent = new Intent(mContext, UserLoginActivity.class);
        mContext.startActivity(intent);
    }
}
