/*
 * Shows the lessons of a playlist as ListView rows and marks the one whose isCurrentPlay flag is
 * set. getView reuses recycled rows through a ViewHolder tag, fills in the index and title, and
 * switches between the playing icon and the number depending on that flag. The delete button in
 * each row is hidden. The delete listener held by the adapter is only stored and returned through
 * its accessors.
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
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.Story;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class CoursePlayListAdapter extends BaseAdapter {
	private List<Course> mCourseList ;
	private Context mcontext;

	public CoursePlayListAdapter(Context context, List<Course> courseList){
		mcontext = context;
		mCourseList = courseList;
	}

	public int getCount()
	{
		return mCourseList.size();
	}

	public Object getItem(int position)
	{
		return mCourseList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int location = position;
		ViewHolder holder = null;

		if(convertView == null){
			holder = new ViewHolder();  
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.v2_list_item_story_playing, null);
			holder.v2_img_playlist = (NetworkImageView) convertView.findViewById(R.id.v2_img_playlist);
			holder.v2_img_play_ing = (ImageView) convertView.findViewById(R.id.v2_img_play_ing);
			holder.v2_tv_name_music = (TextView) convertView.findViewById(R.id.v2_tv_name_music);
			holder.v2_tv_duration_music = (TextView) convertView.findViewById(R.id.v2_tv_duration_music);
			holder.tv_index = (TextView)convertView.findViewById(R.id.tv_index);
			holder.btn_delete = (ImageView)convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);  
		}  else {
			holder = (ViewHolder) convertView.getTag();    
		}
		
        Course item = mCourseList.get(position);
        // Set before the branch, so a row that stops being current shows the correct number as
        // soon as the index becomes visible again.
        holder.tv_index.setText((location+1)+"");
        // The current row hides the number, shows the playing icon and draws the title bold in one
        // fixed ARGB colour. Other rows get the reverse, with a normal typeface and a second fixed
        // colour. Both branches set all four properties because rows are recycled.
        if(item.isCurrentPlay()){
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
        holder.v2_tv_name_music.setText(item.getTitle());
        // Hidden on every row, whatever the item.
        holder.btn_delete.setVisibility(View.GONE);
        return convertView;
	}
	
    private onDeleteStoryClickListener delectClickListener ;
	
	public onDeleteStoryClickListener getDelectClickListener() {
		return delectClickListener;
	}

	public void setDelectClickListener(
			onDeleteStoryClickListener delectClickListener) {
		this.delectClickListener = delectClickListener;
	}

	/**
	 * Callback that receives a story id and a Story; callers register it through
	 * setDelectClickListener.
	 */
	public interface onDeleteStoryClickListener {
		public void onDelete(int storyId,Story story);
	}

	public final class ViewHolder{  
		public TextView tv_index;
		public ImageView v2_img_play_ing;
        public NetworkImageView v2_img_playlist;
        public TextView v2_tv_name_music;
        public TextView v2_tv_duration_music;
        public ImageView btn_delete;
    }  
}
