/*
 * Shows a purchasable course catalog as a list with a header of title, description, price, age
 * group, praise count and speaker. A praise tap sends a request and redraws the header locally on
 * success. The buy button sends logged-out users to login, sends priced courses to a buy fragment,
 * and exchanges free ones at price 0. A free exchange stores the returned order number in orderNO,
 * and getPayStatus then polls the order once a second through handler until a final status
 * arrives. onDestroy cancels the requests tagged with this fragment and any pending poll.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.play.helper.PlayLocalManagerImp;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.CourseCatalogDetail;
import com.ralneza.jojo.resource.model.StatusResult;
import com.ralneza.jojo.ui.adapter.CourseDetailCommListAdapter;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.Map;

public class CourseDetailCommonListFragment extends CourseDetailBaseListFragment {
	private TextView tv_title;
	private TextView tv_discription;
	private TextView tv_agegroup;
	private TextView tv_praise;
	private TextView tv_speaker;
	private TextView tv_price;
	private Button btn_buy;

	@Override
	protected BaseAdapter getAdapter() {
		// The adapter is built over the base class's courseCatalogList, so rows reflect whatever
		// that list holds when the adapter refreshes.
		return new CourseDetailCommListAdapter(getActivity(), courseCatalogList);
	}

	@Override
	protected void onIntiHeaderView(View view) {
		tv_title = (TextView)view.findViewById(R.id.tv_title);
		tv_discription = (TextView)view.findViewById(R.id.tv_discription);
		tv_agegroup = (TextView)header.findViewById(R.id.tv_agegroup);
		tv_praise = (TextView)header.findViewById(R.id.tv_praise);
		tv_speaker = (TextView)header.findViewById(R.id.tv_speaker);
	}

	@Override
	protected View getHeaderView() {
		return LayoutInflater.from(getActivity()).inflate(R.layout.course_detail_comm_list_header, null);
	}

	/**
	 * Assumes mCourseCatalog is a CommonCourseCatalog; the cast throws otherwise. With the limit
	 * flag on, limit price 9.9 and price 19.9, it returns 9.9.
	 */
	private float getPrice(){
		float price;
		CommonCourseCatalog common = (CommonCourseCatalog)mCourseCatalog;
		if(common.isLimitPrice()){
			price = common.getLimitPrice();
		}else{
			price = common.getPrice();
		}
		return price;
	}

	@Override
	protected void showHeader(final CourseCatalogDetail courseCatalogDetail) {
		super.showHeader(courseCatalogDetail);
		tv_title.setText(courseCatalogDetail.getTitle());
		tv_discription.setText(courseCatalogDetail.getDescription());
		// tv_price is looked up in onIntiView rather than in the header, so that view must already
		// be initialised when this runs.
		tv_price.setText("课程价格：￥"+Utils.formatMoney(getPrice()));
		// An empty age group hides its label entirely instead of showing blank text.
		if(Utils.isEmpty(courseCatalogDetail.getAgeGroup())){
			tv_agegroup.setVisibility(View.GONE);
		}else{
			tv_agegroup.setVisibility(View.VISIBLE);
			tv_agegroup.setText(courseCatalogDetail.getAgeGroup());
		}
		tv_praise.setText(courseCatalogDetail.getPraiseNum()+"");
		// Once praised, the label is disabled and its listener cleared, so repeated taps cannot
		// send another praise request.
		if(courseCatalogDetail.isPraised()){
			tv_praise.setEnabled(false);
			tv_praise.setOnClickListener(null);
		}else{
			tv_praise.setEnabled(true);
			tv_praise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final LoadingDialog dialog = LoadingDialog.createDialog(getContext());
					dialog.show();
					V3FMHelper.getInstance().setCourseCatalogPraiseRecord(courseCatalogDetail.getId(), new V3FMHelper.IBaseListener<Object>(){
						@Override
						public void onSuccess(BaseResult<Object> result) {
							dialog.dismiss();
							// The count is bumped and the flag set locally instead of reloading,
							// then showHeader redraws with the new values.
							courseCatalogDetail.setPraiseNum(courseCatalogDetail.getPraiseNum()+1);
							courseCatalogDetail.setPraiseFlag(1);
							showHeader(courseCatalogDetail);
						}
						@Override
						public void onFailure(int errorcode) {
							dialog.dismiss();
							JojoApplication.getInstance().showToast("点赞失败，请稍后再试");
						}
					}, this);
				}
			});
		}

		tv_speaker.setText(courseCatalogDetail.getSpeaker()+"主讲");
	}

	@Override
	protected int getLayoutUI() {
		return R.layout.course_detail_common_list;
	}

	@Override
	protected void onIntiView(View view) {
		tv_price = (TextView)view.findViewById(R.id.tv_price);

		btn_buy = (Button)view.findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not logged in means neither the exchange nor the buy screen is reached; the user
				// only gets the login screen.
				if(!UserLoginHelper.getInstance().isLogined()){
					Intent intent_login = new Intent(getActivity(),UserLoginActivity.class);
					getActivity().startActivity(intent_login);
				}else{
					// Only an exact price of 0 takes the free path, which creates an order at
					// amount 0 and then polls its status. Any other price opens the buy fragment.
					if(getPrice()==0){
						int buyTargetId = mCourseCatalog.getId();
						V3FMHelper.getInstance().exchange(buyTargetId+"", 0, new V3FMHelper.IBaseListener<Map<String,String>>(){

							@Override
							public void onSuccess(BaseResult<Map<String, String>> result) {
								// The order number is read from the "orderNo" key of the returned
								// map, and polling starts from it.
								orderNO = result.getData().get("orderNo");
								getPayStatus();
							}

							@Override
							public void onFailure(int errorcode) {
								JojoApplication.getInstance().showToast("购买课程失败，请稍后再试");
							}
						}, CourseDetailCommonListFragment.this);
					}else{
						Fragment fragment = new CourseDetailBuyFragment();
						Bundle bundle = new Bundle();
						// The buy fragment receives the catalog under the "CourseCatalog" key.
						// Adding it to the back stack lets back return to this detail screen.
						bundle.putSerializable("CourseCatalog", mCourseCatalog);
						fragment.setArguments(bundle);
						getFragmentManager().beginTransaction().addToBackStack(null).add(R.id.v2_story_main_container, fragment).commit();
					}
				}
			}
		});
	}

	@Override
	protected View getFooterView() {
		return null;
	}

	@Override
	protected void onCourseItemClick(final Course course, int index) {
		// Only audition courses play here. Tapping any other course does nothing.
		if(course.isAudition()){
			JojoApplication.getInstance().setCurrentPlayManager(PlayLocalManagerImp.getInstance());
			// Playback goes through the local play manager starting at the tapped index, with the
			// whole catalog list as the queue.
			JojoApplication.getInstance().getPlayManager().PlayCourseList(courseCatalogList, index, true);
			Intent intent=new Intent(getActivity(),PlayActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Schedules the one-second status polls. Its callbacks are removed in onDestroy and before
	 * each new poll.
	 */
	Handler handler = new Handler();

	@Override
	public void onDestroy() {
		super.onDestroy();
		V3FMHelper.getInstance().cancelRequest(this);
		// Cancelling here and removing the pending runnable keeps callbacks from touching the
		// fragment after it is gone.
		handler.removeCallbacks(getPayStatusRunnable);
	}

	/**
	 * Set only by a successful free exchange. It stays null until then, so getPayStatus does
	 * nothing before an order exists.
	 */
	String orderNO;
	private void getPayStatus(){
		if(!Utils.isEmpty(orderNO)){
			// Drops any queued poll first, so two overlapping polls never end up scheduled at
			// once.
			handler.removeCallbacks(getPayStatusRunnable);
			V3FMHelper.getInstance().getOrderStatus(orderNO, new V3FMHelper.IBaseListener<StatusResult>(){
				@Override
				public void onSuccess(BaseResult<StatusResult> result) {
					int status = result.getData().getStatus();
					// Status 0 means the order expired, 1 means pending and polls again in 1000
					// ms, and 2 means paid and opens the success screen. Any other value reports
					// payment failure.
					switch (status) {
					case 0:
						JojoApplication.getInstance().showToast("订单失效，请重新购买");
						break;
					case 1:
						handler.postDelayed(getPayStatusRunnable, 1000);
						break;
					case 2:
						Intent intent = new Intent(getActivity(), CoursePaySuccessActivity.class);
						intent.putExtra("CourseCatalog", mCourseCatalog);
						startActivity(intent);
						// The host activity is finished after the success screen starts, so back
						// does not return to this detail page.
						getActivity().finish();
						break;
					default:
						JojoApplication.getInstance().showToast("订单支付失败");
						break;
					}
				}
				@Override
				public void onFailure(int errorcode) {
					// A failed status request also retries after 1000 ms. Polling has no retry
					// limit and stops only on a final status or onDestroy.
					handler.postDelayed(getPayStatusRunnable, 1000);
				}
			}, this);
		}
	}

	/**
	 * Wraps getPayStatus so the handler can post it and later remove it by the same reference.
	 */
	private Runnable getPayStatusRunnable = new Runnable() {

		@Override
		public void run() {
			getPayStatus();
		}
	};

}
