/*
 * Lists the entries of a directory, with a music icon for entries of type 1 and a folder icon for
 * all others. In edit mode, type-1 rows also show a check image driven by their story item's
 * selected flag; outside edit mode the check is hidden. notifyEditStatusChanged switches the mode,
 * clears every selection when leaving edit mode, and redraws the list. Every row hides its delete
 * button.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.ui.fragment.ToyChannelUSBDirActivity;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class StoryDirListAdapter extends BaseAdapter {

    private List<ToyChannelUSBDirActivity.DirItem> mMusicList;
    private Context mcontext;
    /**
     * Starts false, so no row shows a check until notifyEditStatusChanged(true) is called.
     */
    private boolean isEditStatus = false;

    private onDeleteButtonClickListener operationClickListener;

    public onDeleteButtonClickListener getOperationClickListener() {
        return operationClickListener;
    }

    public void setDeleteClickListener(onDeleteButtonClickListener operationClickListener) {
        this.operationClickListener = operationClickListener;
    }

    public  StoryDirListAdapter(Context context, List<ToyChannelUSBDirActivity.DirItem> musicList) {
        mcontext    = context;
        mMusicList  = musicList;
    }

    @Override
    public int getCount() {
        return mMusicList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMusicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ToyChannelUSBDirActivity.DirItem item = mMusicList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView  = (View) LayoutInflater.from(mcontext).inflate(R.layout.v2_list_item_story_dir, null);
            holder.imgview = (ImageView)convertView.findViewById(R.id.imgview);
            holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
            holder.btn_selete = (ImageView) convertView.findViewById(R.id.btn_selete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_title.setText(item.getDirName());

        // Only type-1 entries read getStoryItem() in getView, so folder entries need no story item
        // to be drawn.
        if (item.getType() == 1) {
            holder.imgview.setImageResource(R.drawable.ico_file_music);

            if (isEditStatus) {
                if (item.getStoryItem().isSelected()) {
                    holder.btn_selete.setImageResource(R.drawable.btn_check_pressed);
                }else {
                    holder.btn_selete.setImageResource(R.drawable.btn_check_normal);
                }
                // Visibility is set in every branch because a row can be recycled between file and
                // folder entries or across mode changes.
                holder.btn_selete.setVisibility(View.VISIBLE);
            }else {
                holder.btn_selete.setVisibility(View.GONE);
            }
        }else {
            holder.btn_selete.setVisibility(View.GONE);
            holder.imgview.setImageResource(R.drawable.ico_folder);
        }

        // Hidden on every bind, regardless of type or edit mode.
        holder.btn_delete.setVisibility(View.GONE);

        return convertView;
    }

    public final class ViewHolder {
        public ImageView   imgview;
        public TextView    tv_title;
        public ImageButton btn_delete;
        public ImageView   btn_selete;
    }

    public interface onDeleteButtonClickListener {
        public void onOperationClick(int position, ToyChannelUSBDirActivity.DirItem item);
    }

    /**
     * Updates the flag and refreshes the list. Leaving edit mode resets selected on every entry's
     * story item, so re-entering starts with nothing checked; this loop needs a non-null story
     * item on every entry, folders included. Entering edit mode keeps existing selections.
     */
    public void notifyEditStatusChanged(boolean isEditstatus) {

        isEditStatus = isEditstatus;
        if (!isEditStatus) {
            for (ToyChannelUSBDirActivity.DirItem dirItem : mMusicList) {
                dirItem.getStoryItem().setSelected(false);
            }
        }

        // Needed so visible rows rebind and show or hide their check images for the new mode.
        notifyDataSetChanged();
    }
}
