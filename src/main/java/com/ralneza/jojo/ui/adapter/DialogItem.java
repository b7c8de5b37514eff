/*
 * Describes one entry of an action dialog: a title string resource, an icon drawable resource and
 * a DialogItemType. The three-argument constructor stores the resources as given. The type-only
 * constructor looks them up in a fixed switch table, so several types can share the same text or
 * icon. Setters let callers change any of the three values after construction.
 */
package com.ralneza.jojo.ui.adapter;

import com.brinovel.JoJoStory.R;

public class DialogItem {
	
	private int titleSource;
	
	private int imageSource;
	
	private DialogItemType type;

	/**
	 * Every constant has its own case in the switch of the type-only constructor.
	 */
	public enum DialogItemType {
		FAVORITE,
		FAVORITED,
		DOWNLOAD,
		DOWNLOAD_TOY,
		DOWNLOAD_PHONE,
		ADD_OMNIBUS,
		REMOVE_OMNIBUS,
		SHARE,
		CHECK_DEVICE,
		BOUND_CHANNEL,
		DELETE,
		VIEW_ALBUM,
		CHILDLOCK,
		NOT_CHIDLOCK,
		TOYSETTING ,
		SEND_TO_TOY,
		DELETE_ALL;
	}

	public DialogItem(int titleSource, int imageSource, DialogItemType type) {
		super();
		this.titleSource = titleSource;
		this.imageSource = imageSource;
		this.type = type;
	}

	/**
	 * A null type throws NullPointerException at the switch. REMOVE_OMNIBUS and DELETE get
	 * identical titles and icons, DELETE_ALL reuses the delete icon, and the three download types
	 * share one icon. Because of this, getType is the only reliable way to tell such items apart.
	 */
	public DialogItem(DialogItemType type) {
		super();
		this.type = type;
		switch (type) {
		case FAVORITE:
			titleSource = R.string.favorite;
			imageSource = R.drawable.ico_slideup_fav;
			break;
		case FAVORITED:
			titleSource = R.string.favorited;
			imageSource = R.drawable.ico_slideup_faved;
			break;
		case DOWNLOAD:
			titleSource = R.string.dowmload;
			imageSource = R.drawable.ico_slideup_download;
			break;
	    case DOWNLOAD_TOY:
			titleSource = R.string.dowmload_jojo;
			imageSource = R.drawable.ico_slideup_download;
			break;
	    case DOWNLOAD_PHONE:
			titleSource = R.string.download_phone;
			imageSource = R.drawable.ico_slideup_download;
			break;
	    case ADD_OMNIBUS:
			titleSource = R.string.add_omnibus;
			imageSource = R.drawable.ico_slideup_add2album;
			break;
	    case REMOVE_OMNIBUS:
	    case DELETE:
			titleSource = R.string.delete;
			imageSource = R.drawable.ico_slideup_delete;
			break;
	    case SHARE:
			titleSource = R.string.share;
			imageSource = R.drawable.ico_slideup_share;
			break;
	    case CHECK_DEVICE:
			titleSource = R.string.check_play_device;
			imageSource = R.drawable.ico_slideup_device;
			break;
		case BOUND_CHANNEL:
			titleSource = R.string.bound_channel;
			imageSource = R.drawable.ico_slideup_channel;
			break;
		case VIEW_ALBUM:
			titleSource = R.string.view_album;
			imageSource = R.drawable.ico_slideup_album;
			break;
		case CHILDLOCK:
			titleSource = R.string.locked;
			imageSource = R.drawable.ico_slideup_lock_1;
			break;
		case NOT_CHIDLOCK:
			titleSource = R.string.not_lock;
			imageSource = R.drawable.ico_slideup_lock_0;
			break;
		case TOYSETTING:
			titleSource = R.string.toy_setting;
			imageSource = R.drawable.ico_slideup_toysetting;
			break;
		case SEND_TO_TOY:
			titleSource = R.string.send_to_toy;
			imageSource = R.drawable.ico_slideup_push2device;
			break;
		case DELETE_ALL:
			titleSource = R.string.delete_all;
			imageSource = R.drawable.ico_slideup_delete;
			break;
		// No current constant reaches this case; a type added to the enum without its own case
		// would leave both resource ids at 0.
		default:
			break;
		}
	}

	public int getTitleSource() {
		return titleSource;
	}

	public void setTitleSource(int titleSource) {
		this.titleSource = titleSource;
	}

	public int getImageSource() {
		return imageSource;
	}

	public void setImageSource(int imageSource) {
		this.imageSource = imageSource;
	}

	public DialogItemType getType() {
		return type;
	}

	public void setType(DialogItemType type) {
		this.type = type;
	}

}
