/*
 * Shows search query strings in a list, one row per string. Each row shows either a delete button
 * or an arrow, chosen by isCanDelete; notifyDataChanged flips that flag and redraws. Tapping a
 * delete button sends the row position to onHistoryWordDeleteListener, which does the removal; the
 * adapter itself never edits the list.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

import java.util.List;

public class JojoFMSearchQueryListAdapter extends BaseAdapter {

    private List<String> mItemList;
    private Context mcontext;
    /**
     * When true, rows show the delete button and hide the arrow with GONE; when false, the
     * reverse.
     */
    private boolean isCanDelete = false;
    private onHistoryWordDeleteListener wordDeleteListener;


    public JojoFMSearchQueryListAdapter(Context context, List<String> itemList, boolean CanDelete) {
        mcontext = context;
        mItemList = itemList;
        isCanDelete = CanDelete;
    }

    @Override
    public int getCount() {
        return this.mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so layout_ attributes on the item layout's root are not
            // applied.
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.jojo_radio_search_list_item, null);
            holder.tv_query = (TextView) convertView.findViewById(R.id.tv_query);
            holder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
            holder.view_arrow = convertView.findViewById(R.id.view_arrow);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        holder.tv_query.setVisibility(View.VISIBLE);
        holder.tv_query.setText(mItemList.get(position));
        if (isCanDelete) {
            holder.btn_delete.setVisibility(View.VISIBLE);
            holder.view_arrow.setVisibility(View.GONE);
        } else {
            holder.btn_delete.setVisibility(View.GONE);
            holder.view_arrow.setVisibility(View.VISIBLE);
        }

        // Set again on every bind, so a recycled row reports its current position and not the one
        // it was built for.
        holder.btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wordDeleteListener != null) {
                    wordDeleteListener.wordsdeleted(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Redraws every visible row in the new mode.
     */
    public void notifyDataChanged(boolean canDelete) {
        isCanDelete = canDelete;
        notifyDataSetChanged();
    }

    public onHistoryWordDeleteListener getWordDeleteListener() {
        return wordDeleteListener;
    }

    public void setWordDeleteListener(onHistoryWordDeleteListener wordDeleteListener) {
        this.wordDeleteListener = wordDeleteListener;
    }

    public class ViewHolder {
        private TextView tv_query;
        private ImageButton btn_delete;
        private View view_arrow;
    }

    public interface onHistoryWordDeleteListener {
        void wordsdeleted(int position);
    }
}
