package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.resource.model.Course;
import com.brinovel.JoJoStory.R;

import java.util.List;

/**
 * Row adapter for the courses of a catalog the user does not own yet. Only audition courses
 * (isAudition) can be played, so only they are marked.
 */
public class CourseDetailCommListAdapter extends BaseAdapter {
	private List<Course> mDataList;
	private Context mcontext;

	public CourseDetailCommListAdapter(Context context, List<Course> dataList) {
		mcontext = context;
		mDataList = dataList;
	}

	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Course item = mDataList.get(position);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.course_detail_user_listview_item, null);
			holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
			holder.tv_durtion = (TextView) convertView.findViewById(R.id.tv_durtion);
			holder.view_dot_1 = convertView.findViewById(R.id.view_dot_1);
			holder.view_dot_2 = convertView.findViewById(R.id.view_dot_2);
			holder.view_dot_3 = convertView.findViewById(R.id.view_dot_3);
			holder.view_dot_4 = convertView.findViewById(R.id.view_dot_4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_index.setText((position + 1) + "");
		holder.tv_durtion.setText(Utils.formatTimeBySecond_(item.getDuration()));
		holder.tv_title.setText(item.getTitle());
		// Same dot rule as the owned list: the first row hides the upper dots, the last row the
		// lower ones. All are reset first for recycled rows.
		holder.view_dot_1.setVisibility(View.VISIBLE);
		holder.view_dot_2.setVisibility(View.VISIBLE);
		holder.view_dot_3.setVisibility(View.VISIBLE);
		holder.view_dot_4.setVisibility(View.VISIBLE);
		if (position == 0) {
			holder.view_dot_1.setVisibility(View.INVISIBLE);
			holder.view_dot_2.setVisibility(View.INVISIBLE);
		}
		if (position == mDataList.size() - 1) {
			holder.view_dot_3.setVisibility(View.INVISIBLE);
			holder.view_dot_4.setVisibility(View.INVISIBLE);
		}
		// 试听课时可以直接播放，其余课时购买后才能学习
		if (item.isAudition()) {
			holder.tv_index.setBackgroundResource(R.drawable.bg_circle_blue);
			holder.tv_index.setTextColor(mcontext.getResources().getColor(R.color.common_content_secondary_white_color));
			holder.tv_tips.setTextColor(mcontext.getResources().getColor(R.color.common_content_blue));
			holder.tv_tips.setText("试听");
		} else {
			holder.tv_index.setBackgroundResource(R.drawable.bg_circle_grey);
			holder.tv_index.setTextColor(mcontext.getResources().getColor(R.color.common_content_primary_color));
			holder.tv_tips.setTextColor(mcontext.getResources().getColor(R.color.common_content_secondary_color));
			holder.tv_tips.setText("");
		}
		return convertView;
	}

	public final class ViewHolder {
		private TextView tv_index;
		public TextView tv_title;
		public TextView tv_tips;
		private TextView tv_durtion;
		private View view_dot_1;
		private View view_dot_2;
		private View view_dot_3;
		private View view_dot_4;
	}

}
