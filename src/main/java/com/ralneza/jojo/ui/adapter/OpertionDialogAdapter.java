/*
 * Builds the list of actions for a story's more-options dialog and draws each action as an
 * icon-and-label row. The first constructor works out the items once from the dialog type and the
 * bound object, which may or may not be a Story; the second takes a ready-made list. The chosen
 * helper appends items in display order. Some entries depend on the favorite flag, on album
 * membership, on the story's class name, or on whether the device manager knows any device. The
 * adapter itself never changes the list after construction; getView reads it by position.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem.DialogItemType;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2.DialogType;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class OpertionDialogAdapter<T> extends BaseAdapter {
	
	private List<DialogItem> mDataList;
	private Context         mcontext;
	private T              object;
	
	public  OpertionDialogAdapter(Context context, T obj, DialogType type) {
		mcontext    = context;
		this.object = obj;
		// The items are built here, so object must already be assigned, because the helpers read
		// it.
		this.mDataList    = getDialogItemList(type);
	}
	
	public  OpertionDialogAdapter(Context context, T obj, List<DialogItem> itemlist) {
		mcontext    = context;
		this.object = obj;
		this.mDataList    = itemlist;
	}
	
	/**
	 * Maps each dialog type to a helper. The download and Omnibus cases cast object to Story
	 * without a check. If any step throws, the stack trace is printed and the list keeps only what
	 * was appended before the failure, so the dialog can show a partial or empty menu. A type with
	 * no case yields an empty list.
	 */
	private List<DialogItem> getDialogItemList(DialogType type){
		List<DialogItem> list = new ArrayList<DialogItem>();
		try {
			switch (type) {
			case download:
				getDownLoadStoryItem(list, (Story)object);
				break;
			case Favorite:
				// Favorite and Normal_NoColl build the same items; a non-Story object gets the
				// collection actions instead.
				if (object instanceof Story) {
					getNoCollStoryItem(list, (Story)object);
				}else {
					getNormalCollItem(list);
				}
				break;
			// ximalaya offers only the device check.
			case ximalaya:
				list.add(new DialogItem(DialogItemType.CHECK_DEVICE));
				break;
			case Normal:
				if (object instanceof Story) {
					getNormalStoryItem(list, (Story)object);
				}else {
					getNormalCollItem(list);
				}
				break;
			case Normal_NoColl:
				if (object instanceof Story) {
					getNoCollStoryItem(list, (Story)object);
				}else {
					getNormalCollItem(list);
				}
				break;
			case UserFolder:
				getNormalCollItem(list);
				break;
			case Omnibus:
				getOmnibusItem(list, (Story)object);
				break;
			case Playing_Toy:
				getPlayingToyItems(list);
				break;
			case Playing_Phone:
				getPlaying_PhoneItems(list);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  list;
	}
	
	private void getPlaying_PhoneItems(List<DialogItem> list) {
		list.add(new DialogItem(DialogItemType.ADD_OMNIBUS));
		list.add(new DialogItem(DialogItemType.DOWNLOAD_PHONE));
		list.add(new DialogItem(DialogItemType.SHARE));
		list.add(new DialogItem(DialogItemType.VIEW_ALBUM));
		// The first four actions match getPlayingToyItems; this variant ends with SEND_TO_TOY
		// instead of the child-lock and toy-setting entries.
		list.add(new DialogItem(DialogItemType.SEND_TO_TOY));
	}

	private void getPlayingToyItems(List<DialogItem> list) {
		list.add(new DialogItem(DialogItemType.ADD_OMNIBUS));
		list.add(new DialogItem(DialogItemType.DOWNLOAD_PHONE));
		list.add(new DialogItem(DialogItemType.SHARE));
		list.add(new DialogItem(DialogItemType.VIEW_ALBUM));
		list.add(new DialogItem(DialogItemType.CHILDLOCK));
		list.add(new DialogItem(DialogItemType.TOYSETTING));
	}

	private void getDownLoadStoryItem(List<DialogItem> list, Story story) {
		// The first item is FAVORITED or FAVORITE, chosen from isFavorite, so the dialog shows the
		// current state.
		if(story.isFavorite()) {
			list.add(new DialogItem(DialogItemType.FAVORITED));
        }else {
        	list.add(new DialogItem(DialogItemType.FAVORITE));
        }
		list.add(new DialogItem(DialogItemType.ADD_OMNIBUS));
		list.add(new DialogItem(DialogItemType.SHARE));
		list.add(new DialogItem(DialogItemType.CHECK_DEVICE));
		list.add(new DialogItem(DialogItemType.DELETE));
		// Only stories that belong to an album can show it
		if(story.getColl() != null || story.getColl_ID() != 0){
			list.add(new DialogItem(DialogItemType.VIEW_ALBUM));
		}
		list.add(new DialogItem(DialogItemType.DOWNLOAD_TOY));
	}
	
	private void getNormalStoryItem(List<DialogItem> list, Story story) {
		
		// Stories whose class name is ximalaya_story skip the favorite, add-to-omnibus and share
		// entries and get only the download and device-check items.
		if (!story.get_className().equals("ximalaya_story")) {
			if(story.isFavorite()) {
	        	list.add(new DialogItem(DialogItemType.FAVORITED));
	        }else {
	        	list.add(new DialogItem(DialogItemType.FAVORITE));
	        }
			list.add(new DialogItem(DialogItemType.ADD_OMNIBUS));
			list.add(new DialogItem(DialogItemType.SHARE));
		}
		
		// A device list that is non-null and non-empty picks DOWNLOAD; a null or empty one falls
		// back to DOWNLOAD_PHONE. Example: with no devices, a non-ximalaya unfavorited story gets
		// FAVORITE, ADD_OMNIBUS, SHARE, DOWNLOAD_PHONE, CHECK_DEVICE.
		if(JojoDeviceManager.getInstance().getJojoDeviceList() != null && JojoDeviceManager.getInstance().getJojoDeviceList().size() != 0) {
			list.add(new DialogItem(DialogItemType.DOWNLOAD));
		}else {
			list.add(new DialogItem(DialogItemType.DOWNLOAD_PHONE));
		}
		list.add(new DialogItem(DialogItemType.CHECK_DEVICE));
	
	}
	
	private void getNoCollStoryItem(List<DialogItem> list, Story story) {
		// Items are added only when the audio URL contains the fixed prefix or the class name is
		// ximalaya_story; any other story leaves the list empty and the dialog has no rows.
		// getAudioFileSingle() and its URL must be non-null, or the exception is caught in
		// getDialogItemList and the list stays empty.
		if (story.getAudioFileSingle().getUrl().contains("http://static.storyapp.example") || story.get_className().equals("ximalaya_story")) {
			if(story.isFavorite()) {
	        	list.add(new DialogItem(DialogItemType.FAVORITED));
	        }else {
	        	list.add(new DialogItem(DialogItemType.FAVORITE));
	        }
			list.add(new DialogItem(DialogItemType.ADD_OMNIBUS));
			list.add(new DialogItem(DialogItemType.SHARE));
			if(JojoDeviceManager.getInstance().getJojoDeviceList() != null && JojoDeviceManager.getInstance().getJojoDeviceList().size() != 0) {
				list.add(new DialogItem(DialogItemType.DOWNLOAD));
			}else {
				list.add(new DialogItem(DialogItemType.DOWNLOAD_PHONE));
			}
			list.add(new DialogItem(DialogItemType.CHECK_DEVICE));
			if(story.getColl() != null || story.getColl_ID() != 0){
				list.add(new DialogItem(DialogItemType.VIEW_ALBUM));
			}
			
		}
	}
	
	/**
	 * Used for non-Story objects and for UserFolder. It reads no state, so the same five items
	 * appear every time.
	 */
	private void getNormalCollItem(List<DialogItem> list) {
		list.add(new DialogItem(DialogItemType.ADD_OMNIBUS));
		list.add(new DialogItem(DialogItemType.DOWNLOAD_PHONE));
		list.add(new DialogItem(DialogItemType.SHARE));
		list.add(new DialogItem(DialogItemType.CHECK_DEVICE));
		list.add(new DialogItem(DialogItemType.BOUND_CHANNEL));
	}
		
	private void getOmnibusItem(List<DialogItem> list, Story story) {
		if(story.isFavorite()) {
			list.add(new DialogItem(DialogItemType.FAVORITED));
        }else {
        	list.add(new DialogItem(DialogItemType.FAVORITE));
        }
		list.add(new DialogItem(DialogItemType.REMOVE_OMNIBUS));
		
		// Both branches add SHARE and CHECK_DEVICE after the download entry; only the download
		// type depends on whether any device is known.
		if(JojoDeviceManager.getInstance().getJojoDeviceList() != null && JojoDeviceManager.getInstance().getJojoDeviceList().size() != 0) {
			list.add(new DialogItem(DialogItemType.DOWNLOAD));
			list.add(new DialogItem(DialogItemType.SHARE));
			list.add(new DialogItem(DialogItemType.CHECK_DEVICE));
		}else {
			list.add(new DialogItem(DialogItemType.DOWNLOAD_PHONE));
			list.add(new DialogItem(DialogItemType.SHARE));
			list.add(new DialogItem(DialogItemType.CHECK_DEVICE));
		}

		if(story.getColl() != null || story.getColl_ID() != 0){
			list.add(new DialogItem(DialogItemType.VIEW_ALBUM));
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return position < mDataList.size() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the parent's layout params are not applied to the row
			// root.
			convertView = (View) LayoutInflater.from(mcontext).inflate(R.layout.dialog_story_more_item, null);
			holder.imgview = (ImageView)convertView.findViewById(R.id.imgview);
			holder.txview = (TextView)convertView.findViewById(R.id.txview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// For a position past the end, the recycled row keeps its old content.
		if(position < mDataList.size()) {
			DialogItem item = mDataList.get(position);
			holder.imgview.setImageResource(item.getImageSource());
			holder.txview.setText(item.getTitleSource());
			
			// Both branches set the color because a recycled row may still carry the CHILDLOCK
			// color from an earlier position.
			if(item.getType().equals(DialogItemType.CHILDLOCK)) {
				holder.txview.setTextColor(0xFFFF4E50);
			}else {
				holder.txview.setTextColor(0xFF34314C);
			}
		}
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView imgview;
		public TextView  txview;
	}
	
}
