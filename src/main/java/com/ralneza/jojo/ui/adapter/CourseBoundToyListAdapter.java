/*
 * Lists toys that a course can be bound to, and each row shows the toy's display name and a line
 * about its binding. Rows are recycled through convertView with a ViewHolder in its tag. The name
 * comes from the device's base info or from friendName. The tip text depends on whether the device
 * is a WiFiJojoDevice and whether it holds a bound course catalog.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.brinovel.JoJoStory.R;

import java.util.List;

/**
 * 玩具列表  ---专门用来给课程绑定的
 */
public class CourseBoundToyListAdapter extends BaseAdapter {
	
	private Context mcontext;
	private List<IDevice> mDeviceList;
	
	public CourseBoundToyListAdapter(Context context,List<IDevice> deviceList){
		mcontext = context;
		mDeviceList = deviceList;
	}

	@Override
	public int getCount() {
		return mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		IDevice item = mDeviceList.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.course_bound_toy_list_item, null);
			holder.img_toylist_item = (ImageView) convertView.findViewById(R.id.img_toylist_item);
			holder.tv_toylist_name = (TextView) convertView.findViewById(R.id.tv_toylist_name);
			holder.tv_toylist_tips = (TextView) convertView.findViewById(R.id.tv_toylist_tips);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
			// The name falls back from nickname to SSID to friendName, and empty strings count as
			// missing. If all are missing, the text is cleared.
			if(item.device_base_info.getNickname() != null && !item.device_base_info.getNickname().equals("")){
				holder.tv_toylist_name.setText(item.device_base_info.getNickname());
			}else if(item.device_base_info.getSsid() != null && !item.device_base_info.getSsid().equals("")){
				holder.tv_toylist_name.setText(item.device_base_info.getSsid());
			}else if(item.friendName != null){
				holder.tv_toylist_name.setText(item.friendName);
			}else {
				holder.tv_toylist_name.setText("");
			}
			// Only WiFiJojoDevice instances can hold a course binding; any other IDevice gets the
			// unsupported message.
			if(item instanceof WiFiJojoDevice){
				WiFiJojoDevice device = (WiFiJojoDevice) item;
				// The wrapper from getCourseCatalog and the catalog inside it must both be
				// non-null for the bound title to show in 《》 brackets. If either is missing, the
				// row reads as not yet bound.
				if(device.getCourseCatalog() != null && device.getCourseCatalog().getCourseCatalog() != null){
					holder.tv_toylist_tips.setText("当前绑定《"+device.getCourseCatalog().getCourseCatalog().getTitle()+"》");
				}else {
					holder.tv_toylist_tips.setText("还未绑定魔法故事课程");
				}
			}else {
				holder.tv_toylist_tips.setText("该玩具不支持绑定魔法故事课程");
			}
			
		
		return convertView;
		
	}
	
    public final class ViewHolder{  
    	public ImageView img_toylist_item;
   		public TextView  tv_toylist_name;
   		public TextView  tv_toylist_tips;
    }  

}
