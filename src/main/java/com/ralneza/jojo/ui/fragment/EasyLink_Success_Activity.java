/*
 * Final step after a successful connection. It builds a device object for the IP passed in, asks
 * that device for its status, and prefills a nickname. The user can keep or change the name before
 * moving on to MainToyControlActivity. A status reply of 200 registers the device and, for a
 * WiFiJojoDevice, binds it to a logged-in user; any other reply still tries to show a fallback
 * name. The confirm button stays hidden until a status reply arrives or a 10 second timer fires,
 * whichever comes first.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.SmartJojoDevice;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.io.UnsupportedEncodingException;

public class EasyLink_Success_Activity extends BaseActivity{

    private View view_initjojo;
    private View view_hasnick;
    private Button v2_btn_comm;
    private EditText v2_et_nickname;
    private Handler handler = new Handler();
    private IDevice jojoDevice;
    private String ip;
    private String model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_easylink_step_4_success);

        // Resets the stored count of failed connection attempts, since this screen follows a
        // success.
        JojoConfig.getInstance().setEasyLinkFailedCount(0);
        ip = getIntent().getStringExtra("ip");
        model = getIntent().getStringExtra("model");

        initView();

        // Without an IP no device object is built and no status request is sent; the button still
        // appears after the timer, and with an empty name field it just opens the control screen.
        if(ip != null)
        {
            Log.i("EasyLink", "easylink success ip:" +ip);
            // "smartjojo" selects SmartJojoDevice; every other model value gets WiFiJojoDevice.
            if(model.equals("smartjojo"))
                jojoDevice = new SmartJojoDevice(this, ip);
            else
                jojoDevice = new WiFiJojoDevice(this, ip);
            getToyName();
        }
    }

    private void initView()
    {
        v2_et_nickname = (EditText)findViewById(R.id.v2_et_nickname);
        v2_btn_comm = (Button)findViewById(R.id.v2_btn_comm);
        // Hidden at first so the user cannot confirm before a name is loaded or the timeout
        // passes.
        v2_btn_comm.setVisibility(View.INVISIBLE);
        view_initjojo = findViewById(R.id.view_initjojo);
        view_initjojo.setVisibility(View.VISIBLE);
        view_hasnick = findViewById(R.id.view_hasnick);
        view_hasnick.setVisibility(View.INVISIBLE);

        v2_btn_comm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname = v2_et_nickname.getText().toString().trim();
                // An empty trimmed name sends no rename request and goes straight to the control
                // screen.
                if(!nickname.equals(""))
                {
                    // The length limit is measured with Utils.getWordCount, not String.length(); a
                    // result over 16 shows a toast and keeps the user here.
                    if(Utils.getWordCount(nickname)>16)
                    {
                        JojoApplication.getInstance().showToast("昵称过长，请重新输入");
                        return;
                    }
                    try
                    {
                        setToyNickName(nickname);
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        JojoApplication.getInstance().showToast("昵称中含有非法字符，请核对后重新输入");
                        e.printStackTrace();
                    }
                }
                else
                {
                    Intent intent = new Intent(EasyLink_Success_Activity.this,MainToyControlActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Ten second fallback: if no status reply has come, this hides the loading view and shows
        // the button anyway, but leaves view_hasnick hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view_initjojo.setVisibility(View.INVISIBLE);
                v2_btn_comm.setVisibility(View.VISIBLE);
            }
        },10000);
    }

    /**
     * Declares UnsupportedEncodingException; the click handler catches it and shows an
     * invalid-characters toast.
     */
    private void setToyNickName(String name) throws UnsupportedEncodingException
    {
        // Compares the input with the name shown after the status reply. For example, if the
        // status gave "JoJo" and the user leaves "JoJo", no request is sent and the control screen
        // opens at once.
        if(nickName!=null && nickName.equals(name))
        {
            Intent intent = new Intent(EasyLink_Success_Activity.this, MainToyControlActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // The dialog stays up until onSetNickName fires. The listener is registered before
        // setNickName is sent, so the reply cannot arrive first.
        final LoadingDialog dialog = LoadingDialog.createDialog(this);
        dialog.show();
        jojoDevice.addDeviceMessageListener(new DeviceMessageListenerImp(){
            @Override
            public void onSetNickName(int state) {
                // One-shot listener: it removes itself on the first reply, so later replies cannot
                // start the control screen again.
                jojoDevice.removeDeviceMessageListener(this);
                dialog.dismiss();
                // Only 200 makes this device the current selection; on failure a toast is shown,
                // but both paths go on to the control screen.
                if(state == 200){
                    JojoDeviceManager.getInstance().setCurrentSelectDevice(jojoDevice);
                    Intent intent = new Intent(EasyLink_Success_Activity.this,MainToyControlActivity.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    JojoApplication.getInstance().showToast("设置昵称失败");
                    Intent intent = new Intent(EasyLink_Success_Activity.this,MainToyControlActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        jojoDevice.setNickName(name);
    }

    /**
     * The name shown when the status reply was handled. It stays null until then, so
     * setToyNickName always sends a request before a reply.
     */
    String nickName;

    /**
     * Makes sure a successful status is handled only once.
     */
    boolean  issuccess = false;
    private void getToyName()
    {
        jojoDevice.addDeviceMessageListener(new DeviceMessageListenerImp(){
            @Override
            public void onDeviceStatus(int state,DeviceBaseInfo info) {
                super.onDeviceStatus(state,info);
                // Removed on the first reply, whether it succeeded or not.
                jojoDevice.removeDeviceMessageListener(this);
                if(state == 200){
                    if(!issuccess)
                    {
                        issuccess = true;
                        Log.i("EasyLink", "成功获取到玩具昵称");
                        JojoDeviceManager.getInstance().addDeviceItem(jojoDevice);
                        // Name order: the reported nickname, then the SSID from device_base_info,
                        // then friendName; if none exists, the field keeps its current text.
                        if(!Utils.isEmpty(info.getNickname())){
                            v2_et_nickname.setText(info.getNickname());
                        }
                        else
                        {
                            if(jojoDevice.device_base_info !=null && jojoDevice.device_base_info.getSsid()!=null)
                            {
                                v2_et_nickname.setText(jojoDevice.device_base_info.getSsid());
                            }
                            else if(jojoDevice.friendName !=null && !jojoDevice.friendName.isEmpty())
                                v2_et_nickname.setText(jojoDevice.friendName);
                        }
                        // Records the prefilled value so setToyNickName can tell whether the user
                        // changed it.
                        nickName = v2_et_nickname.getText().toString();
                        view_initjojo.setVisibility(View.INVISIBLE);
						view_hasnick.setVisibility(View.VISIBLE);
                        v2_btn_comm.setVisibility(View.VISIBLE);
                        // Only a WiFiJojoDevice is bound to the user's account here.
                        if(jojoDevice instanceof WiFiJojoDevice)
                            bandDeviceToUser(jojoDevice);
                    }
                }
                else{
                    Log.i("EasyLink", "获取到玩具昵称失败");
                    // On failure the same fallback order applies without a reported nickname;
                    // view_hasnick is shown only if a fallback name was found.
                    if(jojoDevice.device_base_info !=null && jojoDevice.device_base_info.getSsid()!=null)
                    {
                        v2_et_nickname.setText(jojoDevice.device_base_info.getSsid());
                        view_hasnick.setVisibility(View.VISIBLE);
                    }
                    else if(jojoDevice.friendName !=null && !jojoDevice.friendName.isEmpty())
                    {
                        v2_et_nickname.setText(jojoDevice.friendName);
                        view_hasnick.setVisibility(View.VISIBLE);
                    }
                    view_initjojo.setVisibility(View.INVISIBLE);
                    v2_btn_comm.setVisibility(View.VISIBLE);
                }
            }
        });
        // Sent after the listener is registered so the reply reaches it.
        jojoDevice.getDeviceStatus();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the device's uuid, nickname, hardware and firmware to the logged-in account; it
     * returns without action when no user is logged in or the device has no base info.
     */
    private void bandDeviceToUser(final IDevice data)
    {
        if(data == null || data.device_base_info == null)
            return;
        if(UserLoginHelper.getInstance().isLogined())
        {
            V3FMHelper.getInstance().setUserBind(data.device_base_info.getUuid(),
                    data.device_base_info.getNickname(),data.device_base_info.getHardware(),
                    data.device_base_info.getFirmware(),
                    new V3FMHelper.IBaseListener<Object>() {
                        @Override
                        public void onSuccess(BaseResult<Object> baseResult) {
                            // On a successful bind the device is added to the user's list with the
                            // value 1 and selected as current.
                            JojoDeviceManager.getInstance().addUserDevice(jojoDevice,1);
                            JojoDeviceManager.getInstance().setCurrentSelectDevice(jojoDevice);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // Only error code -1010 leads to a second call, setUserRelDevice, for
                            // the same uuid; other codes are dropped.
                            if(errorCode == -1010)
                            {
                                V3FMHelper.getInstance().setUserRelDevice(data.device_base_info.getUuid(),new V3FMHelper.IBaseListener<Object>() {
                                    @Override
                                    public void onSuccess(BaseResult<Object> baseResult) {
                                        // The relation path adds the device with the value 2
                                        // instead of 1, then also selects it as current.
                                        JojoDeviceManager.getInstance().addUserDevice(jojoDevice,2);
                                        JojoDeviceManager.getInstance().setCurrentSelectDevice(jojoDevice);
                                    }

                                    @Override
                                    public void onFailure(int errorCode) {

                                    }
                                },"");
                            }
                        }
                    },"");
        }
    }
}
