/*
 * Shows a play queue whose items may be local Story objects or StoryItem records from a device,
 * mixed in one untyped list. getView builds or reuses a row, writes the 1-based index, then
 * branches on the item's runtime type. A playing item is highlighted with a play icon, bold
 * coloured text and a hidden index. A delete callback can be registered for Story rows.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.resource.model.Story;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class V2MusicPlayListAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * Raw list; items other than Story or StoryItem get only their index text set, and keep
	 * whatever else the recycled row showed.
	 */
	private List mMusicList;
	/**
	 * May be null; clicks are then ignored.
	 */
	private onDeleteStoryClickListener delectClickListener;

	public V2MusicPlayListAdapter(Context context, List musicList) {
		this.mcontext = context;
		this.mMusicList = musicList;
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
		ViewHolder holder = null;
		// Reuse is keyed only on a non-null recycled view, so both type branches must reset
		// visibility, colour and typeface themselves.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.v2_list_item_story_playing, null);

			holder.v2_img_playlist = (NetworkImageView) convertView
					.findViewById(R.id.v2_img_playlist);
			holder.v2_img_play_ing = (ImageView) convertView
					.findViewById(R.id.v2_img_play_ing);
			holder.v2_tv_name_music = (TextView) convertView
					.findViewById(R.id.v2_tv_name_music);
			holder.v2_tv_duration_music = (TextView) convertView
					.findViewById(R.id.v2_tv_duration_music);
			holder.tv_index = (TextView)convertView
					.findViewById(R.id.tv_index);
			holder.btn_delete = (ImageView) convertView
					.findViewById(R.id.btn_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object itemObj = mMusicList.get(position);
		// Position 0 shows "1"; the index is hidden while the item is playing.
		holder.tv_index.setText((position + 1)+"");
        // 本地Story
		if (itemObj instanceof Story) {
			final Story story = (Story)itemObj;
			// Playing rows swap the index for the play icon and use bold, differently coloured
			// text; the else branch restores the normal look for recycled rows.
			if (story.isPlaying()) {
				holder.v2_img_play_ing.setVisibility(View.VISIBLE);
				holder.tv_index.setVisibility(View.GONE);
				holder.v2_tv_name_music.setTextColor(0xff00d55f);
				holder.v2_tv_name_music.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else {
				holder.v2_img_play_ing.setVisibility(View.GONE);
				holder.tv_index.setVisibility(View.VISIBLE);
				holder.v2_tv_name_music.setTextColor(0xff34314c);
				holder.v2_tv_name_music.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
			holder.v2_tv_name_music.setText(story.getTitle());
			// The delete button is hidden, but its listener is still replaced on each bind so that
			// it captures this row's position and story.
			holder.btn_delete.setVisibility(View.GONE);
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(delectClickListener != null){
						delectClickListener.onDelete(position, story);
					}
				}
			});
		} else if (itemObj instanceof StoryItem) { // MCU的Story信息
			// StoryItem rows get no click listener here, so a recycled row keeps any listener set
			// when it last showed a Story.
			StoryItem story = (StoryItem)itemObj;
			if (story.isPlaying()) {
				holder.v2_img_play_ing.setVisibility(View.VISIBLE);
				holder.tv_index.setVisibility(View.GONE);
				holder.v2_tv_name_music.setTextColor(0xff00d55f);
				holder.v2_tv_name_music.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else {
				holder.v2_img_play_ing.setVisibility(View.GONE);
				holder.tv_index.setVisibility(View.VISIBLE);
				holder.v2_tv_name_music.setTextColor(0xff34314c);
				holder.v2_tv_name_music.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
			holder.v2_tv_name_music.setText(story.getStoryName());
			holder.btn_delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	public onDeleteStoryClickListener getDelectClickListener() {
		return delectClickListener;
	}

	public void setDelectClickListener(onDeleteStoryClickListener clickListener) {
		this.delectClickListener = clickListener;
	}

	public final class ViewHolder {
		public NetworkImageView v2_img_playlist;
		public ImageView v2_img_play_ing;
		public TextView v2_tv_name_music;
		public TextView v2_tv_duration_music;
		public TextView tv_index;
		public ImageView btn_delete;
	}

	/**
	 * Receives the row position and the Story bound at the time the row was last drawn.
	 */
	public interface onDeleteStoryClickListener {
		void onDelete(final int pos,Story story);
	}
}
