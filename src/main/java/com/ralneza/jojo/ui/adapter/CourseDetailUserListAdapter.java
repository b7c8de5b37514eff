/*
 * Feeds the lessons of one course catalog to a ListView, drawing each Course as a numbered row
 * with a title, a formatted duration and a status tag. The catalog passed to the constructor is
 * read only to decide whether the current-lesson highlight applies, and that happens only when the
 * catalog has at least one device. Rows are recycled through a ViewHolder kept in the view's tag.
 * For that reason getView sets every changing property on each call instead of relying on inflated
 * defaults.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.CourseCatalogDetail;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class CourseDetailUserListAdapter extends BaseAdapter {
	private List<Course> mDataList ;
	private Context mcontext;
	/**
	 * May be null, in which case getView never shows the current-lesson state.
	 */
	private CourseCatalogDetail mCourseCatalog;
	public CourseDetailUserListAdapter(Context context, CourseCatalogDetail courseCatalog, List<Course> dataList){
		mcontext = context;
		mDataList = dataList;
		mCourseCatalog = courseCatalog;
	}

	public int getCount()
	{
		return mDataList.size();
	}

	public Object getItem(int position)
	{
		return mDataList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int location = position;
		ViewHolder holder = null;
		Course item = mDataList.get(position);

		if(convertView == null){
			holder = new ViewHolder();  
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.course_detail_user_listview_item, null);
            holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
		    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		    holder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
		    holder.tv_durtion = (TextView) convertView.findViewById(R.id.tv_durtion);
		    holder.view_dot_1 =  convertView.findViewById(R.id.view_dot_1);
		    holder.view_dot_2 =  convertView.findViewById(R.id.view_dot_2);
		    holder.view_dot_3 =  convertView.findViewById(R.id.view_dot_3);
		    holder.view_dot_4 =  convertView.findViewById(R.id.view_dot_4);
			convertView.setTag(holder);  
		}  else {
			holder = (ViewHolder) convertView.getTag();    
		}
		// The index is one-based: position 0 shows 1, position 4 shows 5.
		holder.tv_index.setText((location +1) + "");
		holder.tv_durtion.setText(Utils.formatTimeBySecond_(item.getDuration()));
	    holder.tv_title.setText(item.getTitle());
	    // All four dots are made visible first, since a recycled view may still carry the hidden
	    // state of an earlier first or last row.
	    holder.view_dot_1.setVisibility(View.VISIBLE);
	    holder.view_dot_2.setVisibility(View.VISIBLE);
	    holder.view_dot_3.setVisibility(View.VISIBLE);
	    holder.view_dot_4.setVisibility(View.VISIBLE);
	    // Dots 1 and 2 are hidden on the first row and dots 3 and 4 on the last. With a single
	    // item, position 0 is both first and last, so both checks fire and all four are hidden.
	    if(location == 0){
	    	holder.view_dot_1.setVisibility(View.INVISIBLE);
	    	holder.view_dot_2.setVisibility(View.INVISIBLE);
	    }
	    if(location == mDataList.size()-1){
	    	holder.view_dot_3.setVisibility(View.INVISIBLE);
	    	holder.view_dot_4.setVisibility(View.INVISIBLE);
	    }
	    // Current-play takes priority over finished only when the catalog exists and has devices.
	    // A current lesson in a catalog without devices falls through to the finished or
	    // unfinished styling. Every branch sets the tips text, the tips colour, the index colour
	    // and the index background, so no styling from a recycled row survives.
	    if(item.isCurrentPlay() && ((mCourseCatalog != null) && (mCourseCatalog.getDeviceList() != null)&& mCourseCatalog.getDeviceList().size() > 0)){
	    	holder.tv_tips.setTextColor(mcontext.getResources().getColor(R.color.common_content_blue));
	    	holder.tv_tips.setText("幼教机当前课时");
	    	holder.tv_index.setTextColor(mcontext.getResources().getColor(R.color.common_content_secondary_white_color));
	    	holder.tv_index.setBackgroundResource(R.drawable.bg_circle_blue);
	    }else if(item.isFinished()){
	    	holder.tv_index.setTextColor(mcontext.getResources().getColor(R.color.common_content_secondary_white_color));
	    	holder.tv_tips.setTextColor(mcontext.getResources().getColor(R.color.green));
	    	holder.tv_tips.setText("已学习");
	    	holder.tv_index.setBackgroundResource(R.drawable.bg_circle_green);
	    } else {
	    	holder.tv_index.setBackgroundResource(R.drawable.bg_circle_grey);
	    	holder.tv_index.setTextColor(mcontext.getResources().getColor(R.color.common_content_primary_color));
	    	holder.tv_tips.setTextColor(mcontext.getResources().getColor(R.color.common_content_secondary_color));
		    holder.tv_tips.setText("未学完");
	    }
		return convertView;
	}
	
	public final class ViewHolder{  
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
