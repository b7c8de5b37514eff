package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.brinovel.JoJoStory.R;

import java.util.List;

/**
 * 兑换成功界面的课程列表：兑换码换到的课程。
 * The common catalog rows; every catalog here was just redeemed, so the price line reads as owned
 * and the new badge stays hidden. getItem returns the catalog.
 */
public class CourseCodeSuccessListAdapter extends CourseCatalogCommonListAdapter {

	public CourseCodeSuccessListAdapter(Context context, List<CommonCourseCatalog> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		// 兑换到的课程已归用户所有，不再显示价格
		TextView price = (TextView) row.findViewById(R.id.tv_price);
		price.setTextColor(row.getResources().getColor(R.color.common_content_primary_color));
		price.setText("已拥有");
		row.findViewById(R.id.img_new_tips).setVisibility(View.GONE);
		return row;
	}
}
