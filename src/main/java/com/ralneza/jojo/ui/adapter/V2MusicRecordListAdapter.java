/*
 * Lists recorded audio items, with header rows mixed in among recording rows. A RecordItem with no
 * time is drawn as a header showing its save name. Any other item becomes a full row with a clock
 * time taken from its save name, a duration, a size in MB, a playing state and a share button.
 * getView inflates a fresh view on every call instead of reusing convertView. The share button
 * forwards the item to the listener set through setOperationClickListener.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.device.model.smartdevice.RecordItem;
import com.brinovel.JoJoStory.R;

import java.text.DecimalFormat;
import java.util.List;

public class V2MusicRecordListAdapter extends BaseAdapter {

	private Context mcontext;
	private List<RecordItem> mRecordList;
	private onOperationButtonClickListener operationClickListener;

	public V2MusicRecordListAdapter(Context context,
			List<RecordItem> musicList) {
		this.mcontext = context;
		this.mRecordList = musicList;
	}

	@Override
	public int getCount() {

		return mRecordList.size();
	}

	@Override
	public Object getItem(int position) {

		return mRecordList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Shared by the whole adapter and overwritten on every getView call, so it holds only the last
	 * row bound.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecordItem item = mRecordList.get(position);
		// A null time marks a header row; its view is given no holder tag.
		if (item.getTime()== null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.list_record_header_item, null);
			holder.tv_selection_name = (TextView) convertView
					.findViewById(R.id.tv_selection_name);
			holder.tv_selection_name.setText(item.getSavename());
		} else {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.v2_list_item_record_comm, null);

			holder.v2_img_music = (NetworkImageView) convertView
					.findViewById(R.id.v2_img_music);
			holder.v2_img_play_ing = (ImageView) convertView
					.findViewById(R.id.v2_img_play_ing);
			holder.v2_tv_name_music = (TextView) convertView
					.findViewById(R.id.v2_tv_name_music);
			holder.v2_tv_duration_music = (TextView) convertView
					.findViewById(R.id.v2_tv_duration_music);
			holder.view_last_sp = (View) convertView
					.findViewById(R.id.view_last_sp);
			holder.v2_tv_count_listened = (TextView) convertView
					.findViewById(R.id.v2_tv_count_listened);
			holder.v2_btn_share = (ImageButton) convertView
					.findViewById(R.id.v2_btn_share);
			holder.v2_img_tips_listened = (ImageView) convertView
					.findViewById(R.id.v2_img_tips_listened);

			// The holder is tagged on recording rows only; every recording row is bound right
			// after it is built.
			convertView.setTag(holder);

			holder.v2_btn_share.setVisibility(View.VISIBLE);
			holder.v2_img_tips_listened.setVisibility(View.GONE);
			holder.v2_tv_name_music.setText(formatName((mRecordList.get(position).getSavename())));
			// Size is time multiplied by 18, then divided by 1024; a time of "120" gives 2160 /
			// 1024 = 2.109..., shown as "2.11MB". A non-numeric time throws NumberFormatException.
			double size = Double.valueOf(mRecordList.get(position).getTime()) * 18 / 1024;
			DecimalFormat decimalFormat= new DecimalFormat("0.00");
            String size_m= decimalFormat.format(size);
			holder.v2_tv_duration_music.setText(formatDurTime(mRecordList.get(position).getTime()));
			holder.v2_tv_count_listened.setText(size_m + "MB");

			if(item.isPlaying()){
				holder.v2_tv_name_music.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				holder.v2_img_play_ing.setVisibility(View.VISIBLE);
			} else {
				holder.v2_tv_name_music.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				holder.v2_img_play_ing.setVisibility(View.GONE);
			}

			// The separator shows only under the final item of the list.
			if (position == mRecordList.size() - 1) {
				holder.view_last_sp.setVisibility(View.VISIBLE);
			} else {
				holder.view_last_sp.setVisibility(View.GONE);
			}
			// The listener captures this row's item, so a click reports the record shown in that
			// row.
			holder.v2_btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(operationClickListener != null){
						operationClickListener.onOperationClick(item);
					}
				}
			});
			holder.v2_img_music.setImageUrl("", RequestImageManager.getImageLoader());
			holder.v2_img_music.setErrorImageResId(R.drawable.default_coverimg);
			holder.v2_img_music.setDefaultImageResId(R.drawable.default_coverimg);
		}
		return convertView;
	}


	/**
	 * Needs a name at least 36 characters long, with digits in characters 22 to 35 laid out as
	 * year, month, day, hour, minute, second; a shorter name throws
	 * StringIndexOutOfBoundsException.
	 */
	private String formatName(String name) {
		String formatSave = name;
		// Keeps the 14 characters from index 22 up to, but not including, index 36.
		formatSave = formatSave.substring(22, 36);
		String temp_year = formatSave.substring(0, 4);
		String temp_month = formatSave.substring(4, 6);
		String temp_day = formatSave.substring(6, 8);
		String temp_hour = formatSave.substring(8, 10);
		int temp_hour_int = Integer.valueOf(temp_hour);
		// The hour moves forward 8 and wraps at 24 without zero padding, so "17" becomes 1 and the
		// result reads like "1:05:09".
		temp_hour_int = (temp_hour_int + 8) % 24;
		String temp_min = formatSave.substring(10, 12);
		String temp_sec = formatSave.substring(12, 14);
		return temp_hour_int + ":" + temp_min + ":" + temp_sec;
	}

	/**
	 * The seconds value may have a fraction, which is cut off; "3725.6" gives 3725 s, which is 1
	 * h, 2 min, 5 s, shown as "01:02:05".
	 */
	private String formatDurTime(String time) {
		double temp_doub = Double.valueOf(time);
		int temp_int = (int) temp_doub;
		int hour = temp_int / 3600;
		int mint = temp_int % 3600 / 60;
		int second = temp_int % 3600 % 60;
		DecimalFormat df1 = new DecimalFormat("00");
		return df1.format(hour) + ":" + df1.format(mint) + ":"
				+ df1.format(second);
	}

	public onOperationButtonClickListener getOperationClickListener() {
		return operationClickListener;
	}

	public void setOperationClickListener(
			onOperationButtonClickListener clickListener) {
		this.operationClickListener = clickListener;
	}

	public interface onOperationButtonClickListener {
		public void onOperationClick (RecordItem item);
	}

	public final class ViewHolder {
		public TextView tv_selection_name;
		public NetworkImageView v2_img_music;
		public TextView v2_tv_name_music;
		private ImageView v2_img_play_ing;
		private View view_last_sp;
		public TextView v2_tv_duration_music;
		private TextView v2_tv_count_listened;
		private ImageButton v2_btn_share;
		private ImageView v2_img_tips_listened;
	}

}
