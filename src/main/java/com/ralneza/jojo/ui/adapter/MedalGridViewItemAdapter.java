/*
 * Feeds a RecyclerView with medal cells, optionally wrapped by header and footer views from the
 * caller. Positions run through the headers first, then one cell per medal_info, then the footers;
 * the add and remove methods keep the header and footer counts equal to their lists. Each position
 * gets its own view type, so onCreateViewHolder can treat the type as a position when picking a
 * header or footer view. A medal cell shows the colored icon and primary text color when the medal
 * is earned, and the gray versions otherwise; a tap reports the index into the medal list.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.family.model.medal_info;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class MedalGridViewItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<medal_info> mDataList;
    private Context mcontext;
    private List<View> mHeaderList = new ArrayList<>();
    private List<View> mFooterList = new ArrayList<>();
    /**
     * Equal to mHeaderList.size(), kept in step by addHeaderView and removeHeaderView; mFootCount
     * does the same for the footers.
     */
    private int mHeaderCount = 0;
    private int mFootCount = 0;

    private onItemClickListener onItemClickListener;

    public MedalGridViewItemAdapter(Context context, List<medal_info> dataList) {
        mcontext = context;
        mDataList = dataList;
    }

    /**
     * Skips null and views already added, so one view never raises the count twice.
     */
    public void addHeaderView(View view) {
        if (view != null && !mHeaderList.contains(view)) {
            mHeaderList.add(view);
            mHeaderCount++;
        }
    }

    public void removeHeaderView(View view) {
        if (view != null && mHeaderList.contains(view)) {
            mHeaderList.remove(view);
            mHeaderCount--;
        }
    }

    public void addFootView(View view) {
        if (view != null && !mFooterList.contains(view)) {
            mFooterList.add(view);
            mFootCount++;
        }
    }

    public void removeFootView(View view) {
        if (view != null && mFooterList.contains(view)) {
            mFooterList.remove(view);
            mFootCount--;
        }
    }

    public boolean isHeaderView(int index) {
        // With 2 headers, positions 0 and 1 are header positions.
        return mHeaderCount != 0 && index < mHeaderCount;
    }

    public boolean isBottomView(int index) {
        // With 2 headers, 5 medals and 1 footer, position 7 is the first bottom position.
        return mFootCount != 0 && index >= mHeaderCount + getContentItemCount();
    }

    public int getContentItemCount() {
        return mDataList.size();
    }


    @Override
    public int getItemCount() {
        return mHeaderCount + getContentItemCount() + mFootCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Because no two positions share a type, RecyclerView only reuses a holder at the same
        // position, so a header or footer view is never rebound to another slot.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        // Here viewType equals the position. With 2 headers, 5 medals and 1 footer, type 7 is at
        // least 2 + 5, so it takes footer index 7 - 7 = 0, and type 3 inflates a medal cell.
        if (mHeaderCount != 0 && viewType < mHeaderCount) {
            holder = new HeaderViewHolder(mHeaderList.get(viewType));
        } else if (mFootCount != 0 && viewType >= mHeaderCount + getContentItemCount()) {
            holder = new BottomViewHolder(mFooterList.get(viewType - (mHeaderCount + getContentItemCount())));
        } else {

            View view = LayoutInflater.from(mcontext).inflate(R.layout.gridview_user_medal_item, parent, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            // Shifts past the headers: with 2 headers, position 3 reads mDataList index 1, and a
            // tap reports 1.
            final int tempposition = position - mHeaderCount;
            medal_info item = mDataList.get(tempposition);
            if (item != null) {

                ((MyViewHolder) holder).tv_medal_name.setText(item.getMedal_name());

                // Wraps the other name in 《》, or clears the text when it is null, so a reused cell
                // keeps no old text.
                if (item.getOther_name() != null) {
                    ((MyViewHolder) holder).tv_medal_course.setText("《" + item.getOther_name() + "》");
                } else {
                    ((MyViewHolder) holder).tv_medal_course.setText("");
                }

                // isIsgetted chooses between the colored icon with the primary text color and the
                // gray icon with the secondary color.
                if (item.isIsgetted()) {
                    ((MyViewHolder) holder).img_item.setImageUrl(item.getMedal_icon(), RequestImageManager.getImageLoader());
                    ((MyViewHolder) holder).tv_medal_name.setTextColor(mcontext.getResources().getColor(R.color.common_content_primary_color));
                } else {
                    ((MyViewHolder) holder).img_item.setImageUrl(item.getMedal_gray_icon(), RequestImageManager.getImageLoader());
                    ((MyViewHolder) holder).tv_medal_name.setTextColor(mcontext.getResources().getColor(R.color.common_content_secondary_color));
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(tempposition);
                        }
                    }
                });
            }
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public NetworkImageView img_item;
        public TextView tv_medal_name;
        public TextView tv_medal_course;

        public MyViewHolder(View view) {
            super(view);
            img_item = (NetworkImageView) view.findViewById(R.id.img_item);
            tv_medal_name = (TextView) view.findViewById(R.id.tv_medal_name);
            tv_medal_course = (TextView) view.findViewById(R.id.tv_medal_course);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    public onItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(MedalGridViewItemAdapter.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener {
        void onItemClick(int position);
    }
}
