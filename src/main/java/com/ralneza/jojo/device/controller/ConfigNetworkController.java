/*
 * Builds HTTP requests to the toy for reading its network status, scanning access points, joining
 * a Wi-Fi network and reading the join state, using request builders inherited from
 * WadBaseController. Each call wraps the caller's callback in an IRequestListener that parses or
 * passes through the body. Transport errors become codes through VolleyErrorHelper, while bodies
 * that fail to parse report -1003. The tag given to each call is the same kind of object
 * cancelRequestByTag later takes.
 */
package com.ralneza.jojo.device.controller;

import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.base.VolleyErrorHelper;
import com.ralneza.jojo.base.WadBaseUrl;
import com.ralneza.jojo.device.model.smartdevice.ApScanData;
import com.ralneza.jojo.device.model.smartdevice.NetworkItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Device requests for status, AP scanning and joining a network; each overload without an address
 * targets the toy access point, WadBaseUrl.DeviceIP.
 */
public class ConfigNetworkController extends WadBaseController {

    protected ConfigNetworkController() {
        super();
    }

    /**
     * Created on the first getInstance call and reused for every later one.
     */
    private static ConfigNetworkController _instance;

    public static ConfigNetworkController getInstance() {

        if (_instance != null)
            return _instance;

        _instance = new ConfigNetworkController();

        return _instance;
    }

    public interface IGetStatusCallBack {
        void onSuccess( NetworkItem result);
        void onFailure(int errorCode);
    }

    public interface IGetApListCallBack {
        void onSuccess( ApScanData result);
        void onFailure(int errorCode);
    }
    public interface ICommCallBack {
        void onSuccess( String result);
        void onFailure(int errorCode);
    }
    public interface IGetwlanConStatusCallBack {
        void onSuccess( String result);
        void onFailure(int errorCode);
    }

    public StringRequest getStatus(String deviceip, final IGetStatusCallBack listener, Object tag){
        StringRequest request;
        request = super.newStringRequestNoHeader(WadBaseUrl.GetStatusUri(deviceip), new IRequestListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Parsed with the inherited gson field. An exception here or inside
                    // listener.onSuccess reports -1003, and listener is dereferenced without a
                    // check, so it must be non-null.
                    NetworkItem  data = gson.fromJson(response, new TypeToken<NetworkItem>(){}.getType());

                    listener.onSuccess(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(-1003);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onFailure(VolleyErrorHelper.getErrorCode(error));
            }
        },tag);

        return request;
    }

    public StringRequest getStatus(final IGetStatusCallBack listener, Object tag){

        return  getStatus(WadBaseUrl.DeviceIP,listener,tag);

    }

    //wlan
    public StringRequest getApList(int toyverdion,String deviceip, final IGetApListCallBack listener, Object tag){
        StringRequest request;
        request = super.newStringRequestNoHeader(WadBaseUrl.WlanGetApListUri(toyverdion,deviceip), new IRequestListener() {
            @Override
            public void onSuccess(String response) {

                // An empty body reports -1003 without any parse attempt.
                if(response.equals("")){
                    if (listener != null) {
                        listener.onFailure(-1003);
                    }

                }else {
                    try {
                        // strip the trailing comma the device leaves before the closing bracket
                        String s = "},]";
                        String d = "}]";
                        String s_newRes;
                        // replace changes every occurrence, e.g. [{"ssid":"a"},] becomes
                        // [{"ssid":"a"}], which Gson then reads as an ApScanData.
                        s_newRes = response.replace(s, d);
                        ApScanData data = gson.fromJson(s_newRes, new TypeToken<ApScanData>() {
                        }.getType());

                        listener.onSuccess(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onFailure(-1003);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onFailure(VolleyErrorHelper.getErrorCode(error));
            }
        },tag);

        return request;
    }

    public StringRequest getApList(int toyverdion, final IGetApListCallBack listener, Object tag){


        return getApList(toyverdion,WadBaseUrl.DeviceIP, listener, tag);
    }

    /**
     * Sends a form POST with command wlanConnect1Ap and the network's parameters, and the reply
     * body goes to callback unparsed. Nothing is returned, so this request can only be cancelled
     * through its tag.
     */
    public void connectTo(String deviceip,String ssid,String channel,
                          String auth,String encry,String pwd,String extch,Object tag, final ICommCallBack callback){

        Map<String, String> params = new HashMap<>();
        params.put("command", "wlanConnect1Ap");
        params.put("ssid", ssid);
        params.put("channel", channel);
        params.put("auth", auth);
        params.put("encry", encry);
        // The comparison is case-sensitive and needs a non-null auth. An OPEN network sends the
        // literal pwd NONE and ignores the pwd argument.
        if (auth.equals("OPEN")){
            params.put("pwd", "NONE");
        } else {
            params.put("pwd",pwd);
        }

        params.put("extch", extch);

        super.newStringPostRequest(WadBaseUrl.DeviceUri(deviceip),
                new IRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        callback.onFailure(VolleyErrorHelper.getErrorCode(error));
                    }
                }, params,tag);
    }

    public void connectTo(String ssid,String channel,
                          String auth,String encry,String pwd,String extch,Object tag,final ICommCallBack callback){
        connectTo(WadBaseUrl.DeviceIP,ssid,channel,auth,encry,pwd,extch,tag,callback);

    }
    //wlanconStatus
    public StringRequest getwlanConStatus(String deviceip, final IGetwlanConStatusCallBack listener, Object tag){
        StringRequest request;
        // The connection state comes back as the raw body, and interpreting it is left to the
        // listener.
        request = super.newStringRequestNoHeader(WadBaseUrl.wlanGetConnectStateUri(deviceip), new IRequestListener() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable error) {
                listener.onFailure(VolleyErrorHelper.getErrorCode(error));
            }
        },tag);

        return request;
    }

    public StringRequest getwlanConStatus(final IGetwlanConStatusCallBack listener, Object tag){
        return getwlanConStatus(WadBaseUrl.DeviceIP,listener,tag);
    }

    /**
     * Passes the tag to the inherited cancelRequest, so use the same object given to the request
     * methods above.
     */
    public void cancelRequestByTag(Object tag){
        cancelRequest(tag);

    }
}
