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

/**
 * Shows Coll albums as rows with title, track count and cover image. A flag can also turn on a
 * marker for new items. getView builds or reuses a row and binds it from the Coll at that
 * position. It also adds extra bottom padding to the last row and shows the new-item marker only
 * when both the flag and the item allow it.
 */
public class V2MusicPackageListAdapter extends BaseAdapter {

	private Context mcontext;
	private List<Coll> mAlbumList;
	/**
	 * Off by default, so new-item markers stay hidden until setIsNeedNewTips(true) is called.
	 */
	private boolean isNeedNewTips =false;

	public V2MusicPackageListAdapter(Context context, List<Coll> musicList) {
		this.mcontext = context;
		this.mAlbumList = musicList;
	}

	/**
	 * Only affects rows bound after the call; the list needs notifyDataSetChanged to redraw rows
	 * already on screen.
	 */
	public void setIsNeedNewTips (boolean isNeedShow) {
		this.isNeedNewTips = isNeedShow;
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

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Coll coll = mAlbumList.get(position);

		// Reuse needs both a recycled view and a keyed tag under R.id.tag_second, while the holder
		// is read from the unkeyed tag.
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
			holder.view_tips =  convertView
					.findViewById(R.id.view_tips);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the final row gets the extra padding, converted from 55 dp to pixels; at density
		// 2.0 that is 110 px. The else branch resets recycled rows to zero.
		if(position >= mAlbumList.size() - 1){
			float scale = mcontext.getResources().getDisplayMetrics().density;
			int bottom = (int)(55 * scale);
			convertView.setPadding(0, 0, 0, bottom);
		}else {
			convertView.setPadding(0, 0, 0, 0);
		}

		holder.v2_tv_name_music.setText(coll.getTitle());
		if (coll.getDaily() != null) {
			// This count has no leading total prefix, unlike the fallback text below it.
			holder.v2_tv_count.setText(coll.getDaily().getLowerNumber() + "首");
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
		holder.v2_img_music.setErrorImageResId(R.drawable.default_coverimg);
		holder.v2_img_music.setDefaultImageResId(R.drawable.default_coverimg);

		// 几种情况下显示新的标签。1.开启新内容提示,并且是新内容。
		if (isNeedNewTips && coll.isNew()) {
			// Both branches set visibility, so a recycled row never keeps a marker from an earlier
			// item.
			holder.view_tips.setVisibility(View.VISIBLE);
		} else {
			holder.view_tips.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final class ViewHolder {
		public NetworkImageView v2_img_music;
		public TextView v2_tv_name_music;
		public TextView v2_tv_count;
		public View view_tips;
	}

}
