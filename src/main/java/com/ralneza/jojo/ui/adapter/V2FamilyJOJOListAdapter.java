/*
 * Lists toy entries for the family-circle flow and shows for each one a status badge next to its
 * name. The badge depends on two inputs: the mode flag given to the constructor, and whether the
 * entry already has family info. getView reuses recycled rows through a holder and then sets the
 * badge background, its text and the name.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneza.jojo.ui.fragment.FamilyCreatFamilySelectJOJOFragment;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class V2FamilyJOJOListAdapter extends BaseAdapter {

	Context context;
	List<FamilyCreatFamilySelectJOJOFragment.ToyFamilyItem> dataset;
	/**
	 * Set once in the constructor; true selects the create-a-family wording, false the
	 * add-to-a-family wording.
	 */
	boolean iscreate = true;

	public V2FamilyJOJOListAdapter(Context context,
			List<FamilyCreatFamilySelectJOJOFragment.ToyFamilyItem> dataset, boolean iscreate) {
		super();
		this.context = context;
		this.dataset = dataset;
		this.iscreate = iscreate;
	}

	@Override
	public int getCount() {
		return dataset.size();
	}

	@Override
	public Object getItem(int position) {
		return dataset.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder vh = null;
		// Rows are reused whenever a recycled view exists, so every branch below must set both the
		// background and the text.
		if (view == null) {
			vh = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.v2_list_item_jojo_family, null);
			vh.v2_tem_jojo_name = (TextView) view
					.findViewById(R.id.v2_tem_jojo_name);
			vh.v2_tv_hasfamily = (TextView) view
					.findViewById(R.id.v2_tv_hasfamily);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		FamilyCreatFamilySelectJOJOFragment.ToyFamilyItem toy_family_item = dataset.get(position);
		// Four outcomes: with no family, creating shows the setup badge and adding shows the exist
		// badge; with a family, creating shows the exist badge with join text and adding shows the
		// unable badge saying it is already in another circle.
		if (toy_family_item.jojo_family_info == null) {
			if (iscreate) {
				vh.v2_tv_hasfamily
						.setBackgroundResource(R.drawable.v2_family_pic_circlesetup);
				vh.v2_tv_hasfamily.setText("可建立");
			} else {
				vh.v2_tv_hasfamily
						.setBackgroundResource(R.drawable.v2_family_pic_circleexist);
				vh.v2_tv_hasfamily.setText("可添加");
			}
		} else {
			if (iscreate) {
				vh.v2_tv_hasfamily
						.setBackgroundResource(R.drawable.v2_family_pic_circleexist);
				vh.v2_tv_hasfamily.setText("可加入");
			} else {
				vh.v2_tv_hasfamily
						.setBackgroundResource(R.drawable.v2_family_pic_unable);
				vh.v2_tv_hasfamily.setText("已在其他家庭圈中");
			}
		}
		vh.v2_tem_jojo_name.setText(toy_family_item.jojo_name);
		return view;
	}

	public final class ViewHolder {
		public TextView v2_tem_jojo_name;
		public TextView v2_tv_hasfamily;
	}

}
