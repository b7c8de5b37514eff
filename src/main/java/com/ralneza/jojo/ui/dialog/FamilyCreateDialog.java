/*
 * Three-page welcome dialog for the current family, shown as a ViewPager with one dot indicator
 * per page. onCreate inflates the three pages, fills page two with the family id and a QR code
 * from FamilyHelper's family info, and wires page three's button to dismiss. It then builds the
 * dots and attaches GuidePageAdapter and GuidePageChangeListener. The adapter serves the
 * pre-inflated views in pageViews and the change listener repaints the dots in imageViews, so both
 * must be filled before the adapter is set.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class FamilyCreateDialog extends Dialog {
	private Context mContext ;
	private ViewPager viewPager ; //ViewPager  
	private List<View> pageViews  = new ArrayList<View>();//view数组
	private ImageView[] imageViews ; //imageviews数组
	private ViewGroup viewPoints ; //包裹滑动图片LinearLayout(小圆点)
	private View.OnClickListener ok;
	private View.OnClickListener no;
	

	public FamilyCreateDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_family_create_welcome);
		//将三个布局文件实例化成View
		LayoutInflater inflater =getLayoutInflater();  
		View view_01 = inflater.inflate(R.layout.dialog_family_create_welcome_01, null);  
		View view_02 = inflater.inflate(R.layout.dialog_family_create_welcome_02, null);  
		View view_03 = inflater.inflate(R.layout.dialog_family_create_welcome_03, null);  
		/**-----------开始给第二个页面赋值---------------------------------**/
		final String familyID = FamilyHelper.getInstance().getFamilyInfo().getId();
		final String  familyName = FamilyHelper.getInstance().getFamilyInfo().getName();
		final ImageView img_qr = (ImageView) view_02.findViewById(R.id.img_qr_dialog);
		TextView tv_family_id = (TextView) view_02.findViewById(R.id.tv_family_id);
		final Button btn_start_dialog = (Button) view_03.findViewById(R.id.btn_start_dialog);
		/**-----------开启界面按钮的逻辑---------------------------------**/
		btn_start_dialog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_family_id.setText("ID:"+familyID);
		// The QR image and its save-on-tap handler are set up only when the id is non-null.
		if(familyID != null)
		{
			Bitmap bitmap = Utils.Create2DCode(0xFF81CB00, 0xFFFFFF, familyID, null, 400, 400);
			img_qr.setImageBitmap(bitmap);  
			img_qr.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A tap builds a separate QR bitmap through genFamilyQR from the family name
					// and id and saves it under the name familyID; the success toast appears only
					// if a bitmap was produced.
					Bitmap bitmap = Utils.genFamilyQR(mContext, familyName, familyID);
					if(bitmap != null)
					{
						Utils.saveFamilyCamreaImgToFile(mContext, "familyID", bitmap);
						JojoApplication.getInstance().showToast("保存成功");
					}
				}
			});
		}
		
		//将view添加到pageview数组中  
		pageViews.add(view_01); 
		pageViews.add(view_02); 
		pageViews.add(view_03); 

		//实例化小圆点的linearLayout和viewpager  
		imageViews = new ImageView[pageViews.size()]; 
		viewPoints = (ViewGroup) findViewById(R.id.viewGroup); 
		viewPager = (ViewPager) findViewById(R.id.guidePages); 
		//定义小圆点的LayoutParams  
		for(int i = 0;i < pageViews.size(); i++)
		{  
			ImageView imageView = new ImageView(mContext);  
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));   
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);  
			// The 6dp padding on each side spaces the dots apart; at density 2.0 that is 12 pixels
			// per side.
			imageView.setPadding(dip2px(mContext, 6), 0, dip2px(mContext, 6), 0);  
			imageViews[i] =imageView;  
			//默认选中第一张图片  
			if (i == 0) {  
				imageViews[i].setImageResource(R.drawable.pic_navdot_current);  
			}else{  
				imageViews[i].setImageResource(R.drawable.pic_navdot_rest);  
			}   
			viewPoints.addView(imageViews[i]);  

		} 


		viewPager.setAdapter(new GuidePageAdapter());//设置填充ViewPager页面的适配器  
		// 设置一个监听器，当ViewPager中的页面改变时调用  
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());  

	}
	public void setOkListener(View.OnClickListener listener){
		ok = listener;
	}
	public void setNoListener(View.OnClickListener listener){
		no = listener;
	}
	/**
	 * Serves the fixed pre-inflated views rather than creating new ones, so a page keeps its
	 * contents while off screen and is re-added when it returns.
	 */
	class GuidePageAdapter extends PagerAdapter
	{
		
		public void destroyItem(View v, int position, Object obj) 
		{  
			((ViewPager) v).removeView(pageViews.get(position));  
		} 

		public void finishUpdate(View v) 
		{  

		}  

		@Override  
		public int getCount() {
			return pageViews.size();  
		} 


		public int getItemPosition(Object object) 
		{
			return super.getItemPosition(object);
		} 
		
		/** 
		 * 作用 
		 * 初始化显示的内容视图 
		 * ***/
		public Object instantiateItem(View v, int position) 
		{ 
			((ViewPager) v).addView(pageViews.get(position));  
			// The page view itself is the key object, which is why isViewFromObject can compare by
			// identity.
			return pageViews.get(position);  
		} 
		@Override  
		public boolean isViewFromObject(View v, Object obj) 
		{  
			return (v == obj);  
		}  
		@Override  
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{

		}  
		@Override  
		public Parcelable saveState() {  
			return null;  
		}  
		@Override  
		public void startUpdate(View arg0) 
		{

		}  
	}  
	// 指引页面更改事件监听器  
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener
	{  
		@Override  
		public void onPageScrollStateChanged(int position) 
		{  
		}  

		@Override  
		public void onPageScrolled(int position, float arg1, int arg2) 
		{  

		}  

		/**
		 * Marks the newly selected page's dot current and every other dot rest; e.g. selecting
		 * position 2 of 3 lights imageViews[2] and resets 0 and 1.
		 */
		@Override  
		public void onPageSelected(int position) 
		{  
			for(int i=0; i < imageViews.length; i++)
			{

				imageViews[position].setImageResource(R.drawable.pic_navdot_current);  
				//未选中的小圆点使用默认图片  
				if(position !=i)
				{  

					imageViews[i].setImageResource(R.drawable.pic_navdot_rest);  
				}  
			}   

		}  
	}  
	/**
	 * dp转像素
	 */
	public static int dip2px(Context context, float dpValue) {
		// Multiplies by screen density and adds 0.5 before truncating, which rounds to the nearest
		// pixel for positive values: 5dp at density 1.5 is 7.5, plus 0.5 gives 8.0, truncated to
		// 8.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
