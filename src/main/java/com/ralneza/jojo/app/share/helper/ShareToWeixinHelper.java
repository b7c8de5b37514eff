/*
 * Builds WeChat share requests for recordings, user folders, official albums, stories, the app
 * itself and courses, and sends WeChat pay requests, all through one IWXAPI that the constructor
 * creates and registers. Each public method first checks that the WeChat client is installed. If
 * it is not, the method shows a notice dialog and returns without sending. Share methods then fill
 * a webpage or music object, attach a 100x100 thumbnail from a cached cover, the launcher icon or
 * a default cover, stamp an id from buildTransaction, and pick the timeline or chat scene. Course
 * sharing also records the shared course in static fields that every instance sees.
 */
package com.ralneza.jojo.app.share.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.model.smartdevice.RecordItem;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.ui.fragment.CoursePaySelectWayActivity;
import com.brinovel.JoJoStory.R;

import java.io.File;
import java.util.Map;

public class ShareToWeixinHelper {
	/**
	 * Created in the constructor, so every method can use it without a null check.
	 */
	private IWXAPI api;
	private Context mContext;
	/**
	 * The app cache path ends with a separator, so appending an MD5 file name gives the full path
	 * of a cached cover image.
	 */
	String cacheDir;
	
	/**
	 * Static, so the flag outlives any one helper. In this code only shareCourseToWeixin sets it,
	 * always to true, and nothing here resets it.
	 */
	public static boolean isShareCourse = false;
	/**
	 * Holds the course from the latest sent course share and is set together with isShareCourse.
	 */
	public static Course mCurrentCourse;
	
	public ShareToWeixinHelper(Context context){
		mContext = context;
		api = WXAPIFactory.createWXAPI( mContext, "YOUR_WECHAT_APP_ID");
		// Registers the API with the same id it was created with, before any request goes through
		// it.
		api.registerApp("YOUR_WECHAT_APP_ID");
		cacheDir=context.getCacheDir().toString()+File.separator;
	}

	public void shareRecordToWeixin(boolean isToCircle,RecordItem record,String shareFile,String websiteUrl){
		if (!api.isWXAppInstalled()) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("您的手机还未安装微信客户端。")
							.setPositiveButton("知道了",null).show();
			return;
		} 

		WXMusicObject music = new WXMusicObject();
		// The music URL is the audio file with the web page appended after a fragment marker, so
		// file a.mp3 and page p give a.mp3#wechat_music_url=p. The low-band URL keeps only the
		// file.
		music.musicUrl = shareFile+"#wechat_music_url="+websiteUrl;
		music.musicLowBandUrl = shareFile;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
		msg.title = "神奇叫叫的录音";

        // A recording has no cover of its own, so the launcher icon is always its thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.icon_launcher);
        // Scales to a fixed 100x100 with filtering, whatever the source size or aspect ratio.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The id is only the prefix plus the current milliseconds, so the webpage prefix does not
		// have to match the music object sent here.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// true posts to the timeline; false sends to a chat session.
		req.scene = isToCircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}
	
	// 分享资源自己创建的乐库文件夹
	public void shareOmbinusToWeixin(boolean isToCircle,UserOmnibus.UserFolder obj){
		if (!api.isWXAppInstalled()) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("您的手机还未安装微信客户端。")
					.setPositiveButton("知道了",
							null).show();
			return;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://web.share.example/static/share/v2/folder.html?id="+obj.getId();

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = obj.getFolderName();
		msg.description = "我在叫叫讲故事上建立的宝宝专辑";
		// Looks the cover up in the cache directory under the MD5 of the icon string. A missing or
		// undecodable file makes decodeFile return null, and the default cover is used instead.
		String prefix=Utils.MD5(obj.getIco());
		Bitmap bmp=BitmapFactory.decodeFile(cacheDir+prefix);
		// A recycled bitmap cannot be scaled, so it is treated the same as no bitmap.
		if(bmp==null || bmp.isRecycled()){
			bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_coverimg);
		}
	
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isToCircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}
	

	// 分享官方专辑
	public void shareAlbumToWeixin(boolean isToCircle,Coll coll){
		if (!api.isWXAppInstalled()) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("您的手机还未安装微信客户端。")
					.setPositiveButton("知道了",
							null).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://web.share.example/static/share/v2/coll.html?id="+coll.getId();

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = coll.getTitle();
		msg.description = coll.getIntroduce();
		// Only a bitmap already in the memory cache is used, and nothing is fetched here, so an
		// uncached icon falls back to the default cover.
		Bitmap bmp = RequestImageManager.getBitmapCache().getBitmap(coll.getIcon_img());
		if(bmp==null || bmp.isRecycled()){
			bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_coverimg);
		}
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isToCircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}

	// 分享故事
	public void shareStoryToWeixin(boolean isToCircle,Story story){
		if (!api.isWXAppInstalled()) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("您的手机还未安装微信客户端。")
					.setPositiveButton("知道了",
							null).show();
			return;
		}

		WXMusicObject music = new WXMusicObject();
		// Without a single audio file, musicUrl stays unset and only the low-band URL, the story
		// page, is filled.
		if(story.getAudioFileSingle()!=null){
			music.musicUrl = "http://web.share.example/static/share/v2/story.html?id="+story.getId()+"#wechat_music_url="+story.getAudioFileSingle().getUrl();
		}
        // The low-band URL is the story page without the music fragment.
        music.musicLowBandUrl = "http://web.share.example/static/share/v2/story.html?id="+story.getId();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = story.getTitle();
        msg.description = "儿童故事/儿歌：“"+story.getTitle()+"”";

        Bitmap bmp = RequestImageManager.getBitmapCache().getBitmap(story.getIcon_img());
        if(bmp==null || bmp.isRecycled()){
    		bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_coverimg);
    	}
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isToCircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}


	// 分享APP
	public void shareAppToWeixin(boolean isToCircle){
		if (!api.isWXAppInstalled()) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("您的手机还未安装微信客户端。")
					.setPositiveButton("知道了",
							null).show();
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		// Shares a fixed marketing page, so the result does not depend on any model object.
		webpage.webpageUrl = "http://www.share.example/marketing/qr?id=3";

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "叫叫讲故事";
		msg.description = "推荐你使用“叫叫讲故事”，里面有宝宝情商启蒙、情绪管理的故事和儿歌。";

		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_launcher);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isToCircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}
	
	// 分享课程
	public void shareCourseToWeixin(boolean isToCircle,Course course){
		if (!api.isWXAppInstalled()) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("您的手机还未安装微信客户端。")
					.setPositiveButton("知道了",
							null).show();
			return;
		}
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://web.share.example/static/share/v2/course.html?id="+course.getId();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = course.getTitle();
		msg.description = "魔法课程";

		// Uses the same MD5-named cache lookup as folder sharing, with the same default-cover
		// fallback.
		String prefix=Utils.MD5(course.getIconImg());
		Bitmap bmp=BitmapFactory.decodeFile(cacheDir+prefix);
		if(bmp==null || bmp.isRecycled()){
			bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_coverimg);
		}
	
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = isToCircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
		// Set only after sendReq, so the early return for a missing client leaves the previous
		// values in place.
		isShareCourse = true;
		mCurrentCourse = course;
	}


	private String buildTransaction(final String type) {
		// For type webpage at time 1234 this gives webpage1234; a null type gives just 1234.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	//微信支付
	public void weChatPay(Map<String,String> payItem) {
		if (!api.isWXAppInstalled()) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("您的手机还未安装微信客户端。")
							.setPositiveButton("知道了", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Pressing the button cancels the order whose number the pay
									// screen keeps in a static field. The callback arguments
									// passed are null and a fresh Object.
									V3FMHelper.getInstance().cancelOrder(CoursePaySelectWayActivity.orderNO,null,new Object());
								}
							})
					.show();
			return;
		}
		// 判断是否支持支付sdk（requires build >= 570425345）
		if (api.getWXAppSupportAPI() < 0x22000001) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("您的微信版本过低，请先升级。")
					.setPositiveButton("知道了",
							null).show();
			return;

		} else {
			PayReq req=new PayReq();
			req.appId = "YOUR_WECHAT_APP_ID";
			// Logs only the key set, not the values.
			Log.d("weChatPay", "weChatPay:"+payItem.keySet());
			req.partnerId = "YOUR_WECHAT_PARTNER_ID";
			// Key names must match exactly and differ in case, prepayId versus noncestr and
			// timestamp. A missing key leaves that field null.
			req.prepayId = payItem.get("prepayId");
			req.nonceStr = payItem.get("noncestr");
			req.timeStamp = payItem.get("timestamp");
			req.packageValue = payItem.get("package");
			req.sign = payItem.get("sign");
			// extData is a fixed string, the same for every payment.
			req.extData = "data";
			api.sendReq(req);
		}
	}
}
