/*
 * Renders point rules as rows that pair each rule's description with its point value, signed
 * according to the action flag. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.point_rule;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class PointRulesAdapter extends BaseAdapter {
	
	private List<point_rule>	 mDataList;
	private Context         mcontext;

	public  PointRulesAdapter(Context context, List<point_rule> mDataList) {
		mcontext   = context;
		this.mDataList   = mDataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		point_rule item = mDataList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView  = LayoutInflater.from(mcontext).inflate(R.layout.listview_point_rules_item, null);
			
			holder.tv_rule_name  = (TextView) convertView.findViewById(R.id.tv_rule_name);
			holder.tv_rule_point  = (TextView) convertView.findViewById(R.id.tv_rule_point);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tv_rule_name.setText(item.getDescription());
		// When Utils.isEmpty reports the points value empty, the text is cleared so a recycled row
		// does not keep a previous rule's value.
		if (!Utils.isEmpty(item.getPoints())) {
			// "-1" marks a rule that subtracts points
			if (item.getAction_flag().equals("-1")) {
				// Example: points "10" with flag "-1" shows -10; any other flag, such as "1",
				// shows +10. The flag is compared with equals, so it must be non-null whenever
				// points is non-empty.
				holder.tv_rule_point.setText("-"+item.getPoints());
			}else {
				holder.tv_rule_point.setText("+"+item.getPoints());
			}
		}else {
			holder.tv_rule_point.setText("");
		}
		
		return convertView;
	}

	public final class ViewHolder {
		public TextView  tv_rule_name;
		public TextView  tv_rule_point;
	}
	
}
