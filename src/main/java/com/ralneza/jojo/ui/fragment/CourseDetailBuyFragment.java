/*
 * Purchase screen for one course catalog, taken from the "CourseCatalog" argument. It shows the
 * price, the points the user could spend and the amount left to pay, and the checkbox switches
 * that amount between the two states. When nothing is left to pay, the pay button calls exchange
 * and then polls the order status once a second until the order reaches a final state. Otherwise
 * it hands the catalog, the points and the fee to CoursePaySelectWayActivity. The handler, its
 * runnable and orderNO form the polling state, and onDestroy clears both the polling and any
 * pending requests.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.ralneza.jojo.resource.model.StatusResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

import java.util.Map;

/**
 * 课程详情
 */
public class CourseDetailBuyFragment extends BaseFragment {

    protected CommonCourseCatalog mCourseCatalog;


    private NetworkImageView img_coursecatalog;
    private TextView tv_coursecatalog_title;
    private TextView tv_coursecatalog_price;
    private TextView tv_deduction_price;
    private CheckBox chk_deduction;
    private TextView tv_value_pay;
    private Button btn_pay;

    /**
     * Order number returned by exchange; getPayStatus does nothing until it is set.
     */
    String orderNO;
    Handler handler = new Handler();
    /**
     * Single shared runnable, so removeCallbacks can always find and drop the queued poll.
     */
    private Runnable getPayStatusRunnable = new Runnable() {
        @Override
        public void run() {
            getPayStatus();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_buy, container, false);
        mCourseCatalog = (CommonCourseCatalog) getArguments().getSerializable("CourseCatalog");
        initTitleView(view);
        img_coursecatalog = (NetworkImageView) view.findViewById(R.id.img_coursecatalog);
        tv_coursecatalog_title = (TextView) view.findViewById(R.id.tv_coursecatalog_title);
        tv_coursecatalog_price = (TextView) view.findViewById(R.id.tv_coursecatalog_price);
        tv_deduction_price = (TextView) view.findViewById(R.id.tv_deduction_price);
        chk_deduction = (CheckBox) view.findViewById(R.id.chk_deduction);
        tv_value_pay = (TextView) view.findViewById(R.id.tv_value_pay);
        btn_pay = (Button) view.findViewById(R.id.btn_pay);
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCourseCatalog == null) {
                    JojoApplication.getInstance().showToast("没有找到课程信息");
                } else {
                    // Free purchases, with a price of 0 or one fully covered by the checked
                    // deduction, skip the payment-method screen.
                    if (getPayValue() == 0) {
                        int buyTargetId = mCourseCatalog.getId();
                        // The deduction sent here is the full capped point amount from
                        // getdeduction.
                        V3FMHelper.getInstance().exchange(buyTargetId + "", getdeduction() , new V3FMHelper.IBaseListener<Map<String, String>>() {
                            @Override
                            public void onSuccess(BaseResult<Map<String, String>> stringStringBaseResult) {
                                orderNO = stringStringBaseResult.getData().get("orderNo");
                                getPayStatus();
                            }

                            @Override
                            public void onFailure(int errorcode) {
                                JojoApplication.getInstance().showToast("购买课程失败，请稍后再试");
                            }
                        }, CourseDetailBuyFragment.this);
                    } else {
                        Intent intent = new Intent(getActivity(), CoursePaySelectWayActivity.class);
                        intent.putExtra("CourseCatalog", mCourseCatalog);
                        intent.putExtra("buyTargetId", mCourseCatalog.getId());
                        // The points are forwarded only when the checkbox is ticked; otherwise 0
                        // is sent alongside the full fee.
                        if (chk_deduction.isChecked()) {
                            intent.putExtra("payPoint", getdeduction());
                        } else {
                            intent.putExtra("payPoint", 0);
                        }
                        intent.putExtra("payFee", getPayValue());
                        startActivity(intent);
                    }
                }
            }
        });
        showData();
        return view;
    }


    private void initTitleView(View view) {
        MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        if (mCourseCatalog != null && !Utils.isEmpty(mCourseCatalog.getTitle())) {
            jojo_list_title.SetTitleText(mCourseCatalog.getTitle());
        } else {
            jojo_list_title.SetTitleText("课程");
        }
        jojo_list_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View btn) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    private void showData() {
        // Placeholders are set before the URL so that they show while loading and on failure.
        img_coursecatalog.setErrorImageResId(R.drawable.default_coverimg);
        img_coursecatalog.setDefaultImageResId(R.drawable.default_coverimg);
        img_coursecatalog.setImageUrl(mCourseCatalog.getBanner(), RequestImageManager.getImageLoader());

        tv_coursecatalog_title.setText(mCourseCatalog.getTitle());
        tv_coursecatalog_price.setText("价格:" + Utils.formatMoney(getPrice()));
        // The label always shows the capped deduction, whether or not the box is ticked, so the
        // user can see what ticking would save.
        tv_deduction_price.setText("使用" + getdeduction() + "积分抵扣" + Utils.formatMoney(Utils.pointToMoney(getdeduction())) + "元");
        tv_value_pay.setText("需支付：￥" + Utils.formatMoney(getPayValue()));
        chk_deduction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_deduction_price.setTextColor(getActivity().getResources().getColor(R.color.common_content_primary_color));
                } else {
                    tv_deduction_price.setTextColor(getActivity().getResources().getColor(R.color.common_content_secondary_color));
                }
                // The amount to pay is recomputed on every toggle, because getPayValue reads the
                // checkbox state.
                tv_value_pay.setText("需支付：￥" + Utils.formatMoney(getPayValue()));
            }
        });
    }

    private float getPrice() {
        // Uses the limited price when the catalog has one, else the normal price, and 0 when there
        // is no catalog.
        return mCourseCatalog != null ? (mCourseCatalog.isLimitPrice() ? mCourseCatalog.getLimitPrice() : mCourseCatalog.getPrice()) : 0;
    }

    /**
     * Returns the user's points capped at the catalog's getRealPoint; for example, 300 points
     * against a cap of 200 gives 200, and a logged-out user gets 0.
     */
    private int getdeduction() {
        int deduction = 0;
        if (UserLoginHelper.getInstance().isLogined()) {
            deduction = UserLoginHelper.getInstance().getCredit_info().getUser_point();
            int max_point = mCourseCatalog.getRealPoint();
            deduction = deduction >= max_point ? max_point : deduction;
        }
        return deduction;
    }

    private float getPayValue() {
        float payValue = getPrice();
        // When checked, subtracts the money value of the deduction; for example, a price of 10 and
        // a deduction worth 3 gives 7, and unchecked it gives 10.
        payValue = chk_deduction.isChecked() ? (payValue - Utils.pointToMoney(getdeduction())) : getPrice();
        return payValue;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        V3FMHelper.getInstance().cancelRequest(this);
        // Removing the queued poll ensures that no status check runs after the fragment is gone.
        handler.removeCallbacks(getPayStatusRunnable);
    }

    private void getPayStatus() {
        if (!Utils.isEmpty(orderNO)) {
            // Clears any queued poll before asking, so at most one poll is ever pending.
            handler.removeCallbacks(getPayStatusRunnable);
            V3FMHelper.getInstance().getOrderStatus(orderNO, new V3FMHelper.IBaseListener<StatusResult>() {
                @Override
                public void onSuccess(BaseResult<StatusResult> statusResultBaseResult) {
                    int status = statusResultBaseResult.getData().getStatus();
                    switch (status) {
                        case 1:
                            // Status 1 means the order is still open, so the check is repeated
                            // after 1000 ms.
                            handler.postDelayed(getPayStatusRunnable, 1000 * 1);
                            break;
                        case 0:
                            JojoApplication.getInstance().showToast("订单失效，请重新购买");
                            break;
                        case 2:
                            // Status 2 opens the success screen and closes this activity, which
                            // ends the polling.
                            Intent intent = new Intent(getActivity(), CoursePaySuccessActivity.class);
                            intent.putExtra("CourseCatalog", mCourseCatalog);
                            startActivity(intent);
                            getActivity().finish();
                            break;
                        default:
                            JojoApplication.getInstance().showToast("订单支付失败");
                            break;
                    }
                }

                @Override
                public void onFailure(int errorcode) {
                    // Network failures also retry after one second, so polling continues until a
                    // final status arrives or onDestroy runs.
                    handler.postDelayed(getPayStatusRunnable, 1000 * 1);

                }
            }, this);
        }
    }

}
