/*
 * Builds the app's pop-up dialogs for sharing a story, an album or a user folder, and the "more
 * operations" menus for a story or an album. The createDialog overloads dispatch on DialogType to
 * private builders. Each builder fills a MyShareDialog or StoryMoreOperationDialog with a title
 * and per-item click listeners and returns it unshown, so the caller must call show(). The share
 * listeners cast the Context to BaseActivity at click time and hand the item to its weiboHelper or
 * weixinHelper. The operation menus reuse createDialog to open a share sheet, start
 * StoryBaseActivity to add content to a baby album, or send a favourite request to the selected
 * device through addFav.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.ui.fragment.BaseActivity;
import com.ralneza.jojo.ui.fragment.StartMode;
import com.ralneza.jojo.ui.fragment.StoryBaseActivity;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DialogHelper 
{	
	/**
	 * Set from the title argument by the createDialog overloads that take one; the three-argument
	 * overload passes null, so it is null after that call.
	 */
	private String title;

	/**
	 * Details to be shared
	 * @param context
	 * @param title
	 * @param item
	 * @param dialog_type
	 */
	public Dialog createDialog(Context context,String title,Object item,DialogType dialog_type)
	{
		// Any exception inside is printed and turns into a null return, for example a
		// ClassCastException when item does not match dialog_type or a NullPointerException when
		// the switch gets a null dialog_type, so callers must check for null before show().
		try
		{	
			Dialog resultDialog = null;
			this.title = title;
			// MoreOpertionAlbum has no case here and yields null; only the overload that also
			// takes the story list handles it.
			switch (dialog_type)
			{
			case ShareStory:
				resultDialog=getShareDialog_story(context, (Story) item);
				break;
			case ShareAlbum:
				 resultDialog=getShareDialog_album(context, (Coll) item);
				break;
			case ShareOmnibus:
				// Unlike the story and album cases, the omnibus case passes the title through so
				// it can replace the folder name in the heading.
				resultDialog=getShareDialog_omnibus(context, (UserOmnibus.UserFolder) item, title);
				break;
			case MoreOpertionStory:
				resultDialog=getOperationDialog(context, (Story) item);
				break;
			}
			return resultDialog;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public Dialog createDialog(final Context context, Object item,DialogType dialog_type)
	{
		// Delegates with a null title; the operation menus below call this with a Story or a Coll,
		// and Java resolves those calls to this Object overload.
		return createDialog(context, null, item, dialog_type);
	}
	/**
	 * Needs the story list only for MoreOpertionAlbum; any type other than that and ShareAlbum
	 * returns null.
	 */
	public Dialog createDialog(final Context context, Coll coll,List<Story> list,DialogType dialog_type){
		Dialog resultDialog = null;
		if (dialog_type == DialogType.MoreOpertionAlbum) {
			resultDialog = getOperationDialog(context,coll, list);
		}else if (dialog_type == DialogType.ShareAlbum) {
			resultDialog = getShareDialog_album(context, coll);
		}
		return resultDialog;
	}
	/**
	 * dialog_type is not consulted, so this overload always builds the omnibus share dialog.
	 */
	public Dialog createDialog(final Context context,final UserOmnibus.UserFolder omnibus,String title,DialogType dialog_type)
	{
		this.title = title;
		return getShareDialog_omnibus(context, omnibus, title);
	}
	
	/**
	 * Builds the three-target share sheet for a user folder; the listeners capture omnibus and
	 * context, so both stay referenced while the dialog lives.
	 */
	private MyShareDialog getShareDialog_omnibus(final Context context,final UserOmnibus.UserFolder omnibus,String title)
	{
		
		MyShareDialog dialog = new MyShareDialog(context); 
		String dialog_title;
		// A non-empty title is used as given, without book-title marks; otherwise the folder name
		// is wrapped in them, e.g. folder Bedtime appears as 《Bedtime》 in the heading.
		if (!Utils.isEmpty(title)) {
			dialog_title = "将"+title+"分享到...";
		}else {
			dialog_title = "将《" + omnibus.getFolderName() + "》分享到...";
		}
		
		dialog.setDialogTitle(dialog_title);

		// The context is cast to BaseActivity only when an item is tapped, so a context that is
		// not a BaseActivity fails at click time, not at creation.
		dialog.setItem_1_ClickListener(new OnClickListener() {			
			public void onClick(View v) 
			{
				((BaseActivity)context).weiboHelper.shareOmbinusToWeibo(omnibus);
			}
		});
		// Items 2 and 3 both go to weixinHelper and differ only in the boolean passed as the first
		// argument.
		dialog.setItem_2_ClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				((BaseActivity)context).weixinHelper.shareOmbinusToWeixin(false, omnibus);
			}
		});
		dialog.setItem_3_ClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				((BaseActivity)context).weixinHelper.shareOmbinusToWeixin(true, omnibus);
			}
		});
		
		return dialog;
	}
	
	/**
	 * Same three-item layout as the omnibus sheet, always titled with the story title in
	 * book-title marks.
	 */
	private MyShareDialog getShareDialog_story(final Context context,final Story story)
	{
		MyShareDialog dialog = new MyShareDialog(context); 
		dialog.setDialogTitle("将《" +story.getTitle() + "》分享到...");
		dialog.setItem_1_ClickListener(new OnClickListener() {			
			public void onClick(View v) 
			{
				((BaseActivity)context).weiboHelper.shareStoryToWeibo(story);
			}
		});
		dialog.setItem_2_ClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				((BaseActivity)context).weixinHelper.shareStoryToWeixin(false, story);				
			}
		});
		dialog.setItem_3_ClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				((BaseActivity)context).weixinHelper.shareStoryToWeixin(true, story);				
			}
		});
		
		return dialog;
	}
	
	/**
	 * Album variant of the share sheet; the album operation menu's share item also reaches it
	 * through createDialog.
	 */
	private MyShareDialog getShareDialog_album(final Context context,final Coll album_info)
	{
		MyShareDialog dialog = new MyShareDialog(context); 
		dialog.setDialogTitle("将《" +album_info.getTitle() + "》分享到...");

		dialog.setItem_1_ClickListener(new OnClickListener() {			
			public void onClick(View v) 
			{
				((BaseActivity)context).weiboHelper.shareAlbumToWeibo(album_info);
			}
		});
		dialog.setItem_2_ClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				((BaseActivity)context).weixinHelper.shareAlbumToWeixin(false, album_info);				
			}
		});
		dialog.setItem_3_ClickListener(new OnClickListener() {
			
			public void onClick(View v) 
			{
				((BaseActivity)context).weixinHelper.shareAlbumToWeixin(true, album_info);				
			}
		});
		
		return dialog;
	}
	
	/**
	 * 专辑列表的更多操作
	 * @param context
	 * @return
	 */
	private StoryMoreOperationDialog getOperationDialog(final Context context,final Coll album_info ,final List<Story> list){
		// Joins the story ids with commas and no trailing comma, e.g. ids 12, 7, 30 give
		// "12,7,30"; an empty list gives an empty string. It is built once here, so later changes
		// to list are not seen by the click handler.
		final StringBuffer buff = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if (i == list.size()-1) {
				buff.append(list.get(i).getId());
			}else {
				buff.append(list.get(i).getId()+",");
			}
		}
		final StoryMoreOperationDialog dialog = new StoryMoreOperationDialog(context);
		dialog.setDialogTitle("《"+album_info.getTitle()+"》");
		dialog.setItem_1("添加到宝宝专辑", R.drawable.ico_slideup_add2album);
		dialog.setItem_2("分享",R.drawable.ico_slideup_share);
		dialog.setItem_1_ClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Asks for confirmation first, quoting the album title and the count from
			    // getDaily().getLowerStoryNumber(), so getDaily() must be non-null when the item
			    // is tapped.
			    final FamilySettingDialog familySettingDialog = new FamilySettingDialog(context,"即将添加《"+album_info.getTitle()+"》，共"+album_info.getDaily().getLowerStoryNumber()+"首内容，确认添加吗？","");
                familySettingDialog.setOkBtn("是", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Only the yes button starts StoryBaseActivity, passing the joined ids
                        // under StartMode.STORYID along with the album title and the flag and
                        // origin extras.
                        Intent intent_omnibus = new Intent(context,StoryBaseActivity.class);
                        intent_omnibus.putExtra("flag", "omnibus_albumlist");
                        intent_omnibus.putExtra(StartMode.STORYID, buff.toString());
                        intent_omnibus.putExtra("albumtitle", album_info.getTitle());
                        intent_omnibus.putExtra("come", "album");
                        context.startActivity(intent_omnibus);
                    }
                });
                familySettingDialog.setCancelBtn("否", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_no, null);
                familySettingDialog.show();
			}
		});
		dialog.setItem_2_ClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the analytics event before opening the album share sheet through the
				// Object overload of createDialog.
				MobclickAgent.onEvent(context, "browser_Share");
				createDialog(context, album_info,DialogType.ShareAlbum).show();
			}
		});
		return dialog;
	}
	
	/**
	 * Operation menu for a single story; unlike the album menu it has a third item that sends the
	 * story to the device.
	 */
	private StoryMoreOperationDialog getOperationDialog(final Context context,final Story item){
		final StoryMoreOperationDialog dialog = new StoryMoreOperationDialog(context);
		dialog.setDialogTitle("《"+item.getTitle()+"》");
		dialog.setItem_1("添加到宝宝专辑", R.drawable.ico_slideup_add2album);
		dialog.setItem_2("分享",R.drawable.ico_slideup_share);
		
		// Item 3 is disabled and relabelled once the story is already downloaded, so the download
		// request is offered only for stories not yet downloaded.
		if (item.isAlreadyDown()) 
		{
			dialog.setItem_3_enable(false);
			dialog.setItem_3("已下载到叫叫", R.drawable.ico_slideup_download);
		}
		else
		{
			dialog.setItem_3_enable(true);
			dialog.setItem_3("下载到叫叫", R.drawable.ico_slideup_download);
		}
		
		dialog.setItem_1_ClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adds just this story, passing its id as a string under the literal storyid key
				// with the same flag and origin as the album path, and without the album path's
				// confirmation step.
				Intent intent_omnibus = new Intent(context,StoryBaseActivity.class);
				intent_omnibus.putExtra("flag", "omnibus_albumlist");
				intent_omnibus.putExtra("storyid", new StringBuilder(String.valueOf(item.getId())).toString());
				intent_omnibus.putExtra("come", "album");
				context.startActivity(intent_omnibus);
			}
		});
		dialog.setItem_2_ClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createDialog(context, item,DialogType.ShareStory).show();
			}
		});
		dialog.setItem_3_ClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addFav(context, item);
			}
		});
		return dialog;
	}
	/**
	 * Shows a toast and does nothing more when no device is selected; otherwise registers a
	 * one-shot listener and then posts the favourite request.
	 */
	private void addFav(Context context, Story storyItem) {
		if(JojoDeviceManager.getInstance().getCurrentSelectDevice() == null)
		{
			JojoApplication.getInstance().showToast("当前还没有玩具");
		}
		else
		{
			// The listener is registered before setFavoratePost is called so the reply cannot
			// arrive while nothing is listening.
			JojoDeviceManager.getInstance().getCurrentSelectDevice().addDeviceMessageListener(new DeviceMessageListenerImp()
			{
				@Override
				public void onAddFavStory(int statusCode) {
					super.onAddFavStory(statusCode);
					// Removing itself on the first reply keeps this tap's listener from firing
					// again for later requests.
					JojoDeviceManager.getInstance().getCurrentSelectDevice().removeDeviceMessageListener(this);
					
					// Only status 200 counts as success; every other code shows the try-again
					// toast.
					if(statusCode == 200)
					{
						JojoApplication.getInstance().showToast("添加成功");
					}
					else
					{
						JojoApplication.getInstance().showToast("操作失败，请稍后再试");
					}
				}
			});
			JojoDeviceManager.getInstance().getCurrentSelectDevice().setFavoratePost(storyItem);
		}
	}
	public class DialogItemClickListener implements OnClickListener 
	{
		public DialogItemClickListener(DialogType itemtype) {}
		public void onClick(View v) {}
	}
	
	/**
	 * Selects which builder createDialog runs; callers use these constants with the spellings as
	 * they stand.
	 */
	public enum DialogType{
		ShareStory,ShareAlbum,ShareOmnibus,MoreOpertionStory,MoreOpertionAlbum
	}
	
	
}
