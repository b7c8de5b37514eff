/*
 * Fills a list of stories, and each row shows a cover image, the title and a short play count.
 * Rows are recycled through convertView with a ViewHolder kept in the view's tag, so each bind of
 * a non-null story sets the count, the cover and the title again.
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
import com.ralneza.jojo.resource.model.Story;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class ChannelStoryListAdapter extends BaseAdapter{
	
	private Context mcontext;
	private List<Story> mMusicList;



    public ChannelStoryListAdapter(Context context, List<Story> musicList){
    	mcontext = context;
    	mMusicList = musicList;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Story story_item = mMusicList.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.v2_list_item_story_channel, null);
			holder.imgview = (NetworkImageView) convertView.findViewById(R.id.imgview);	
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_listened = (TextView) convertView.findViewById(R.id.tv_listened);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		if(story_item != null){
			String str_playCount = "";
			long playCount = 0;
			// A story without daily statistics counts as 0 plays.
			if(story_item.getDaily()!=null){
				playCount = story_item.getDaily().getPlayerNumber();
			}
			// Counts up to 500 are shown as they are, and larger counts are rounded down.
			// 100000000 or more becomes "9999万+", and 10000 or more shows whole units of 10000
			// (123456 gives "12万+"). 1000 or more rounds to thousands (2345 gives "2000+"), and
			// 501 to 999 round to hundreds (760 gives "700+").
			if(playCount<=500){
				str_playCount = String.valueOf(playCount);
			}else
			if (playCount>=100000000) {
				str_playCount = "9999万+";
			}
			else if (playCount/10000>0) {
				str_playCount = String.valueOf(playCount/10000)+"万+";
			}else if (playCount/1000>0) {
				str_playCount = String.valueOf(playCount/1000*1000)+"+";
			}else if (playCount/100>0) {
				str_playCount = String.valueOf(playCount/100*100)+"+";
			}

			holder.tv_listened.setText(str_playCount);
			holder.imgview.setErrorImageResId(R.drawable.default_coverimg);
			holder.imgview.setDefaultImageResId(R.drawable.default_coverimg);
			if(story_item.getIcon_img() != null){
				ImageLoader imageLoader = RequestImageManager
						.getImageLoader();
				// Backslashes are removed from the icon URL before it is loaded.
				holder.imgview.setImageUrl(story_item.getIcon_img().replace("\\", ""), imageLoader);
			}else {
				// The URL is cleared before the placeholder is set, so a recycled row does not
				// keep the previous story's image request.
				holder.imgview.setImageUrl(null, RequestImageManager.getImageLoader());
				holder.imgview.setImageResource(R.drawable.default_coverimg);
			}
			holder.tv_title.setText(story_item.getTitle());
		}
		return convertView;
	}
	
    public final class ViewHolder{  
    	public NetworkImageView imgview;
   		public TextView tv_title;
   		public TextView tv_listened;
    }  
}
