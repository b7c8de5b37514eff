/*
 * Fills a list of course catalogs. Each row shows a banner, title, speaker, description, learner
 * count, lesson count, age group, price and a new badge. Rows are recycled through convertView
 * with a ViewHolder in its tag. So each bind sets every view again, including visibility and text
 * colour, and no state from the view's earlier row carries over.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class CourseCatalogCommonListAdapter extends BaseAdapter {
    private Context mcontext;
    private List<CommonCourseCatalog> mDataList;

    public CourseCatalogCommonListAdapter(Context context,
    		List<CommonCourseCatalog> dataList) {
        mcontext = context;
        mDataList = dataList;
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
        ViewHolder holder = null;
        final CommonCourseCatalog item = mDataList.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.course_catalog_common_listview_item, null);
            holder.img_type = (NetworkImageView) convertView.findViewById(R.id.img_type);
            holder.tv_persons = (TextView) convertView.findViewById(R.id.tv_persons);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_speaker = (TextView) convertView.findViewById(R.id.tv_speaker);
            holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_course_number = (TextView) convertView.findViewById(R.id.tv_course_number);
            holder.tv_ages = (TextView) convertView.findViewById(R.id.tv_ages);
            holder.img_new_tips = (ImageView) convertView.findViewById(R.id.img_new_tips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The default and error images are set before the URL, so the placeholder shows while the
        // banner loads and if loading fails.
        holder.img_type.setDefaultImageResId(R.drawable.default_coverimg);
        holder.img_type.setErrorImageResId(R.drawable.default_coverimg);
        holder.img_type.setImageUrl(item.getBanner(), RequestImageManager.getImageLoader());
        // Labels are built by concatenation; for example, a total of 12 lessons shows "共12课".
        holder.tv_persons.setText(item.getStudyPeopleNum() + "已学习");
        holder.tv_description.setText(item.getDescription());
        holder.tv_speaker.setText("主讲：" + item.getSpeaker());
        holder.tv_title.setText(item.getTitle());
        holder.tv_course_number.setText("共" + item.getTotalCourseNum() + "课");

        // A row without an age group hides the label with GONE, and the VISIBLE branch brings it
        // back when the view is reused for a row that has one.
        if(Utils.isEmpty(item.getAgeGroup())){
            holder.tv_ages.setVisibility(View.GONE);
        }else{
            holder.tv_ages.setVisibility(View.VISIBLE);
            holder.tv_ages.setText(item.getAgeGroup());
        }

        CommonCourseCatalog commItem = (CommonCourseCatalog)item;
        // The colour is first reset to the primary colour, so a recycled view that last showed a
        // green free price does not stay green when it now shows a paid price.
        holder.tv_price.setTextColor(mcontext.getResources().getColor(R.color.common_content_primary_color));
        // The price text is chosen in this order: owned first, then a price of exactly 0 as free,
        // then the limit price when isLimitPrice is true, and otherwise the normal price. Both
        // prices pass through Utils.formatMoney and get a ￥ prefix.
        if(commItem.isBuy()){
            holder.tv_price.setText("已拥有");
            holder.tv_price.setTextColor(mcontext.getResources().getColor(R.color.common_content_primary_color));
        }else if(commItem.getPrice() == 0f){
            holder.tv_price.setText("免费");
            holder.tv_price.setTextColor(mcontext.getResources().getColor(R.color.green));
        }else{
            if(commItem.isLimitPrice()){
                holder.tv_price.setText("￥"+Utils.formatMoney(commItem.getLimitPrice()));
            }else{
                holder.tv_price.setText("￥"+Utils.formatMoney(commItem.getPrice()));
            }
        }

        // The new badge is shown or hidden on every bind, because the view may have been recycled
        // from another row.
        if(commItem.isNew()){
            holder.img_new_tips.setVisibility(View.VISIBLE);
        }else{
            holder.img_new_tips.setVisibility(View.GONE);
        }
        return convertView;
    }

    public final class ViewHolder {
    	public NetworkImageView img_type;
    	public TextView tv_persons;
    	public TextView tv_description;
    	public TextView tv_title;
    	public TextView tv_speaker;
    	public TextView tv_price;
    	public TextView tv_course_number;
    	public TextView tv_ages;
    	public ImageView img_new_tips;

    }
}
