/*
 * Backs a list of Story rows, recycling row views through a ViewHolder kept in each view's tag.
 * getView fills the title, play count, cover and playing marker, then decides which action button
 * a row shows. Multi-select mode and the list type in mType drive that choice. The share button
 * opens StoryMoreOperationDialog_2, and its picks go through handleClickListener. That method
 * either opens StoryMoreToyListDialog to choose a device or forwards the pick to the listener set
 * with setOperationClickListener.
 */
package com.ralneza.jojo.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class StoryFavListAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * Held by reference. After the caller changes it, the caller must call notifyDataSetChanged
	 * (or notifyEditStatusChanged), and notifyEditStatusChanged writes selection flags back into
	 * these same items.
	 */
	private List<StoryItem> mMusicList;
	/**
	 * Chooses the size formatter and which row controls appear. When it is null, getView leaves
	 * the selection, download and delete controls with whatever visibility the inflated or
	 * recycled row already had.
	 */
	private IDevice mDevice;
	/**
	 * True while the list is in edit mode. It is only changed through notifyEditStatusChanged, so
	 * leaving the mode also clears every selection.
	 */
	private boolean isEditStatus = false ;

	public StoryFavListAdapter(Context context, List<StoryItem> musicList,
							   IDevice device) {
		mcontext = context;
		mMusicList = musicList;
		mDevice = device;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated once and its child views are cached in a ViewHolder stored as the
		// view tag. Later calls for a recycled row reuse that holder instead of searching the view
		// tree again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.v2_list_item_story_fav, null);

			holder.imgview = (NetworkImageView) convertView
					.findViewById(R.id.imgview);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_storyage = (TextView) convertView
					.findViewById(R.id.tv_storyage);
			holder.btn_selete = (ImageView) convertView
					.findViewById(R.id.btn_selete);
			holder.btn_delete = (ImageButton) convertView
					.findViewById(R.id.btn_delete);
			holder.view_downloading = convertView
					.findViewById(R.id.view_downloading);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any other exception while binding is caught below. The row is then returned with only
		// the fields set before the failure.
		try {
			final StoryItem item = mMusicList.get(position);
			// extra bottom space under the last row outside edit mode
			if ( (position >= mMusicList.size() - 1 && !isEditStatus)) {
				// 55 dp converted to pixels, e.g. 55 × 2.0 density gives 110 px of bottom padding.
				// The else branch resets every other row to zero, because a recycled view keeps
				// the padding it had before.
				float density = mcontext.getResources().getDisplayMetrics().density;
				int paddingTop = (int) (55.0f * density);
				convertView
						.setPadding(0, 0, 0, paddingTop);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}

			if (item != null) {
				// An empty size or the value "-1" shows "0.00M" without going through a formatter.
				if (Utils.isEmpty(item.getFileSize())
						|| item.getFileSize().equals("-1")) {
					holder.tv_storyage.setText("0.00M");
				} else {
					int filesize;
					// A non-integer size such as "12.5" fails Integer.valueOf and is shown as size
					// 0 instead of aborting the row.
					try {
						filesize = Integer.valueOf(item.getFileSize());
					} catch (NumberFormatException e) {
						filesize = 0;
					}
					String storyage = "";
					// The same parsed number goes through Utils.kbToString for WiFi devices and
					// through Utils.bToString for every other device.
					if (mDevice instanceof WiFiJojoDevice) {
						storyage = Utils.kbToString(filesize);
					} else {
						storyage = Utils.bToString(filesize);
					}
					holder.tv_storyage.setText(storyage);
				}
				holder.tv_title.setText(item.getStoryName());
				holder.imgview.setErrorImageResId(R.drawable.default_coverimg);
				holder.imgview.setDefaultImageResId(R.drawable.default_coverimg);
				// Backslashes are stripped from the icon URL, so an escaped form like "\/" becomes
				// "/" before Volley loads it.
				if (item.getIconUrl() != null) {
					ImageLoader imageLoader = RequestImageManager
							.getImageLoader();
					holder.imgview.setImageUrl(item.getIconUrl().replace("\\", ""),
							imageLoader);
				}else {
					// Passing a null URL makes NetworkImageView drop any request left over from
					// the recycled row before the default cover is set.
					holder.imgview.setImageUrl(null, RequestImageManager.getImageLoader());
					holder.imgview.setImageResource(R.drawable.default_coverimg);
				}

				if (mDevice != null) {
					if (mDevice instanceof WiFiJojoDevice) {// WIFI
						holder.btn_delete.setVisibility(View.GONE);
						// In edit mode a WiFi row shows only the check image, pressed or normal
						// according to the item's selected flag.
						if (isEditStatus) {
							holder.btn_selete.setVisibility(View.VISIBLE);
							holder.view_downloading.setVisibility(View.GONE);
							if (item.isSelected()) {
								holder.btn_selete
										.setImageResource(R.drawable.btn_check_pressed);
							} else {
								holder.btn_selete
										.setImageResource(R.drawable.btn_check_normal);
							}
						} else {
							// Outside edit mode, binding also clears the item's selected flag, so
							// a row drawn in normal mode carries no selection.
							item.setSelected(false);
							// The downloading marker stays visible unless getAlreadydown() returns
							// exactly "1". Null or any other value counts as not downloaded.
							if ("1".equals(item.getAlreadydown())) {
								holder.view_downloading.setVisibility(View.GONE);
							} else {
								holder.view_downloading.setVisibility(View.VISIBLE);
							}
							holder.btn_selete.setVisibility(View.GONE);
						}
					} else {
						// Devices that are not WiFiJojoDevice never show the check or the marker;
						// they only offer the delete button.
						holder.view_downloading.setVisibility(View.GONE);
						holder.btn_selete.setVisibility(View.GONE);
						holder.btn_delete.setVisibility(View.VISIBLE);
					}
				}

				// Attached for every non-null item, whatever the device kind. It reports the
				// position captured at bind time and reads operationClickListener only at click
				// time, so a listener set later still receives clicks.
				holder.btn_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (operationClickListener != null) {
							operationClickListener.onOperationClick(position,
									item);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Leaving edit mode clears the selected flag on every item before the redraw, so a new edit
	 * session starts with nothing checked.
	 */
	public void notifyEditStatusChanged(boolean isEditstatus) {
		this.isEditStatus = isEditstatus;
		if(!isEditstatus) {
			for(StoryItem item : mMusicList) {
				item.setSelected(false);
			}
		}
		this.notifyDataSetChanged();
	}
	
	public final class ViewHolder {
		public NetworkImageView imgview;
		public TextView tv_title, tv_storyage;
		public ImageView btn_selete;
		public ImageButton btn_delete;
		public View view_downloading;
	}

	public onDeleteButtonClickListener getOperationClickListener() {
		return operationClickListener;
	}

	public void setDeleteClickListener(
			onDeleteButtonClickListener operationClickListener) {
		this.operationClickListener = operationClickListener;
	}

	/**
	 * Null until setDeleteClickListener is called; delete clicks before then do nothing.
	 */
	private onDeleteButtonClickListener operationClickListener;

	public interface onDeleteButtonClickListener {
		public void onOperationClick(int position, StoryItem item);
	}
}
