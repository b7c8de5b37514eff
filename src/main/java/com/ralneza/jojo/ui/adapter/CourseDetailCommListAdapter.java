package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.jojo.resource.model.Course;
import com.brinovel.JoJoStory.R;

import java.util.List;

/**
 * Course rows of a catalog the user does not own: the owned list's rows (index, title, duration,
 * dots), with audition courses marked as playable instead of the learning state.
 */
public class CourseDetailCommListAdapter extends CourseDetailUserListAdapter {

	public CourseDetailCommListAdapter(Context context, List<Course> dataList) {
		super(context, null, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView index = (TextView) row.findViewById(R.id.tv_index);
		TextView tips = (TextView) row.findViewById(R.id.tv_tips);
		// 试听课时可以直接播放，其余课时购买后才能学习
		if (((Course) getItem(position)).isAudition()) {
			index.setBackgroundResource(R.drawable.bg_circle_blue);
			index.setTextColor(row.getResources().getColor(R.color.common_content_secondary_white_color));
			tips.setTextColor(row.getResources().getColor(R.color.common_content_blue));
			tips.setText("试听");
		} else {
			index.setBackgroundResource(R.drawable.bg_circle_grey);
			index.setTextColor(row.getResources().getColor(R.color.common_content_primary_color));
			tips.setTextColor(row.getResources().getColor(R.color.common_content_secondary_color));
			tips.setText("");
		}
		return row;
	}
}
