/*
 * Builds Weibo share messages for recordings, user folders, collections, stories, the app itself
 * and courses, then sends them through the Weibo share API. Each public share method follows one
 * path. If the Weibo client is missing, it registers anyway and shows a notice dialog. Otherwise,
 * once checkEnvironment passes, an overloaded private builder makes the media object, which is
 * wrapped in a WeiboMessage and a request tagged with the current time, and sendRequest opens
 * Weibo. Only the course share also writes the static fields, whose values outlive any one helper
 * instance.
 */
package com.ralneza.jojo.app.share.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.model.smartdevice.RecordItem;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.brinovel.JoJoStory.R;

public class ShareToWeiboHelper {
	
	private Context mContext;
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Static and shared by all instances. Only shareCourseToWeibo sets it, after a send, and
	 * nothing in this class clears it.
	 */
	public static Course mCurrentCourse;
	// 是否在微博中分享课程
	public static boolean isShareCourse = false;
	
	/**
	 * Creates the API with the Weibo app key. It registers at once only when the client is
	 * installed, so on a device without Weibo the first registration happens inside a share call.
	 */
	public ShareToWeiboHelper(Context mContext) {
		this.mContext = mContext;
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, Constants.WEIBO_APP_KEY);
		if(mWeiboShareAPI.isWeiboAppInstalled()){
			mWeiboShareAPI.registerApp();
		}
	}
	
	/**
	 * Returns the same API instance built in the constructor, so callers act on the handle this
	 * helper registered.
	 */
	public IWeiboShareAPI getWeiboShareAPI(){
		return mWeiboShareAPI;
	}
	
	/***
	 * 注册到微博
	 */
	public void registerToWeibo(){
		// Registers unconditionally, unlike the constructor, which checks for the client first.
		mWeiboShareAPI.registerApp();
	}
	
	/***
	 * 判断是否安装微博
	 */
	public boolean isWeiBoInstall(){
		return mWeiboShareAPI.isWeiboAppInstalled();
	}
	
	/**
	 * 分享单个录音到微博。
	 */
	public void shareRecordToWeibo(RecordItem item , String shareAddress , String dataurl) {
		// The same guard opens every share method. The dialog has no button action, so on a device
		// without the client, nothing else happens.
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			mWeiboShareAPI.registerApp();
			new AlertDialog.Builder(mContext).setTitle("提示")
			.setMessage("您的手机还未安装微博客户端。")
			.setPositiveButton("知道了" , null).show();
		}else{
			try {
				// When this returns false, nothing is sent and no message is shown. A
				// WeiboShareException is only printed, so the caller gets no sign of failure.
				if(mWeiboShareAPI.checkEnvironment(false)){
					// 1. 初始化微博的分享消息
			        WeiboMessage weiboMessage = new WeiboMessage();
			        //用户可以分享文本、图片、网页、音乐、视频中的一种
			        weiboMessage.mediaObject = getAlbumMediaObj(item , shareAddress , dataurl);

			        // 2. 初始化从第三方到微博的消息请求
			        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			        // 用transaction唯一标识一个请求
			        request.transaction = String.valueOf(System.currentTimeMillis());
			        request.message = weiboMessage;

			        // 3. 发送请求消息到微博，唤起微博分享界面
			        mWeiboShareAPI.sendRequest(request);
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 构建录音音乐
	 */
	private MusicObject getAlbumMediaObj(RecordItem mRecordItem , String shareAddress , String dataUrl) {
		
		MusicObject mediaObject = new MusicObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "神奇叫叫的录音";
		mediaObject.description = "";

		mediaObject.defaultText = "";
		// Multiplies the recording time by 1000 and truncates it to an int for duration. For
		// example, a time of 12.5 gives 12500.0 and then 12500.
		double i = Double.valueOf(mRecordItem.getTime())*1000;
		int m = (int) i;
		mediaObject.duration = m; 
		
		// Decodes the launcher icon and scales it to 100 by 100 with filtering to make the
		// thumbnail.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_launcher), 100, 100, true);
		mediaObject.setThumbImage(thumbBmp);
		// The caller supplies both links: dataUrl is the audio link and actionUrl is the page
		// Weibo opens.
		mediaObject.dataUrl = dataUrl;
		mediaObject.actionUrl = shareAddress;
		return mediaObject;
	}
	
	/***
	 * 分享用户专辑到微博
	 */
	public void shareOmbinusToWeibo(UserOmnibus.UserFolder omnibus) {
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			mWeiboShareAPI.registerApp();
			new AlertDialog.Builder(mContext).setTitle("提示")
			.setMessage("您的手机还未安装微博客户端。")
			.setPositiveButton("知道了" , null).show();
		}else{
			try {
				if(mWeiboShareAPI.checkEnvironment(false)){
					// 1. 初始化微博的分享消息
			        WeiboMessage weiboMessage = new WeiboMessage();
			        //用户可以分享文本、图片、网页、音乐、视频中的一种
			        weiboMessage.mediaObject = getWebpageObj(omnibus);

			        // 2. 初始化从第三方到微博的消息请求
			        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			        // 用transaction唯一标识一个请求
			        request.transaction = String.valueOf(System.currentTimeMillis());
			        request.message = weiboMessage;
			        // 3. 发送请求消息到微博，唤起微博分享界面
			        mWeiboShareAPI.sendRequest(request);
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 构建分享用户专辑网页对象
	 */
	private WebpageObject getWebpageObj(UserOmnibus.UserFolder omnibus) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        // The title is the user's folder name, while the description and default text are a fixed
        // sentence.
        mediaObject.title = omnibus.getFolderName();
        mediaObject.description = "我在叫叫讲故事上建立的宝宝专辑";
        
        mediaObject.defaultText = "我在叫叫讲故事上建立的宝宝专辑";
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_coverimg);
        mediaObject.setThumbImage(thumb);
        // The page link is the folder share page with the folder id appended.
        mediaObject.actionUrl = "http://web.storyshare.example/static/share/v2/folder.html?id="+omnibus.getId();
        return mediaObject;
    }
	
	
	/***
	 * 分享专辑到微博
	 */
	public void shareAlbumToWeibo(Coll album) {
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			mWeiboShareAPI.registerApp();
			new AlertDialog.Builder(mContext).setTitle("提示")
			.setMessage("您的手机还未安装微博客户端。")
			.setPositiveButton("知道了" , null).show();
		}else{
			try {
				if(mWeiboShareAPI.checkEnvironment(false)){
					// 1. 初始化微博的分享消息
			        WeiboMessage weiboMessage = new WeiboMessage();
			        //用户可以分享文本、图片、网页、音乐、视频中的一种
			        weiboMessage.mediaObject = getWebpageObj(album);

			        // 2. 初始化从第三方到微博的消息请求
			        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			        // 用transaction唯一标识一个请求
			        request.transaction = String.valueOf(System.currentTimeMillis());
			        request.message = weiboMessage;
			        // 3. 发送请求消息到微博，唤起微博分享界面
			        mWeiboShareAPI.sendRequest(request);
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 构建分享专辑网页对象
	 */
	private WebpageObject getWebpageObj(Coll album) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = album.getTitle();
        mediaObject.description = album.getTitle();
        // Uses the introduction as the post text when it is not empty; otherwise it falls back to
        // the title.
        if(!Utils.isEmpty(album.getIntroduce())){
        	mediaObject.defaultText = album.getIntroduce();
        }else{
        	mediaObject.defaultText = album.getTitle();
        }
        // Looks up the cover in the in-memory bitmap cache, keyed by the icon URL. It falls back
        // to the bundled default cover when the entry is absent or already recycled, since a
        // recycled bitmap can no longer be drawn.
        Bitmap thumb =  RequestImageManager.getBitmapCache().getBitmap(album.getIcon_img());
        if(thumb == null || thumb.isRecycled()){
        	thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_coverimg);
        }
        
        mediaObject.setThumbImage(thumb);
        mediaObject.actionUrl = "http://web.storyshare.example/static/share/v2/coll.html?id="+album.getId();
        return mediaObject;
    }
	
	/***
	 * 分享故事到微博
	 */
	public void shareStoryToWeibo(Story story) {
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			mWeiboShareAPI.registerApp();
			new AlertDialog.Builder(mContext).setTitle("提示")
			.setMessage("您的手机还未安装微博客户端。")
			.setPositiveButton("知道了" , null).show();
		}else{
			try {
				if(mWeiboShareAPI.checkEnvironment(false)){
					// 1. 初始化微博的分享消息
			        WeiboMessage weiboMessage = new WeiboMessage();
			        //用户可以分享文本、图片、网页、音乐、视频中的一种
			        weiboMessage.mediaObject = getWebpageObj(story);

			        // 2. 初始化从第三方到微博的消息请求
			        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			        // 用transaction唯一标识一个请求
			        request.transaction = String.valueOf(System.currentTimeMillis());
			        request.message = weiboMessage;
			        // 3. 发送请求消息到微博，唤起微博分享界面
			        mWeiboShareAPI.sendRequest(request);
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 构建分享故事/儿歌音乐对象
	 */
	private MusicObject getWebpageObj(Story story) {
        MusicObject mediaObject = new MusicObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = story.getTitle();
        mediaObject.description= "儿童故事/儿歌："+"“"+story.getTitle()+"”";
        Utils.MD5(story.getIcon_img());
        Bitmap thumb =  RequestImageManager.getBitmapCache().getBitmap(story.getIcon_img());
        // Uses the same cache fallback as the collection builder: a missing or recycled cover
        // becomes the default cover.
        if(thumb == null || thumb.isRecycled()){
        	thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_coverimg);
        }
        mediaObject.setThumbImage(thumb);
        // The action, data and HD data links all point to the same story share page.
        mediaObject.actionUrl = "http://web.storyshare.example/static/share/v2/story.html?id="+story.getId();
        mediaObject.dataUrl = "http://web.storyshare.example/static/share/v2/story.html?id="+story.getId();
        mediaObject.dataHdUrl = "http://web.storyshare.example/static/share/v2/story.html?id="+story.getId();
        // Duration is set only when the story has a single audio file. Otherwise it keeps the
        // MusicObject default.
        if(story.getAudioFileSingle() != null){
        	Log.e("Weibo", story.getAudioFileSingle().getDuration()+"");
        	mediaObject.duration = story.getAudioFileSingle().getDuration(); 
        }
        mediaObject.defaultText = "儿童故事/儿歌："+"“"+story.getTitle()+"”";
        return mediaObject;
    }
	
	/***
	 * 分享App到微博
	 */
	public void shareAppToWeibo() {
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			mWeiboShareAPI.registerApp();
			new AlertDialog.Builder(mContext).setTitle("提示")
			.setMessage("您的手机还未安装微博客户端。")
			.setPositiveButton("知道了" , null).show();
		}else{
			try {
				if(mWeiboShareAPI.checkEnvironment(false)){
					// 1. 初始化微博的分享消息
			        WeiboMessage weiboMessage = new WeiboMessage();
			        //用户可以分享文本、图片、网页、音乐、视频中的一种
			        weiboMessage.mediaObject = getWebpageObj();

			        // 2. 初始化从第三方到微博的消息请求
			        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			        // 用transaction唯一标识一个请求
			        request.transaction = String.valueOf(System.currentTimeMillis());
			        request.message = weiboMessage;
			        // 3. 发送请求消息到微博，唤起微博分享界面
			        mWeiboShareAPI.sendRequest(request);
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 构建分享App网页对象
	 */
	private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        // Title, description and default text are all fixed, because sharing the app needs no
        // content object.
        mediaObject.title = "叫叫讲故事";
        mediaObject.defaultText = "推荐你使用“叫叫讲故事”，里面有宝宝情商启蒙、情绪管理的故事和儿歌。";
        
    	mediaObject.description = "推荐你使用“叫叫讲故事”，里面有宝宝情商启蒙、情绪管理的故事和儿歌。";
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_launcher);
        mediaObject.setThumbImage(thumb);
        // A fixed marketing page link with no id from the user's data.
        mediaObject.actionUrl = "http://www.storyshare.example/marketing/qr?id=3";
        return mediaObject;
    }
	
	
	/***
	 * 分享课程到微博
	 */
	public void shareCourseToWeibo(Course course) {
		if(!mWeiboShareAPI.isWeiboAppInstalled()){
			mWeiboShareAPI.registerApp();
			new AlertDialog.Builder(mContext).setTitle("提示")
			.setMessage("您的手机还未安装微博客户端。")
			.setPositiveButton("知道了" , null).show();
		}else{
			try {
				if(mWeiboShareAPI.checkEnvironment(false)){
					// 1. 初始化微博的分享消息
			        WeiboMessage weiboMessage = new WeiboMessage();
			        //用户可以分享文本、图片、网页、音乐、视频中的一种
			        weiboMessage.mediaObject = getWebpageObj(course);

			        // 2. 初始化从第三方到微博的消息请求
			        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			        // 用transaction唯一标识一个请求
			        request.transaction = String.valueOf(System.currentTimeMillis());
			        request.message = weiboMessage;
			        // 3. 发送请求消息到微博，唤起微博分享界面
			        mWeiboShareAPI.sendRequest(request);
			        // These are set only when checkEnvironment passed and sendRequest returned
			        // without throwing. A failed or skipped send leaves the previous values in
			        // place.
			        isShareCourse = true;
			        mCurrentCourse = course;
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 构建分享课程网页对象
	 */
	private WebpageObject getWebpageObj(Course course) {
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = course.getTitle();
    	// The description and default text are fixed, and only the title and id come from the
    	// course.
    	mediaObject.description = "魔法课程";
        Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_coverimg);
        mediaObject.setThumbImage(thumb);
        // The page link is the course share page with the course id appended.
        mediaObject.actionUrl = "http://web.storyshare.example/static/share/v2/course.html?id="+course.getId();
        mediaObject.defaultText = "魔法课程";
        return mediaObject;
    }
}
