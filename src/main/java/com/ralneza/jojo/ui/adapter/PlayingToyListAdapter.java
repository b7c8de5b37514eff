/*
 * Shows a list of devices, with a check image on selected ones and, optionally, a power-off button
 * on selected rows. Each row's label comes from the device's base info or from friendName. Tapping
 * power-off passes that row's IDevice to the listener set through setPowerOffClickListener. The
 * listener is read at click time, so it can be set or replaced after rows are bound.
 * isNeedPoweroffButton is fixed at construction; the two-argument constructor turns it on.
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

public class PlayingToyListAdapter extends BaseAdapter {
	
	private 	List<IDevice> 		mDeviceList;
	private Context         mcontext;

	private onDevicePowerOffClickListener powerOffClickListener;
	private boolean isNeedPoweroffButton = true;
	
	public onDevicePowerOffClickListener getPowerOffClickListener() {
		return powerOffClickListener;
	}

	public void setPowerOffClickListener(
			onDevicePowerOffClickListener powerOffClickListener) {
		this.powerOffClickListener = powerOffClickListener;
	}

	public PlayingToyListAdapter(Context context, List<IDevice> mDeviceList) {
		mcontext    = context;
		this.mDeviceList    = mDeviceList;
		isNeedPoweroffButton = true;
	}
	
	public PlayingToyListAdapter(Context context, List<IDevice> mDeviceList, boolean isNeedPoweroffButton) {
		mcontext    = context;
		this.mDeviceList    = mDeviceList;
		this.isNeedPoweroffButton = isNeedPoweroffButton;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Declared final so the power-off click handler created below can capture this row's
		// device.
		final IDevice item = mDeviceList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView  = (View) LayoutInflater.from(mcontext).inflate(R.layout.v2_toy_playing_list_item, null);
			holder.img_toylist_select = (ImageView) convertView.findViewById(R.id.img_toylist_select);
			holder.tv_toylist_item = (TextView) convertView.findViewById(R.id.tv_toylist_item);
			holder.view_poweroff        = (ImageView) convertView.findViewById(R.id.view_poweroff);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The label falls back from nickname to SSID to friendName. If all three are missing, the
		// label is cleared.
		if (item.device_base_info.getNickname() != null && !item.device_base_info.getNickname().equals("")) {
			holder.tv_toylist_item.setText(item.device_base_info.getNickname());
		}else if(item.device_base_info.getSsid() != null && !item.device_base_info.getSsid().equals("")){
			holder.tv_toylist_item.setText(item.device_base_info.getSsid());
		}else if(item.friendName != null) {
			holder.tv_toylist_item.setText(item.friendName);
		}else {
			holder.tv_toylist_item.setText("");
		}
		
		if (item.isSelect()) {
			holder.img_toylist_select.setImageResource(R.drawable.btn_check_pressed);
			
			if (isNeedPoweroffButton) {
				holder.view_poweroff.setVisibility(View.VISIBLE);
				// A new listener is attached on every bind and replaces the one from the row's
				// previous position, so a recycled row reports its current device.
				holder.view_poweroff.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if (powerOffClickListener != null) {
							powerOffClickListener.onPowerOffClick(item);
						}
						
					}
				});
				
			}else {
				holder.view_poweroff.setVisibility(View.INVISIBLE);
			}
			
		}else {
			// Unselected rows hide the power-off button whatever isNeedPoweroffButton is.
			holder.img_toylist_select.setImageResource(R.drawable.btn_check_normal);
			holder.view_poweroff.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_toylist_item;
		public ImageView img_toylist_select;
		public ImageView   view_poweroff ;
	}

	public interface onDevicePowerOffClickListener {
		public void onPowerOffClick(IDevice item);
	}
	
}
