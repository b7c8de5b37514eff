package com.ralneza.jojo.device.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.base.VolleyErrorHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;

/**
 * 通用回调
 */
public class CommonResponse<T> implements IRequestListener {

    private V3FMHelper.IBaseListener<T> callback;

    public CommonResponse(V3FMHelper.IBaseListener<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {

        try {
            // Only fields marked @Expose are read from the body; unmarked fields keep their
            // defaults.
            Gson gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
            BaseResult<T> result = gson.fromJson(response, new TypeToken<BaseResult<T>>(){}.getType());

            // Only status 200 counts as success; any other status is passed to onFailure as the
            // error code.
            if (result.getStatus() == 200) { //返回成功
                if (callback != null) {
                    callback.onSuccess(result);
                }
            } else  { //返回失败
                if (callback != null) {
                    callback.onFailure(result.getStatus());
                }
            }

        } catch (Exception e){

            // Malformed JSON, or an empty body that Gson turns into null, ends here as -1003. A
            // throw from callback.onSuccess also lands here, so onFailure can follow onSuccess.
            if (callback != null) {
                callback.onFailure(-1003);
            }

            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(Throwable error) {

        try{
            if (callback != null) {
                callback.onFailure(VolleyErrorHelper.getErrorCode(error));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
