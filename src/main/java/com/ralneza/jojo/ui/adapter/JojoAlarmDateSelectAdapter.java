package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 闹钟重复日期选择：周一..周日 七个格子，点一下选中，再点取消。
 * Positions 0..6 are Monday..Sunday. The selection is kept per position as 1 (on) or 0 (off);
 * getSelectDates hands it out as "1"/"0", and WiFiJojoDevice.setAlarmClock reorders it to
 * Sunday first.
 */
public class JojoAlarmDateSelectAdapter extends BaseAdapter {

	private Context mcontext;
	private List<String> mDateList;
	private Map<Integer, Integer> mSelected = new HashMap<Integer, Integer>();

	public JojoAlarmDateSelectAdapter(Context context, List<String> dateList) {
		mcontext = context;
		mDateList = dateList;
	}

	/**
	 * Takes over the selection (position -> 1/0) and redraws. The map is copied, so later changes
	 * to the caller's map need another call.
	 */
	public void notifyDataSetChanged(Map<Integer, Integer> selected) {
		mSelected.clear();
		if (selected != null) {
			mSelected.putAll(selected);
		}
		notifyDataSetChanged();
	}

	/**
	 * One entry per position 0..6, "1" when selected, else "0". A position never set counts as
	 * not selected, so every key is present.
	 */
	public Map<Integer, String> getSelectDates() {
		Map<Integer, String> dates = new LinkedHashMap<Integer, String>();
		for (int i = 0; i < 7; i++) {
			dates.put(i, isSelected(i) ? "1" : "0");
		}
		return dates;
	}

	private boolean isSelected(int position) {
		Integer value = mSelected.get(position);
		return value != null && value.intValue() == 1;
	}

	@Override
	public int getCount() {
		return mDateList == null ? 0 : mDateList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int location = position;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.jojo_alarm_date_select_item, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_date.setText(mDateList.get(position));
		if (isSelected(position)) {
			holder.tv_date.setBackgroundResource(R.drawable.bg_circle_blue);
			holder.tv_date.setTextColor(mcontext.getResources().getColor(R.color.common_content_secondary_white_color));
		} else {
			holder.tv_date.setBackgroundResource(R.drawable.bg_circle_grey);
			holder.tv_date.setTextColor(mcontext.getResources().getColor(R.color.common_content_primary_color));
		}
		// The grid has no item listener of its own; each cell toggles itself.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelected.put(location, isSelected(location) ? 0 : 1);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_date;
	}

}
