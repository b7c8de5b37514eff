package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.brinovel.JoJoStory.R;

import java.util.List;

/**
 * 兑换成功界面的课程列表：兑换码换到的课程。
 * Uses the common catalog row; every catalog here was just redeemed, so the price line reads as
 * owned and the new badge stays hidden. getItem returns the catalog.
 */
public class CourseCodeSuccessListAdapter extends BaseAdapter {
	private Context mcontext;
	private List<CommonCourseCatalog> mDataList;

	public CourseCodeSuccessListAdapter(Context context, List<CommonCourseCatalog> dataList) {
		mcontext = context;
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		CommonCourseCatalog item = mDataList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.course_catalog_common_listview_item, null);
			holder.img_type = (NetworkImageView) convertView.findViewById(R.id.img_type);
			holder.tv_persons = (TextView) convertView.findViewById(R.id.tv_persons);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_speaker = (TextView) convertView.findViewById(R.id.tv_speaker);
			holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_course_number = (TextView) convertView.findViewById(R.id.tv_course_number);
			holder.tv_ages = (TextView) convertView.findViewById(R.id.tv_ages);
			holder.img_new_tips = (ImageView) convertView.findViewById(R.id.img_new_tips);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.img_type.setDefaultImageResId(R.drawable.default_coverimg);
		holder.img_type.setErrorImageResId(R.drawable.default_coverimg);
		holder.img_type.setImageUrl(item.getBanner(), RequestImageManager.getImageLoader());
		holder.tv_title.setText(item.getTitle());
		holder.tv_speaker.setText("主讲：" + item.getSpeaker());
		holder.tv_description.setText(item.getDescription());
		holder.tv_course_number.setText("共" + item.getTotalCourseNum() + "课");
		holder.tv_persons.setText(item.getStudyPeopleNum() + "已学习");

		if (Utils.isEmpty(item.getAgeGroup())) {
			holder.tv_ages.setVisibility(View.GONE);
		} else {
			holder.tv_ages.setVisibility(View.VISIBLE);
			holder.tv_ages.setText(item.getAgeGroup());
		}

		// 兑换到的课程已归用户所有，不再显示价格
		holder.tv_price.setTextColor(mcontext.getResources().getColor(R.color.common_content_primary_color));
		holder.tv_price.setText("已拥有");
		holder.img_new_tips.setVisibility(View.GONE);
		return convertView;
	}

	public final class ViewHolder {
		public NetworkImageView img_type;
		public TextView tv_persons;
		public TextView tv_description;
		public TextView tv_title;
		public TextView tv_speaker;
		public TextView tv_price;
		public TextView tv_course_number;
		public TextView tv_ages;
		public ImageView img_new_tips;
	}
}
