/*
 * Builds a two-page welcome guide inside the host layout of the create dialog: onCreate inflates
 * both pages into pageViews, makes one dot per page in viewGroup, and gives the pages to
 * guidePages through GuidePageAdapter. The adapter and the dot row both index pageViews by page
 * position, and the page listener keeps the dots in step with the pager.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入家庭圈后的欢迎页：两页的引导，第一页显示加入的家庭圈名称，第二页的按钮关闭对话框。
 * The join counterpart of FamilyCreateDialog, without the QR page (only the creator invites).
 */
public class FamilyJoinDialog extends Dialog {
	/**
	 * Used to create the dot ImageViews and to convert their padding from dp.
	 */
	private Context mContext;
	private ViewPager viewPager;
	/**
	 * Page order here is page position; it must be filled before the dot array is sized and before
	 * the adapter is set, since both read its size.
	 */
	private List<View> pageViews = new ArrayList<View>();//view数组
	private ImageView[] imageViews; //小圆点
	private ViewGroup viewPoints; //包裹小圆点的LinearLayout

	public FamilyJoinDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Borrowed host layout; it must contain the viewGroup and guidePages ids looked up below.
		setContentView(R.layout.dialog_family_create_welcome);
		LayoutInflater inflater = getLayoutInflater();
		View view_01 = inflater.inflate(R.layout.dialog_family_join_welcome_01, null);
		// The second page reuses the create dialog's last page, which carries btn_start_dialog.
		View view_02 = inflater.inflate(R.layout.dialog_family_create_welcome_03, null);

		// The family name line stays empty when no family info is stored yet.
		TextView tv_family_name = (TextView) view_01.findViewById(R.id.tv_family_name);
		FamilyInfoResult familyInfo = FamilyHelper.getInstance().getFamilyInfo();
		if (familyInfo != null && familyInfo.getName() != null) {
			// A name such as 家 is shown as 《家》.
			tv_family_name.setText("《" + familyInfo.getName() + "》");
		}

		Button btn_start_dialog = (Button) view_02.findViewById(R.id.btn_start_dialog);
		btn_start_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		pageViews.add(view_01);
		pageViews.add(view_02);

		// Two pages give two dots.
		imageViews = new ImageView[pageViews.size()];
		viewPoints = (ViewGroup) findViewById(R.id.viewGroup);
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 6dp on each side puts 12dp between neighbouring dots.
			imageView.setPadding(FamilyCreateDialog.dip2px(mContext, 6), 0, FamilyCreateDialog.dip2px(mContext, 6), 0);
			imageViews[i] = imageView;
			//默认选中第一页
			imageViews[i].setImageResource(i == 0 ? R.drawable.pic_navdot_current : R.drawable.pic_navdot_rest);
			viewPoints.addView(imageViews[i]);
		}

		viewPager.setAdapter(new GuidePageAdapter());
		// Every dot is repainted on each selection, so only one shows as current; position 1 sets
		// dot 0 to rest and dot 1 to current.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i].setImageResource(i == position ? R.drawable.pic_navdot_current : R.drawable.pic_navdot_rest);
				}
			}
		});
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// Each page object is the page view itself.
			return v == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view instances are reused, so destroyItem must detach a page before it can
			// be added again, as a view has one parent.
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(pageViews.get(position));
		}
	}
}
