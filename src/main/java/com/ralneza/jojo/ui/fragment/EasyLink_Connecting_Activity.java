/*
 * Runs one attempt to put a toy on Wi-Fi, then opens a success or failure screen. onCreate picks a
 * connector from the "model" extra and starts it with the current time as a key. It then starts a
 * 120-second countdown and polls V3FMHelper.getInfoByAkID with that same key every 3 seconds.
 * Success can come from the poll, from the HTTP server callback onEasyLinkInfo, or from a
 * broadcast for the "smartjojo" model, and each one posts message 5 to the shared handler. The
 * countdown reaching 120 posts message 0, and the handler stops the work and moves to the next
 * screen.
 */
package com.ralneza.jojo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.device.helper.HttpServerHelper;
import com.ralneza.jojo.device.helper.IEasyLinkConnector;
import com.ralneza.jojo.device.helper.SmartJOJOEasylinkConnectorImp;
import com.ralneza.jojo.device.helper.WIFIJOJOEasylinkConnectorImp;
import com.ralneza.jojo.device.model.wifidevice.EasyLinkData;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.UserDeviceInfo;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class EasyLink_Connecting_Activity extends BaseActivity implements HttpServerHelper.IWadServerCallback {

    /**
     * Built in onCreate. It is stopped on success, on failure, and again in onDestroy.
     */
    private IEasyLinkConnector easyLinkImp ;
    private MyLanucherTitleViewWidget titleView;
    private Button v2_btn_question;
    /**
     * Start time in milliseconds. It goes to the connector and, as a string, is the ID used when
     * polling, so both sides use the same key.
     */
    private long mTime;
    private TextView tv_progress_easylink;
    /**
     * Lets only the first matching broadcast post a success message. It is cleared after that
     * broadcast.
     */
    private boolean isEasyLink = true ;//是否是扫描获取接点
    private String model;
    private ImageView v2_easylink_connecting_animation;
    private ProgressBar progressbar_easylink;


    private Runnable getInfoRunnable = new Runnable() {
        @Override
        public void run() {
            // Clears any other queued copy of this runnable, so each poll result queues at most
            // one retry.
            handler.removeCallbacks(getInfoRunnable);
            startGetDevieInfoByAKID();
        }
    };

    private Timer uitimer = null;
    /**
     * Seconds counted by the timer thread. Its limit of 120 matches the progress bar maximum.
     */
    private int countdown = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_easylink_step_3_connecting);
        initTitleView();
        initView();
        model = getIntent().getStringExtra("model");
        // model must not be null, since equals is called on it here and in onDestroy. "smartjojo"
        // listens for the device broadcast. Any other value registers this activity for the HTTP
        // server callback and passes the ssid, password and ip extras; ip defaults to 0.
        if (model.equals("smartjojo")) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brinovel.jojotoy.upnpdevice.come");
            registerReceiver(deviceChangeReceiver, filter);
            easyLinkImp = new SmartJOJOEasylinkConnectorImp(this, getIntent().getStringExtra("password"));
        } else {
            HttpServerHelper.getInstance().setWadServerCallBack(this);
            easyLinkImp = new WIFIJOJOEasylinkConnectorImp(this,getIntent().getStringExtra("ssid") ,getIntent().getStringExtra("password") ,getIntent().getIntExtra("ip",0));
        }
        mTime = System.currentTimeMillis();
        easyLinkImp.startConncet(mTime);
        startcCountDown();
        startGetDevieInfoByAKID();

    }

    /**
     * Counts the device as connected when the result has data with updateSeconds below 120. Its IP
     * then goes to the handler as message 5 and the connector stops. For example, 45 means
     * success, while 130 or null data means a retry in 3000 ms. A request failure also retries
     * after 3000 ms. The loop ends only through removeCallbacks and cancelRequest in the handler
     * or in onDestroy.
     */
    private void startGetDevieInfoByAKID(){
        V3FMHelper.getInstance().getInfoByAkID(String.valueOf(mTime), new V3FMHelper.IBaseListener<UserDeviceInfo>() {


            @Override
            public void onSuccess(BaseResult<UserDeviceInfo> result) {
                if (result.getData()!=null && result.getData().getUpdateSeconds()<120) {
                        Message message = new Message();
                        message.what = 5;
                        message.obj = result.getData().getIp();
                        handler.sendMessage(message);
                        easyLinkImp.stopConnector();


                }else {
                    handler.postDelayed(getInfoRunnable, 3000);
                }
            }

            @Override
            public void onFailure(int errorcode) {
                handler.postDelayed(getInfoRunnable, 3000);
            }

        },this);
    }

    /**
     * A background thread cancels any earlier timer and schedules a task every 1000 ms with no
     * initial delay. Each tick adds one to countdown and posts message 10 with the new value. At
     * 120 ticks (about two minutes) the timer cancels itself and message 0 reports the timeout.
     */
    private void startcCountDown(){
        new Thread(){
            @Override
            public void run() {
                if (uitimer != null) {
                    uitimer.cancel();
                }
                uitimer = new Timer();
                uitimer.scheduleAtFixedRate(new TimerTask(){
                    public void run() {
                        countdown++;
                        Message message = new Message();
                        message.what = 10;
                        message.obj = countdown;
                        handler.sendMessage(message);
                        if(countdown >=  120 ){
                            if (uitimer != null) {
                                uitimer.cancel();
                            }
                            handler.sendEmptyMessage(0);
                        }
                    }

                }, 0, 1000);
            }
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEventBegin(EasyLink_Connecting_Activity.this, "Toys_WIFI_Connect");
        // A global flag set elsewhere in the app closes this screen whenever it comes back to the
        // front.
        if (JojoApplication.isActivityNeedFinish) {
            finish();
        }else {
            // Sets the frame animation as the background after 100 ms. It then hands off to
            // rotateAnimation, which repeats every 1800 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v2_easylink_connecting_animation.setBackgroundResource(R.drawable.animation_connecting_2);
                    AnimationDrawable animation = (AnimationDrawable) v2_easylink_connecting_animation.getBackground();
                    animation.start();
                    handler.postDelayed(rotateAnimation, 1800);
                }
            }, 100);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onEventEnd(EasyLink_Connecting_Activity.this, "Toys_WIFI_Connect");
        // Stops the rotation loop; onResume starts it again.
        handler.removeCallbacks(rotateAnimation);
        // The background becomes the animation only once the delayed runnable from onResume has
        // run. Any exception from the cast or from stop is printed and ignored.
        try {
            AnimationDrawable animation = (AnimationDrawable) v2_easylink_connecting_animation.getBackground();
            animation.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    private void initView() {
        v2_easylink_connecting_animation = (ImageView) findViewById(R.id.v2_easylink_connecting_animation);
        v2_btn_question = (Button) findViewById(R.id.v2_btn_question);
        v2_btn_question.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }});
        progressbar_easylink = (ProgressBar) findViewById(R.id.progressbar_easylink);
        // Same limit as the countdown, so the bar is full exactly when the timeout fires.
        progressbar_easylink.setMax(120);
        tv_progress_easylink = (TextView) findViewById(R.id.tv_progress_easylink);

    }

    private void initTitleView() {
        titleView = (MyLanucherTitleViewWidget)findViewById(R.id.v2_family_title);
        titleView.setTitleBackGround(R.drawable.bg_titlebar);
        titleView.setTitleTextColor("#ff333333");
        titleView.SetTitleText("请稍候...");
        titleView.SetLeftButton(R.drawable.btn_back_story,new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the handler's cleanup in case the screen closes early. The receiver is
        // unregistered only for "smartjojo", the only case that registered it.
        easyLinkImp.stopConnector();
        V3FMHelper.getInstance().cancelRequest(EasyLink_Connecting_Activity.this);
        handler.removeCallbacks(getInfoRunnable);
        if (uitimer != null) {
            uitimer.cancel();
        }
        if (model.equals("smartjojo")) {

            unregisterReceiver(deviceChangeReceiver);
        }
    }

    /**
     * Toggles between 0 and 180 degrees on each cycle.
     */
    private float rotateDregree = 0.0f;
    @SuppressLint("NewApi")
    private Runnable rotateAnimation = new Runnable() {
        @Override
        public void run() {
            AnimationDrawable animation = (AnimationDrawable) v2_easylink_connecting_animation.getBackground();
            animation.stop();
            if(Build.VERSION.SDK_INT >= 11)
            {
                rotateDregree = rotateDregree == 0.0f ? 180 : 0;
                v2_easylink_connecting_animation.setRotation(rotateDregree);
            }
            animation = (AnimationDrawable) v2_easylink_connecting_animation.getBackground();
            animation.start();
            handler.postDelayed(this, 1800);
        }
    };

    /**
     * Message codes handled here: 10 updates progress, 0 is the timeout, 4 is handled the same as
     * 0, and 5 is success with the IP in obj.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 10: //进度条显示
                    // A boxed Integer set by the timer task.
                    int progress = (Integer) msg.obj ;
                    tv_progress_easylink.setText(progress+"");
                    progressbar_easylink.setProgress(progress);
                    break;
                case 0: //连接上Jojo失败
                    easyLinkImp.stopConnector();
                    V3FMHelper.getInstance().cancelRequest(EasyLink_Connecting_Activity.this);
                    handler.removeCallbacks(getInfoRunnable);
                    // The failure screen depends on the model. "smartjojo" opens the list of
                    // options, and other models open the detail screen with the flag "jojoos".
                    if (model.equals("smartjojo")) {//智能陪伴Jojo
                        Intent intent_fail = new Intent(EasyLink_Connecting_Activity.this, EasyLink_Failed_Activity.class);
                        startActivity(intent_fail);
                        finish();
                    }else {
                        Intent intent_fail = new Intent(EasyLink_Connecting_Activity.this, EasyLink_Failed_detail_Activity.class);
                        intent_fail.putExtra("flag", "jojoos");
                        startActivity(intent_fail);
                        finish();
                    }
                    break;
                case 4: //连接上Jojo失败
                    easyLinkImp.stopConnector();
                    V3FMHelper.getInstance().cancelRequest(EasyLink_Connecting_Activity.this);
                    handler.removeCallbacks(getInfoRunnable);
                    if (model.equals("smartjojo")) {
                        Intent intent_fail = new Intent(EasyLink_Connecting_Activity.this, EasyLink_Failed_Activity.class);
                        startActivity(intent_fail);
                        finish();
                    }else {
                        Intent intent_fail = new Intent(EasyLink_Connecting_Activity.this, EasyLink_Failed_detail_Activity.class);
                        intent_fail.putExtra("flag", "jojoos");
                        startActivity(intent_fail);
                        finish();
                    }
                    break;
                case 5: //连接上Jojo成功
                    easyLinkImp.stopConnector();
                    V3FMHelper.getInstance().cancelRequest(EasyLink_Connecting_Activity.this);
                    handler.removeCallbacks(getInfoRunnable);
                    // The success screen gets the IP plus the same model extra this screen
                    // received.
                    String ip = (String) msg.obj;
                    Intent intent_success = new Intent(EasyLink_Connecting_Activity.this,EasyLink_Success_Activity.class);
                    intent_success.putExtra("ip", ip);
                    intent_success.putExtra("model", getIntent().getStringExtra("model"));
                    startActivity(intent_success);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These list and record callbacks are left empty; only onEasyLinkInfo is used here.
     */
    @Override
    public void onReceivePlayList(String filePath) {

    }

    @Override
    public void onReceiveFavoriteList(String filePath) {

    }

    @Override
    public void onReceiveRecordList(String filePath) {

    }

    @Override
    public void onReceiveRecord(String filePath) {

    }

    @Override
    public void onReceiveProgress(int progress) {

    }

    /**
     * Receives JSON from HttpServerHelper, which is registered only for models other than
     * "smartjojo". It parses the JSON into EasyLinkData and posts its IP as message 5, so the
     * handler does the cleanup and navigation.
     */
    @Override
    public void onEasyLinkInfo(String data) {
        Gson gson = new GsonBuilder().create();
        EasyLinkData easydata = gson.fromJson(data, new TypeToken<EasyLinkData>(){}.getType());
        Message m = new Message();
        m.what = 5 ;
        m.obj = easydata.getIp();
        handler.sendMessage(m);
        V3FMHelper.getInstance().cancelRequest(EasyLink_Connecting_Activity.this);
    }

    private BroadcastReceiver deviceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.brinovel.jojotoy.upnpdevice.come")){
                // Only the first broadcast counts; later ones with an IP are ignored.
                if (isEasyLink) {
                    Message m = new Message();
                    m.what = 5;
                    m.obj = intent.getStringExtra("ip");
                    handler.sendMessage(m);
                }
                isEasyLink = false;

            }
        }

    };
}
