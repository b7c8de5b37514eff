/*
 * Shows a list of Coll albums as rows carrying a numbered title, a track count and a cover image
 * fetched over the network. The list view calls getCount, then getView for each visible row.
 * getView builds or reuses a row, then binds it from the Coll at that position. The list passed to
 * the constructor is the one shared source for all four adapter methods.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.resource.model.Coll;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class V2ChannelEditFavListAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * Held by reference, so edits the caller makes to this list appear after notifyDataSetChanged;
	 * an index past its end throws in getItem and getView.
	 */
	private List<Coll> mAlbumList;

	public V2ChannelEditFavListAdapter(Context context, List<Coll> musicList) {
		this.mcontext = context;
		this.mAlbumList = musicList;
	}

	@Override
	public int getCount() {

		return mAlbumList.size();
	}

	@Override
	public Object getItem(int position) {

		return mAlbumList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Coll coll = mAlbumList.get(position);

		// A row is reused only when a recycled view exists and also carries a tag under the key
		// R.id.tag_second; the holder itself is stored and read under the unkeyed tag.
		if (convertView == null || convertView.getTag(R.id.tag_second) == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.v2_list_item_package_comm, null);

			holder.v2_img_music = (NetworkImageView) convertView
					.findViewById(R.id.v2_img_music);
			holder.v2_tv_name_music = (TextView) convertView
					.findViewById(R.id.v2_tv_name_music);
			holder.v2_tv_count = (TextView) convertView
					.findViewById(R.id.v2_tv_count);
			holder.view_arrow = (View) convertView
					.findViewById(R.id.view_arrow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shared row layout has an arrow, which is always hidden in this list.
		holder.view_arrow.setVisibility(View.GONE);
		// Titles are numbered from 1, so position 0 with title "Bedtime" shows "1.Bedtime".
		holder.v2_tv_name_music.setText((position + 1) + "." + coll.getTitle());
		if (coll.getDaily() != null) {
			// The collection count is preferred; only when it is 0 does the story count show, and
			// a null daily record shows a count of 0.
			if (coll.getDaily().getLowerCollNumber() != 0) {
				holder.v2_tv_count.setText("共" + coll.getDaily().getLowerCollNumber() + "首");
			} else {
				holder.v2_tv_count.setText("共" + coll.getDaily().getLowerStoryNumber() + "首");
			}
		} else {
			holder.v2_tv_count.setText("共0首");
		}
		ImageLoader imageLoader = null;

		if (coll.getIcon_img() != null) {
			imageLoader = RequestImageManager.getImageLoader();
			holder.v2_img_music.setImageUrl(coll.getIcon_img().replace("\\", ""), imageLoader);
		} else {
			holder.v2_img_music.setImageResource(R.drawable.default_coverimg);
		}
		// Both fallbacks are set on every bind, so a failed or still-pending load shows the
		// default cover.
		holder.v2_img_music.setErrorImageResId(R.drawable.default_coverimg);
		holder.v2_img_music.setDefaultImageResId(R.drawable.default_coverimg);
		return convertView;
	}

	public final class ViewHolder {
		public NetworkImageView v2_img_music;
		public TextView v2_tv_name_music;
		public TextView v2_tv_count;
		public View view_arrow;
	}

}
