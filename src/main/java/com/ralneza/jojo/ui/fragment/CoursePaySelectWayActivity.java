/*
 * Payment screen for a course purchase, showing the fee and a countdown. It reads the target id,
 * point amount, fee and catalog from the intent, shows the fee, and starts a 900-second countdown.
 * Choosing WeChat asks V3FMHelper to create an order, hands the returned data to weixinHelper, and
 * stores the order number in the static orderNO. It then polls the order status once a second
 * through the handler: a pending status keeps polling, a paid status opens
 * CoursePaySuccessActivity, and any other status stops the countdown. Reaching zero sets isFailed
 * and greys out the screen. The back key and the title button ask for confirmation unless the
 * countdown has already expired. onDestroy stops the timer, cancels requests and removes any
 * pending poll.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.ralneza.jojo.resource.model.StatusResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 更改支付方式
 */
public class CoursePaySelectWayActivity extends BaseActivity {

    private CommonCourseCatalog mCourseCatalog;
    private View view_paying;

    /**
     * Static, so the value is shared by all instances and outlives this activity. It is only
     * assigned from a successful order creation, and onResume and getPayStatus both read it.
     */
    public static String orderNO = null;
    private TextView tv_timer;
    private TextView tv_tips;
    private TextView tv_tips_1;
    private TextView tv_pay_value;
    /**
     * Seconds left to pay; 900 seconds is 15 minutes, and the value drops by one on each timer
     * tick.
     */
    private int recLen = 900;
    private Timer timer;
    private int buyTargetId;
    /**
     * Set true only once an order has been created with a non-zero payPoint; showErrorView uses it
     * to decide whether tv_tips is shown.
     */
    private boolean isPayPoint = false;
    private int payPoint;
    private float payFee;
    private View view_wechat;
    private View view_ailipay;
    private ImageView img_loading;
    /**
     * Created when the activity is constructed on the main thread, so the polls posted to it run
     * on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Becomes true only when the countdown reaches zero; after that, showCancelDialog closes the
     * screen without asking.
     */
    private boolean isFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_pay_select_way);
        initTitleView();

        mCourseCatalog = (CommonCourseCatalog) getIntent().getSerializableExtra("CourseCatalog");
        // -1 marks a missing target id, and payByWeChat refuses to create an order with it.
        buyTargetId = getIntent().getIntExtra("buyTargetId", -1);
        payPoint = getIntent().getIntExtra("payPoint", 0);
        payFee = getIntent().getFloatExtra("payFee", 0);
        view_paying = findViewById(R.id.view_paying);
        view_paying.setVisibility(View.GONE);

        img_loading = (ImageView) findViewById(R.id.img_loading);
        tv_pay_value = (TextView) findViewById(R.id.tv_pay_value);
        tv_timer = (TextView) findViewById(R.id.tv_timer);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        tv_tips_1 = (TextView) findViewById(R.id.tv_tips_1);
        view_wechat = findViewById(R.id.view_wechat);
        view_ailipay = findViewById(R.id.view_ailipay);

        tv_pay_value.setText("￥" + Utils.formatMoney(payFee));

        timer = new Timer();
        // First tick after one second, then every second. TimerTask runs on the timer's own
        // thread, which is why MyTimeTask hops to the UI thread.
        timer.schedule(new MyTimeTask(), 1000, 1000);

        view_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payByWeChat();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no order yet the paying overlay stays hidden; once orderNO is set, the overlay is
        // left as the last status poll set it.
        if (orderNO == null) {
            view_paying.setVisibility(View.GONE);
        }


    }

    private void initTitleView() {
        MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        jojo_list_title.SetTitleText("选择付款方式");
        jojo_list_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                showCancelDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        V3FMHelper.getInstance().cancelRequest(this);
        // Removing the queued poll stops the polling loop, because a poll posted after destroy
        // would otherwise start another request.
        handler.removeCallbacks(getPayStatusRunnable);
    }

    @Override
    public void onBackPressed() {
        //加提示框
        showCancelDialog();
    }

    private void showCancelDialog() {
        // After a timeout there is nothing left to cancel, so the screen closes at once.
        if (isFailed) {
            finish();
        } else {
            FamilySettingDialog two_dialog = new FamilySettingDialog(CoursePaySelectWayActivity.this, "您确定要取消购买魔法课程吗？", null);
            // Only the confirm button finishes the activity.
            two_dialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            two_dialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
            two_dialog.show();
        }

    }

    private Runnable getPayStatusRunnable = new Runnable() {
        @Override
        public void run() {
            getPayStatus();
        }
    };

    private void payByWeChat() {
        if (buyTargetId == -1) {
            JojoApplication.getInstance().showToast("课程不存在，请核对");
        } else {
            final LoadingDialog loadingDialog = LoadingDialog.createDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            // The id is turned into a string by concatenation; for example, 42 becomes "42".
            V3FMHelper.getInstance().wechatApp(buyTargetId + "", payPoint, payFee,
                    new V3FMHelper.IBaseListener<Map<String, String>>() {
                @Override
                public void onSuccess(BaseResult<Map<String, String>> result) {
                    loadingDialog.dismiss();
                    if (payPoint != 0) {
                        isPayPoint = true;
                    }

                    // The order number comes from the same map that was passed to the payment
                    // call, and polling starts right away rather than waiting for the payment app
                    // to return.
                    weixinHelper.weChatPay(result.getData());
                    orderNO = result.getData().get("orderNo");
                    getPayStatus();
                }

                @Override
                public void onFailure(int errorcode) {
                    loadingDialog.dismiss();
                    // -1018 gets a specific order-creation message; every other code shows the
                    // generic retry message.
                    switch (errorcode) {
                        case -1018:
                            JojoApplication.getInstance().showToast("创建订单失败");
                            break;
                        default:
                            JojoApplication.getInstance().showToast("支付失败，请稍后再试");
                            break;
                    }
                }
            }, this);
        }
    }

    private class MyTimeTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The count drops before it is displayed, so starting from 900 the first tick
                    // shows 899. At zero the timer is cancelled, so no further ticks occur.
                    recLen--;
                    tv_timer.setText("请在 " + Utils.formatTimeBySecond(recLen) + " 内支付，否则订单将自动取消");
                    if (recLen <= 0) {
                        isFailed = true;
                        timer.cancel();
                        showErrorView("超时未支付，订单已关闭");
                    }
                }
            });
        }
    }

    /**
     * Hides the overlay and both payment options, greys the fee and tip text, and replaces the
     * countdown text with the given message.
     */
    private void showErrorView(String string) {
        view_paying.setVisibility(View.GONE);
        view_ailipay.setVisibility(View.GONE);
        view_wechat.setVisibility(View.GONE);
        tv_pay_value.setTextColor(getResources().getColor(R.color.common_content_secondary_color));
        tv_tips_1.setTextColor(getResources().getColor(R.color.common_content_secondary_color));

        tv_timer.setText(string);
        tv_timer.setTextColor(getResources().getColor(R.color.common_content_primary_color));
        if (isPayPoint) {
            tv_tips.setVisibility(View.VISIBLE);
        } else {
            tv_tips.setVisibility(View.GONE);
        }
    }

    /**
     * 每隔一秒去查询支付状态
     */
    private void getPayStatus() {
        // Nothing is polled until an order number exists. Removing the callback first keeps at
        // most one poll queued when this method is called again.
        if (!Utils.isEmpty(CoursePaySelectWayActivity.orderNO)) {
            handler.removeCallbacks(getPayStatusRunnable);
            V3FMHelper.getInstance().getOrderStatus(orderNO, new V3FMHelper.IBaseListener<StatusResult>() {
                @Override
                public void onSuccess(BaseResult<StatusResult> result) {
                    int status = result.getData().getStatus();
                    // Status 1 shows the animated overlay and polls again after one second. Status
                    // 2 stops the timer and opens the success screen with the catalog. Status 0
                    // and any other value stop the timer and hide the overlay, and polling ends
                    // because nothing is rescheduled.
                    switch (status) {
                        case 0:
                        default:
                            if (timer != null) {
                                timer.cancel();
                            }
                            view_paying.setVisibility(View.GONE);
                            break;
                        case 1:
                            view_paying.setVisibility(View.VISIBLE);
                            Drawable drawable = img_loading.getBackground();
                            if (drawable != null && drawable instanceof AnimationDrawable) {
                                ((AnimationDrawable) drawable).start();
                            }

                            handler.postDelayed(getPayStatusRunnable, 1000);
                            break;
                        case 2:
                            if (timer != null) {
                                timer.cancel();
                            }
                            view_paying.setVisibility(View.GONE);

                            Intent intent = new Intent(CoursePaySelectWayActivity.this, CoursePaySuccessActivity.class);
                            intent.putExtra("CourseCatalog",mCourseCatalog);
                            startActivity(intent);
                            finish();

                            break;
                    }
                }

                @Override
                public void onFailure(int errorcode) {
                    // A failed status request is retried after one second, with no limit, until a
                    // status comes back or the activity is destroyed.
                    handler.postDelayed(getPayStatusRunnable, 1000);
                }
            }, this);
        }
    }

}
