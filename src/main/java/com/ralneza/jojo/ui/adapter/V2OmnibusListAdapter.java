/*
 * Shows the user's folders as rows with the folder name, the story count and a cover icon loaded
 * over the network. getView builds or reuses a row through a holder and binds it from the
 * UserFolder at that position. An empty icon falls back to the default cover.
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
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class V2OmnibusListAdapter extends BaseAdapter {

	private Context mcontext;
	private List<UserOmnibus.UserFolder> mOmnibus;

	private boolean isEditStatus = false;

	public V2OmnibusListAdapter(Context context, List<UserOmnibus.UserFolder> omnibus) {
		this.mcontext = context;
		this.mOmnibus = omnibus;
	}

	@Override
	public int getCount() {

		return mOmnibus.size();
	}

	@Override
	public Object getItem(int position) {

		return mOmnibus.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are reused whenever a recycled view exists, so the image branch below must reset
		// the cover in both cases.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.v2_list_item_story_personal_album, null);

			holder.v2_img_personal_album = (NetworkImageView) convertView
					.findViewById(R.id.v2_img_personal_album);
			holder.v2_tv_count_story = (TextView) convertView
					.findViewById(R.id.v2_tv_count_story);
			holder.v2_tv_name_music = (TextView) convertView.findViewById(R.id.v2_tv_name_music);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserOmnibus.UserFolder omnibus_item = mOmnibus.get(position);

		holder.v2_tv_name_music.setText(omnibus_item.getFolderName());
		// The count comes straight from getStoryNum with a suffix appended.
		holder.v2_tv_count_story.setText(omnibus_item.getStoryNum() + "首");

		// Set before the URL so that a failed or pending load shows the default cover.
		holder.v2_img_personal_album.setErrorImageResId(R.drawable.default_coverimg);
		holder.v2_img_personal_album.setDefaultImageResId(R.drawable.default_coverimg);

		if (!Utils.isEmpty(omnibus_item.getIco())) {
			ImageLoader imageLoader = RequestImageManager.getImageLoader();
			holder.v2_img_personal_album.setImageUrl(omnibus_item.getIco().replace("\\", ""), imageLoader);
		} else {
			// Clearing the URL cancels any load bound when this row showed another folder, so that
			// load cannot replace the default cover set next.
			holder.v2_img_personal_album.setImageUrl(null, RequestImageManager.getImageLoader());
			holder.v2_img_personal_album.setImageResource(R.drawable.default_coverimg);
		}

		return convertView;
	}

	public final class ViewHolder {
		public NetworkImageView v2_img_personal_album;
		public TextView v2_tv_name_music;
		public TextView v2_tv_count_story;
	}

}
