/*
 * Fills a list of devices with one row per IDevice, recycling row views through a tagged
 * ViewHolder. Each row shows a display name chosen by fallback plus a mode label and picture that
 * depend only on whether the device is a WiFiJojoDevice.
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

public class ToyListAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * Held by reference. Every entry must be non-null and have device_base_info set, since getView
	 * reads them without a null check.
	 */
	private List<IDevice> mDeviceList;

	public ToyListAdapter(Context context, List<IDevice> deviceList) {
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

		final IDevice item = mDeviceList.get(position);

		ViewHolder holder = null;
		// Inflated once per new row, with the child views cached in the ViewHolder stored as the
		// tag. Recycled rows fetch the holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.jojotoy_list_item, null);

			holder.imageview = (ImageView) convertView
					.findViewById(R.id.imageview);

			holder.tv_jojo_name = (TextView) convertView.findViewById(R.id.tv_jojo_name);
			holder.tv_jojo_mode = (TextView) convertView.findViewById(R.id.tv_jojo_mode);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The name comes from the nickname, then the SSID, then friendName. If all three are
		// missing, the label is cleared.
		if (item.device_base_info.getNickname() != null && !item.device_base_info.getNickname().equals("")) {
				holder.tv_jojo_name.setText(item.device_base_info.getNickname());
		} else if (item.device_base_info.getSsid() != null
				&& !item.device_base_info.getSsid().equals("")) {
			holder.tv_jojo_name.setText(item.device_base_info.getSsid());
		} else if (item.friendName != null) {
			holder.tv_jojo_name.setText(item.friendName);
		} else {
			holder.tv_jojo_name.setText("");
		}

		// WiFiJojoDevice rows get the WiFi speaker label and picture. Every other IDevice type
		// falls into the toy label and picture.
		if (item instanceof WiFiJojoDevice) {
			holder.tv_jojo_mode.setText(R.string.toy_list_wifi_sound);
			holder.imageview.setImageResource(R.drawable.pic_toy_jojospeaker);
			
		} else {
			holder.tv_jojo_mode.setText(R.string.toy_list_jojotoy);
			holder.imageview.setImageResource(R.drawable.pic_toy_smartjojo);
			
		}

		return convertView;
	}

	public final class ViewHolder {
		public ImageView imageview;
		public TextView tv_jojo_name,tv_jojo_mode;
	}
}
