/*
 * Shows one row per Ximalaya Tag with only its name, inflating xmlytags_item only when no recycled
 * row is offered and caching its TextView in a ViewHolder.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;

import java.util.List;

/**
 * 喜马拉雅标签列表：每行只显示标签名，点击后由调用方按标签取专辑。
 * The list is held by reference; callers refill it in place and call notifyDataSetChanged.
 */
public class XMLYTagsAdapter extends BaseAdapter {

	private Context mcontext;
	private List<Tag> mTagList;

	public XMLYTagsAdapter(List<Tag> tagList, Context context) {
		mTagList = tagList;
		mcontext = context;
	}

	@Override
	public int getCount() {
		// A null list gives an empty view rather than an exception.
		return mTagList == null ? 0 : mTagList.size();
	}

	@Override
	public Tag getItem(int position) {
		// Typed as Tag rather than Object, so getView and callers need no cast.
		return mTagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.xmlytags_item, null);
			holder.tv_tag_name = (TextView) convertView.findViewById(R.id.tv_tag_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, because a recycled row still shows the previous tag's name.
		holder.tv_tag_name.setText(getItem(position).getTagName());
		return convertView;
	}

	public final class ViewHolder {
		public TextView tv_tag_name;
	}

}
