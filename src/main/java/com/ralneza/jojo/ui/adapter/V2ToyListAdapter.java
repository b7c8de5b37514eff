/*
 * Feeds a list widget with one row per device entry, where a null entry stands for the phone
 * itself and any other entry is a bound toy. getView inflates the row layout only when no recycled
 * view is offered, caches the icon and label in a ViewHolder stored as the view's tag, then fills
 * them. The phone row's label depends on the download flag passed to the constructor. A toy row
 * shows the first non-empty value of nickname, SSID or friend name.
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
import com.brinovel.JoJoStory.R;

import java.util.List;

public class V2ToyListAdapter extends BaseAdapter {
	
	private Context  mcontext;
    /**
     * The caller's list is kept by reference, so later changes to it appear after the adapter is
     * told the data changed.
     */
    private List<IDevice> mDeviceList;
    private boolean isDownLoad = false;
	public V2ToyListAdapter(Context context,List<IDevice> deviceList,boolean isdownload) {
		mcontext = context;
		mDeviceList = deviceList;
		isDownLoad = isdownload;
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
		// Ids are plain positions, so they shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IDevice toy = mDeviceList.get(position);
		ViewHolder holder=null;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout params from XML are not applied
			// to the row.
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.v2_toy_list_item, null);
			holder.img_toylist_item = (ImageView) convertView.findViewById(R.id.img_toylist_item);
			holder.tv_toylist_item = (TextView) convertView.findViewById(R.id.tv_toylist_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(toy==null)
		{
			//说明是手机
			if(isDownLoad)
			holder.tv_toylist_item.setText("手机");
			else
			holder.tv_toylist_item.setText("手机播放");
			holder.img_toylist_item.setImageResource(R.drawable.ico_device_mobile);
		}else
		{
			//已绑定的设备
			if(toy.device_base_info.getNickname()!=null&&!toy.device_base_info.getNickname().equals(""))
			   holder.tv_toylist_item.setText(toy.device_base_info.getNickname());
			else if(toy.device_base_info.getSsid()!=null&&!toy.device_base_info.getSsid().equals(""))
				holder.tv_toylist_item.setText(toy.device_base_info.getSsid());
			else if(toy.friendName!=null)
				holder.tv_toylist_item.setText(toy.friendName);
			else
				holder.tv_toylist_item.setText("");
			holder.img_toylist_item.setImageResource(R.drawable.ico_device_toy);
		}
		
		return convertView;
	}
	
	public final class ViewHolder {
		public ImageView img_toylist_item;
		public TextView   tv_toylist_item;
	}

}
