/*
 * Fills a grid with family members, one cell per Members entry, showing the role as the caption
 * and a network avatar loaded through the shared Volley ImageLoader, with a fallback drawable
 * picked from the role. Tapping a cell replaces the fragment in v2_main_container: the "addjojoo"
 * entry opens the JOJO selection screen and any other entry opens the member manager for that user
 * id. When the adapter is built with user type 0, getView records each row's delete button in
 * viewList, keyed by position. notifyEditStatus switches edit mode and redraws; in edit mode the
 * buttons of ordinary members are shown, and tapping one sends that member to the
 * TickUserListener.
 */
package com.ralneza.jojo.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.Members;
import com.ralneza.jojo.ui.fragment.FamilyCreatFamilySelectJOJOFragment;
import com.ralneza.jojo.ui.fragment.FamilyMemberManagerFagment;
import com.brinovel.JoJoStory.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 家庭成员适配器
 * 主要为家庭成员的gridview
 */
public class FamilyMemberAdapter extends BaseAdapter {

    private Context mContext;
    private List<Members> mListName;
    /**
     * Maps a row position to the delete button last bound for it, in insertion order; getView
     * keeps each button under at most one key.
     */
    private Map<Integer, View> viewList = new LinkedHashMap<Integer, View>();
    private int mUserType;
    /**
     * Gets the member and position when a delete button is tapped; while it is null those taps do
     * nothing.
     */
    private TickUserListener onTickUserListener;
    /**
     * Changed only through notifyEditStatus; when true and the user type is 0, getView shows
     * delete buttons for ordinary members.
     */
    private boolean isEditStatus = false;
    private ProgressDialog dialog;

    private FamilyHelper familyHelper;
    private UserLoginHelper loginHelper;
    ImageLoader imageLoader;

    public interface TickUserListener {
        void tickUser(Members member, int position);
    }

    /**
     * The context must be a FragmentActivity, because the cell click handlers cast it to open
     * fragments; usertype 0 turns on delete-button tracking and 1 leaves it off.
     */
    public FamilyMemberAdapter(List<Members> lis, int usertype, Context context) {
        this.mListName = lis;
        this.mContext = context;

        mUserType = usertype;

        familyHelper = FamilyHelper.getInstance();
        loginHelper = UserLoginHelper.getInstance();
        imageLoader = RequestImageManager.getImageLoader();

        dialog = new ProgressDialog(mContext);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getCount() {
        return this.mListName.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mListName.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_admin_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tx_member = (TextView) convertView.findViewById(R.id.tx_member);
            holder.img_member = (NetworkImageView) convertView.findViewById(R.id.img_member);
            holder.img_bg_member = (ImageView) convertView.findViewById(R.id.img_bg_member);
            holder.imgbtn_delete_member = (ImageButton) convertView.findViewById(R.id.imgbtn_delete_member);
            // Keeps the layout's own frame background so each bind can reset to it; without this,
            // a cell recycled from an admin row would keep the admin frame.
            holder.bg_default = holder.img_bg_member.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tx_member.setText(mListName.get(position).getFamilyRole());
        // The default and error images both fall back to the role avatar, so a missing or failed
        // URL still shows, for example, avatar_father for "爸爸".
        holder.img_member.setDefaultImageResId(getDefaultAvatarID(mListName.get(position).getFamilyRole()));
        String avatarurl = FamilyHelper.getInstance().userAvatarUrlByID(mListName.get(position).getUserId());
        holder.img_member.setImageUrl(avatarurl, imageLoader);
        holder.img_member.setErrorImageResId(getDefaultAvatarID(mListName.get(position).getFamilyRole()));

        // Reset first because this cell may be recycled from an admin row.
        holder.img_bg_member.setBackgroundDrawable(holder.bg_default);
        // "admin" gets the admin frame, "jojotoy" the JOJO avatar and "addjojoo" the add-JOJO
        // picture; any other type keeps the role default set above.
        if (mListName.get(position).getUserType().equals("admin")) {
            holder.img_bg_member.setBackgroundResource(R.drawable.v2_family_pic_admin);
        } else if (mListName.get(position).getUserType().equals("ralneza")) {
            holder.img_member.setDefaultImageResId(getDefaultAvatarID(mListName.get(position).getFamilyRole()));
        } else if (mListName.get(position).getUserType().equals("jojotoy")) {
            holder.img_member.setDefaultImageResId(getDefaultAvatarID("jojotoy"));
        } else if (mListName.get(position).getUserType().equals("addjojoo")) {
            holder.img_member.setDefaultImageResId(R.drawable.v2_family_pic_addjojo);
        }

        // Both branches add the transaction to the back stack, so Back returns to this grid.
        if (mListName.get(position).getUserType().equals("addjojoo")) {
            holder.img_bg_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Fragment familyCreatFamilySelectJOJOFragment = new FamilyCreatFamilySelectJOJOFragment();
                    Bundle bundel = new Bundle();
                    bundel.putString("addjojo", "addjojo");
                    familyCreatFamilySelectJOJOFragment.setArguments(bundel);
                    ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.v2_main_container, familyCreatFamilySelectJOJOFragment).commit();
                }
            });
        } else {
            holder.img_bg_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment familyMemberManagerFagment = new FamilyMemberManagerFagment();
                    Bundle bundle = new Bundle();
                    familyMemberManagerFagment.setArguments(bundle);
                    bundle.putString("come", "family");
                    bundle.putString("userid", mListName.get(position).getUserId());
                    ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.v2_main_container, familyMemberManagerFagment).commit();
                }
            });
        }

        switch (mUserType) {
            case 0:
                // A recycled button may still sit under the position it was first bound to.
                // Removing that entry before putting the new one keeps one key per button: when
                // row 9 reuses row 0's view, key 0 is dropped and key 9 is added.
                viewList.values().removeAll(Collections.singleton(holder.imgbtn_delete_member));
                viewList.put(position, holder.imgbtn_delete_member);
                if (isEditStatus) {
                    // This re-applies visibility to every recorded button, not just this row.
                    // Admin and the add slot never show a delete button. Keys past the end of
                    // the member list are skipped.
                    for (Map.Entry<Integer, View> entry : viewList.entrySet()) {
                        int i = entry.getKey();
                        if (i >= mListName.size()) {
                            continue;
                        }
                        if (!mListName.get(i).getUserType().equals("admin") && !mListName.get(i).getUserType().equals("addjojoo")) {
                            entry.getValue().setVisibility(View.VISIBLE);
                            // Only for the row being bound: while editing, its avatar tap is
                            // removed so that only the delete button responds.
                            if (i == position) holder.img_bg_member.setOnClickListener(null);
                        } else {
                            entry.getValue().setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    // Outside edit mode every recorded button is hidden, including those on rows
                    // bound earlier.
                    for (Map.Entry<Integer, View> entry : viewList.entrySet()) {
                        entry.getValue().setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 1:
                // Type 1 records nothing, so this call tracks no delete button for the row.
                break;
        }
        // Attached only when a button is recorded for this position; the final position is
        // captured, so the tap reports the row as bound here.
        if (viewList.get(position) != null) {
            viewList.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onTickUserListener != null) {
                        onTickUserListener.tickUser(mListName.get(position), position);
                    }
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView tx_member;
        public ImageView img_bg_member;
        public NetworkImageView img_member;
        public ImageButton imgbtn_delete_member;
        public Drawable bg_default;
    }

    public Map<Integer, View> getViewList() {
        return viewList;
    }

    /**
     * Replaces the map that getView, clearDeleteView and the edit-mode loop all read and write.
     */
    public void setViewList(Map<Integer, View> viewList) {
        this.viewList = viewList;
    }

    /**
     * 根据名字获取默认的头像
     */
    private int getDefaultAvatarID(String userType) {
        int resID = R.drawable.avatar_default_2;
        if (userType != null) {
            if (userType.equals("爸爸")) {
                resID = R.drawable.avatar_father;
            } else if (userType.equals("妈妈")) {
                resID = R.drawable.avatar_mother;
            } else if (userType.equals("女儿")) {
                resID = R.drawable.avatar_girl;
            } else if (userType.equals("儿子")) {
                resID = R.drawable.avatar_boy;
            } else if (userType.equals("爷爷")) {
                resID = R.drawable.avatar_grandpa;
            } else if (userType.equals("奶奶")) {
                resID = R.drawable.avatar_grandma;
            } else if (userType.equals("jojotoy")) {
                resID = R.drawable.avatar_jojo_2;
            }
        }
        return resID;
    }

    /**
     * 隐藏所有删除按钮
     */
    public void clearDeleteView() {
        // Hides the buttons without changing isEditStatus, so the next redraw in edit mode shows
        // them again.
        for (Map.Entry<Integer, View> entry : viewList.entrySet()) {
            entry.getValue().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The redraw makes getView run again for the visible rows, which re-applies button visibility
     * and the avatar click handlers.
     */
    public void notifyEditStatus(boolean isEdit) {
        isEditStatus = isEdit;
        notifyDataSetChanged();
    }

    public TickUserListener getOnTickUserListener() {
        return onTickUserListener;
    }

    public void setOnTickUserListener(TickUserListener onTickUserListener) {
        this.onTickUserListener = onTickUserListener;
    }
}
