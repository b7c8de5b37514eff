/*
 * Backs a list of Story rows, recycling row views through a ViewHolder kept in each view's tag.
 * getView fills the title, play count, cover and playing marker, then decides which action button
 * a row shows. Multi-select mode and the list type in mType drive that choice. The share button
 * opens StoryMoreOperationDialog_2, and its picks go through handleClickListener. That method
 * either opens StoryMoreToyListDialog to choose a device or forwards the pick to the listener set
 * with setOperationClickListener.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.ralneza.jojo.ui.dialog.StoryMoreToyListDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class StoryListAdapter extends BaseAdapter {

	private Context mcontext;
	private List<Story> mMusicList;
	/**
	 * List-type key matched by the switch in getView to choose between the add-to-omnibus check,
	 * no button, or the share button.
	 */
	private String mType;

	/**
	 * Passed unchanged to each StoryMoreOperationDialog_2 opened from the share button.
	 */
	private StoryMoreOperationDialog_2.DialogType dialog_Type;
	/**
	 * Passed to every StoryMoreToyListDialog that handleClickListener opens.
	 */
	String title;
	/**
	 * While true, every eligible row shows the add-to-omnibus check whatever mType is, and the
	 * last row gets no extra padding. It is changed through notifyisMoreSelect.
	 */
	boolean isMoreSelect=false;
	public StoryListAdapter(Context context, List<Story> musicList,String title,
			String type, StoryMoreOperationDialog_2.DialogType dialog_Type) {
		mcontext = context;
		mMusicList = musicList;
		mType = type;
		this.dialog_Type = dialog_Type;
		this.title = title;
	}

	@Override
	public int getCount() {
		return mMusicList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMusicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Read before the view is inflated or recycled. A position outside the list throws here,
		// before any row is built.
		final Story story_item = mMusicList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.v2_list_item_story_comm, null);

			holder.imgview = (NetworkImageView) convertView
					.findViewById(R.id.imgview);

			holder.imgview_playing = (ImageView) convertView
					.findViewById(R.id.imgview_playing);

			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_listened = (TextView) convertView
					.findViewById(R.id.tv_listened);
			
			holder.view_last_sp = convertView.findViewById(R.id.view_last_sp);
			holder.btn_share = (ImageButton) convertView
					.findViewById(R.id.btn_share);

			holder.btn_add_omnibus = (ImageView) convertView
					.findViewById(R.id.btn_add_omnibus);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// extra bottom space under the last row outside multi-select mode
		if ( !isMoreSelect && (position >= mMusicList.size() - 1)) {
			float density = mcontext.getResources().getDisplayMetrics().density;
			int paddingTop = (int) (55.0f * density);
			convertView.setPadding(0, 0, 0, paddingTop);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}

		// Action buttons are offered only for items with a single audio file whose URL is
		// non-empty. That URL must also contain the fixed static host prefix, or the item's class
		// name must match the one named here. Any other item hides both buttons.
		if (story_item != null
				&& story_item.getAudioFileSingle() != null
				&& !Utils.isEmpty(story_item.getAudioFileSingle().getUrl())
				&& (story_item.getAudioFileSingle().getUrl()
						.contains("http://static.storyapp.example")
						|| story_item.get_className().equals("ximalaya_story"))) {
			// Multi-select takes priority over mType and shows only the check.
			if (isMoreSelect) {
				holder.btn_add_omnibus.setVisibility(View.VISIBLE);
				holder.btn_share.setVisibility(View.GONE);
			} else {

				// Omnibus list types show the check, alarm and channel types show no button, and
				// every other type shows share.
				switch (mType) {
				case "search_omnibus":
				case "favorite_omnibus":
				case "downloaded_omnibus":
				case "omnibus_omibus":
				case "omnibus":
					holder.btn_add_omnibus.setVisibility(View.VISIBLE);
					holder.btn_share.setVisibility(View.GONE);
					break;
				case "alarm":
				case "search_alarm":
				case "favorite_alarm":
				case "downloaded_alarm":
				case "omnibus_alarm":
				case "channel":
				case "omnibus_channel":
				case "search_channel":
					holder.btn_add_omnibus.setVisibility(View.GONE);
					holder.btn_share.setVisibility(View.GONE);
					break;
				default:
					holder.btn_add_omnibus.setVisibility(View.GONE);
					holder.btn_share.setVisibility(View.VISIBLE);

					// A new listener is attached on each bind, so it always captures the current
					// position and story. It first tells onOperationClick, then opens the
					// more-operations dialog.
					holder.btn_share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (operationClickListener != null) {
								operationClickListener.onOperationClick(
										position, story_item);
							}
							StoryMoreOperationDialog_2<Story> dialog = new StoryMoreOperationDialog_2<Story>(
									mcontext, story_item, dialog_Type);
							dialog.setListener(new StoryMoreOperationDialog_2.onItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int index, long id) {
									MobclickAgent.onEvent(mcontext,
											"SingleList_More");
									// Each entry of the dialog's list is expected to be a
									// DialogItem; the chosen one is routed through
									// handleClickListener with the row's position and story.
									DialogItem dialogitem = (DialogItem) parent
											.getItemAtPosition(index);
									handleClickListener(position, dialogitem,
											story_item);
								}

							});
							dialog.show();
						}

					});
					break;
				}
			}

		} else {
			holder.btn_add_omnibus.setVisibility(View.GONE);
			holder.btn_share.setVisibility(View.GONE);
		}

		// Play counts up to 500 are shown exactly. Larger counts are rounded down: 750 gives
		// "700+", 2345 gives "2000+", 123456 gives "12万+" (counted in units of 10000), and
		// anything from 100000000 up is capped at "9999万+". A missing daily record counts as 0.
		if (story_item != null) {
			String str_playCount = "";
			long playCount = 0;
			if( story_item.getDaily()!=null ){
				playCount = story_item.getDaily().getPlayerNumber();
			}
			if (playCount <= 500) {
				str_playCount = "" + playCount;
			} else if (playCount >= 100000000) {//1亿以上
				str_playCount = "9999万+";
			} else if (playCount / 10000 > 0) {//1万以上
				str_playCount = "" + playCount / 10000 + "万+";
			} else if (playCount / 1000 > 0) {
				str_playCount = "" + playCount / 1000 * 1000 + "+";
			} else {
				str_playCount = "" + playCount / 100 * 100 + "+";
			}
			holder.tv_listened.setText(str_playCount);

			// The check image is updated even while the button is hidden, so it is already correct
			// when multi-select turns on.
			if (story_item.isAddedToOmnibus()) {
				holder.btn_add_omnibus.setImageResource(R.drawable.btn_check_pressed);
			} else {
				holder.btn_add_omnibus.setImageResource(R.drawable.btn_check_normal);
			}
			
			// The playing item gets a bold title and the playing marker. Every other row is reset
			// to normal because recycled views keep their old style.
			if (story_item.isPlaying()) {
				holder.tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				holder.imgview_playing.setVisibility(View.VISIBLE);
			} else {
				holder.tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				holder.imgview_playing.setVisibility(View.GONE);
			}
			
			holder.imgview.setErrorImageResId(R.drawable.default_coverimg);
			holder.imgview.setDefaultImageResId(R.drawable.default_coverimg);
			if (story_item.getIcon_img() != null) {
				ImageLoader imageLoader = RequestImageManager
						.getImageLoader();
				// Backslashes are stripped, turning an escaped "\/" into "/" before Volley loads
				// the cover.
				holder.imgview.setImageUrl(story_item.getIcon_img().replace("\\", ""),
						imageLoader);
			}else {
				// A null URL makes NetworkImageView drop any request left over from the recycled
				// row, then the default cover is set directly.
				holder.imgview.setImageUrl(null, RequestImageManager.getImageLoader());
				holder.imgview.setImageResource(R.drawable.default_coverimg);
			}

			holder.tv_title.setText(story_item.getTitle());
			
		}

		return convertView;
	}
	
	/**
	 * Only switches the mode and redraws. Unlike leaving edit mode in StoryFavListAdapter, it does
	 * not reset the items' isAddedToOmnibus flags.
	 */
	public void notifyisMoreSelect(boolean isMoreSelect) {
		this.isMoreSelect = isMoreSelect;
		this.notifyDataSetChanged();
	}

	public final class ViewHolder {
		public ImageButton btn_share;
		public ImageView btn_add_omnibus;
		public NetworkImageView imgview;
		public ImageView imgview_playing;
		public TextView tv_title, tv_listened;
		public View view_last_sp;
	}

	public onOperationButtonClickListener getOperationClickListener() {
		return operationClickListener;
	}

	public void setOperationClickListener(
			onOperationButtonClickListener operationClickListener) {
		this.operationClickListener = operationClickListener;
	}

	/**
	 * Optional. Every call site checks it for null, so clicks before it is set only open dialogs.
	 */
	private onOperationButtonClickListener operationClickListener;

	public interface onOperationButtonClickListener {
		public void onOperationClick(int position, Story item);

		public void onDialogItemClick(int index, DialogItem item);

		public void onDialogDeviceClick(int index, DialogItem item,
				IDevice device);
	}

	/**
	 * A null item is ignored. The three download or device types open the device picker with these
	 * flags: DOWNLOAD uses isneedphone true and isDownLoad true, DOWNLOAD_TOY uses false and
	 * false, and CHECK_DEVICE and BOUND_CHANNEL use true and false. Every other type goes straight
	 * to onDialogItemClick.
	 */
	public void handleClickListener(final int index, final DialogItem item,
			final Story storyItem) {

		if (item != null) {
			DialogItem.DialogItemType type = item.getType();
			switch (type) {
			case DOWNLOAD:
				MobclickAgent.onEvent(mcontext, "SingleList_DLDevice");
				showToyListDialog(index, item, storyItem, title, true, true );
				break;
			case DOWNLOAD_TOY:
				showToyListDialog(index, item, storyItem, title, false, false);
				break;
			case CHECK_DEVICE:
				MobclickAgent.onEvent(mcontext, "SingleList_SLDevice");
				showToyListDialog(index, item, storyItem, title, true, false);
				break;
			case BOUND_CHANNEL://跳转至toy选择界面
				showToyListDialog(index, item, storyItem, title, true, false);
				break;
			default:
				handleDialogItemClick(index, item);
				break;
			}
		}
	}

	private void handleDialogItemClick(int index, DialogItem item) {
		if (operationClickListener != null) {
			operationClickListener.onDialogItemClick(index, item);
		}
	}

	/**
	 * The device chosen in the picker is reported together with the original row index and dialog
	 * item. The listener can therefore tell which story and which action the device was picked
	 * for.
	 */
	private void showToyListDialog(final int index, final DialogItem item,
			Story storyitem, String title, boolean isneedphone, boolean isDownLoad) {

		StoryMoreToyListDialog dialog_device = new StoryMoreToyListDialog(
				mcontext, storyitem, title, isneedphone, isDownLoad);
		dialog_device
				.setListener(new StoryMoreToyListDialog.onItemClickListener() {

					@Override
					public void onItemClick(IDevice device) {
						if (operationClickListener != null) {
							operationClickListener.onDialogDeviceClick(index,
									item, device);
						}
					}
				});

		dialog_device.show();
	}
	
}
