/*
 * Shows medals in an AdapterView, one row per medal_info in the list given at construction, using
 * the same item layout as the grid adapter. Each row shows the medal name and other name. The icon
 * and name color come from isIsgetted: the colored icon and primary color when it is true, the
 * gray ones otherwise. There are no headers and no click handling, so a position is the same as
 * the list index.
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
import com.ralneza.jojo.family.model.medal_info;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class MedalListAdapter extends BaseAdapter {

    private List<medal_info> mDataList;
    private Context mcontext;

    public MedalListAdapter(Context context, List<medal_info> mDataList) {
        this.mcontext = context;
        this.mDataList = mDataList;
    }

    @Override
    public int getCount() {
        return this.mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Read before the view is reused or built; both branches below bind from it.
        medal_info item = mDataList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so layout_ attributes on the item layout's root are not
            // applied.
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.gridview_user_medal_item, null);
            holder.img_item = (NetworkImageView) convertView.findViewById(R.id.img_item);
            holder.tv_medal_name = (TextView) convertView.findViewById(R.id.tv_medal_name);

            holder.tv_medal_course = (TextView) convertView.findViewById(R.id.tv_medal_course);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_medal_name.setText(item.getMedal_name());
        // Set as it is; a null value leaves the text empty, which also clears text left by a
        // recycled row.
        holder.tv_medal_course.setText(item.getOther_name());
        // Each bind sets both the icon and the color, so a recycled row never keeps the earned
        // state of the previous medal.
        if (item.isIsgetted()) {
            holder.img_item.setImageUrl(item.getMedal_icon(), RequestImageManager.getImageLoader());
            holder.tv_medal_name.setTextColor(mcontext.getResources().getColor(R.color.common_content_primary_color));
        } else {
            holder.img_item.setImageUrl(item.getMedal_gray_icon(), RequestImageManager.getImageLoader());
            holder.tv_medal_name.setTextColor(mcontext.getResources().getColor(R.color.common_content_secondary_color));
        }
        return convertView;
    }

    public final class ViewHolder {
        public NetworkImageView img_item;
        public TextView tv_medal_name;
        public TextView tv_medal_course;
    }
}
