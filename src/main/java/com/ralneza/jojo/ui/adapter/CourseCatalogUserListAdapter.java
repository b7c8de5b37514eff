/*
 * Binds a list of UserCourseCatalog records to ListView rows, one row per record, through the
 * BaseAdapter contract. getView inflates the row layout only when the list passes no recycled
 * view. It caches the child views in a ViewHolder stored as the view's tag, then rewrites every
 * field of that holder from the record at the given position. The adapter keeps the caller's list
 * reference as it is, so the caller must call notifyDataSetChanged after changing that list.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.resource.model.UserCourseCatalog;
import com.ralneza.jojo.resource.model.UserDeviceInfo;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class CourseCatalogUserListAdapter extends BaseAdapter {
	private List<UserCourseCatalog> mDataList ;
	private Context mcontext;
	public CourseCatalogUserListAdapter(Context context, List<UserCourseCatalog> dataList){
		mcontext = context;
		mDataList = dataList;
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
		// The row position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		UserCourseCatalog item = mDataList.get(position);

		if(convertView == null){
			holder = new ViewHolder();  
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.course_catalog_user_listview_item, null);
            holder.img_type = (NetworkImageView) convertView.findViewById(R.id.img_type);
		    holder.tv_device = (TextView) convertView.findViewById(R.id.tv_device);
		    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		    holder.tv_speaker = (TextView) convertView.findViewById(R.id.tv_speaker);
		    holder.tv_course_number = (TextView) convertView.findViewById(R.id.tv_course_number);
		    holder.tv_tips = (TextView) convertView.findViewById(R.id.tv_tips);
			convertView.setTag(holder);  
		}  else {
			holder = (ViewHolder) convertView.getTag();    
		}
		
		
        // The default and error images are the same cover drawable, so a row shows that cover
        // while the banner loads and also when the load fails.
        holder.img_type.setDefaultImageResId(R.drawable.default_coverimg);  
		holder.img_type.setErrorImageResId(R.drawable.default_coverimg);
		holder.img_type.setImageUrl(item.getBanner(), RequestImageManager.getImageLoader());
		
		holder.tv_speaker.setText("主讲："+item.getSpeaker());
	    holder.tv_title.setText(item.getTitle());
	    holder.tv_course_number.setText(item.getStudyCourseNum()+"/"+item.getTotalCourseNum());
	    // The device text uses the nickname of the first non-null entry but counts every entry,
	    // nulls included. For [null, A, B] it names A with a count of 3; for [A] it names only A.
	    // Empty text is set in the other branches so a recycled row never keeps an earlier device
	    // line.
	    if(item.getDeviceList() != null && item.getDeviceList().size() > 0){
	    	int size = item.getDeviceList().size();
	    	UserDeviceInfo userDevice = null;
	    	for (int i = 0; i < size; i++) {
	    		if(item.getDeviceList().get(i) != null){
	    			userDevice = item.getDeviceList().get(i);
	    			break;
	    		}
			}
	    	if(userDevice != null){
	    		if(size >1){
	    			holder.tv_device.setText("已绑定至"+userDevice.getNickname()+"等"+size+"台玩具上");
	    		}else {
	    			holder.tv_device.setText("已绑定至"+userDevice.getNickname());
				}
	    	}else {
	    		holder.tv_device.setText("");
			}
	    }else {
	    	holder.tv_device.setText("");
		}
	    holder.tv_tips.setText("已学习");
		return convertView;
	}
	
	public final class ViewHolder{  
        public NetworkImageView img_type;
        public TextView tv_device;
        public TextView tv_title;
        public TextView tv_speaker;
        public TextView tv_course_number;
        public TextView tv_tips;
    }  

}
