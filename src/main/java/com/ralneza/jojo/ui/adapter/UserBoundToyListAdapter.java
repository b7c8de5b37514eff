/*
 * Lists the account's toys, one row per UserDeviceInfo in the list given at construction, each row
 * showing a name plus an online or offline icon and label. getView inflates
 * course_bound_toy_list_item only when no recycled row is offered and keeps its three views in a
 * ViewHolder, so later calls just rebind text and image. The list is kept by reference, so changes
 * to it show after notifyDataSetChanged.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.resource.model.UserDeviceInfo;
import com.brinovel.JoJoStory.R;

import java.util.List;

/**
 * 玩具列表  ---账户下绑定的玩具（UserDeviceInfo），用来选择把专辑绑定到哪个玩具
 */
public class UserBoundToyListAdapter extends BaseAdapter {

	private Context mcontext;
	private List<UserDeviceInfo> mDeviceList;

	public UserBoundToyListAdapter(Context context, List<UserDeviceInfo> deviceList) {
		mcontext = context;
		mDeviceList = deviceList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view shows nothing instead of throwing.
		return mDeviceList == null ? 0 : mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the UserDeviceInfo at position; the position itself serves as the item id.
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Read before the row is built, so a position past the list's end throws here.
		UserDeviceInfo item = mDeviceList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with no parent, so the item layout's root layout params are not applied.
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.course_bound_toy_list_item, null);
			holder.img_toylist_item = (ImageView) convertView.findViewById(R.id.img_toylist_item);
			holder.tv_toylist_name = (TextView) convertView.findViewById(R.id.tv_toylist_name);
			holder.tv_toylist_tips = (TextView) convertView.findViewById(R.id.tv_toylist_tips);
			// The holder is stored on the view's tag, which the else branch reads back when this
			// row is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The name falls back to the uuid when the server gave no nickname.
		if (!Utils.isEmpty(item.getNickname())) {
			holder.tv_toylist_name.setText(item.getNickname());
		} else {
			holder.tv_toylist_name.setText(item.getUuid());
		}
		// Both states are set, because a recycled row may come in showing either one.
		if (item.isOnline()) {
			holder.img_toylist_item.setImageResource(R.drawable.ico_online);
			holder.tv_toylist_tips.setText("在线");
		} else {
			holder.img_toylist_item.setImageResource(R.drawable.ico_offline);
			holder.tv_toylist_tips.setText("离线");
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView img_toylist_item;
		public TextView tv_toylist_name;
		public TextView tv_toylist_tips;
	}

}
