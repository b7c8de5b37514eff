/*
 * Offers a course catalog for purchase, either with points or with a code. The banner image is
 * loaded from the catalog. The full-points price is shown on the points button, and the
 * struck-through original price is single points times the course count, next to the user's
 * available points. Each purchase button dismisses the dialog and then calls its listener. The
 * close button only dismisses.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.brinovel.JoJoStory.R;

public class CourseBuyDialog extends Dialog implements View.OnClickListener {
	private Button btn_shutdown;
	private NetworkImageView img;
	private Button btn_integral;
	private TextView tv_original;
	private TextView tv_integral_available;
	private Button btn_code_buy;

	private CourseCatalog mCourseCatalog;
	private Context mContext;
	private View.OnClickListener integralClickListener;
	private View.OnClickListener codeBuyClickListener;

	/**
	 * Number of courses used to compute the struck-through original price.
	 */
	private int mCourseCount;
	/**
	 * Points the user currently has, shown as-is and not compared with either price.
	 */
	private int integral_available;

	public CourseBuyDialog(Context context, CourseCatalog course, int countCourse, int integral) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		mCourseCatalog = course;
		mCourseCount = countCourse;
		integral_available = integral;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buy_course);
		img = (NetworkImageView) findViewById(R.id.img);
		img.setImageUrl(mCourseCatalog.getBanner(),
				RequestImageManager.getImageLoader());
		btn_integral = (Button) findViewById(R.id.btn_integral);
		if (mCourseCatalog != null) {
			// The points button shows the catalog's full-points price followed by the points unit.
			btn_integral.setText(mCourseCatalog.getFullPoints() + "积分");
		}
		tv_original = (TextView) findViewById(R.id.tv_original);
		tv_integral_available = (TextView) findViewById(R.id.tv_integral_available);
		btn_code_buy = (Button) findViewById(R.id.btn_code_buy);

		// Strike-through marks the original price as replaced by the full-points price.
		tv_original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_original.getPaint().setAntiAlias(true);
		// Original price is single points times course count, e.g. 20 points × 5 courses shows
		// 100.
		tv_original.setText("原价：" + mCourseCatalog.getSinglePoints()
				* mCourseCount + "积分");
		tv_integral_available.setText("当前可用积分：" + integral_available);

		btn_shutdown = (Button) findViewById(R.id.btn_shutdown);
		btn_integral.setOnClickListener(this);
		btn_code_buy.setOnClickListener(this);
		btn_shutdown.setOnClickListener(this);
	}

	public void setIntegralClickListener(View.OnClickListener integralListener) {
		this.integralClickListener = integralListener;
	}

	public void setCodeBuyClickListener(View.OnClickListener listener) {
		this.codeBuyClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 关闭
		case R.id.btn_shutdown:
			// Closing calls no listener, unlike the two purchase buttons.
			dismiss();
			break;
		case R.id.btn_integral:
			dismiss();
			if (integralClickListener != null) {
				integralClickListener.onClick(v);
			}
			break;
		case R.id.btn_code_buy:
			dismiss();
			if (codeBuyClickListener != null) {
				codeBuyClickListener.onClick(v);
			}
			break;

		default:
			break;
		}
	}

}
