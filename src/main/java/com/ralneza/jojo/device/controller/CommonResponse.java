/*
 * Turns a raw response body into a BaseResult<T> and reports it to an IBaseListener. onSuccess
 * parses with Gson, then forwards the result when its status is 200 and only the status code
 * otherwise. onFailure maps a transport error to a code. resultType supplies the concrete result
 * type that parsing needs, and a null callback makes every outcome silent.
 */
package com.ralneza.jojo.device.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.base.VolleyErrorHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Arrays;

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
            // Only fields marked with Gson's @Expose are read; all others keep their defaults.
            Gson gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
            BaseResult<T> result = gson.fromJson(response, resultType());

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

            // Parse errors land here and report -1003. So does a null result (Gson returns null
            // for an empty body) and an exception thrown by the callback's own onSuccess.
            if (callback != null) {
                callback.onFailure(-1003);
            }

            e.printStackTrace();
        }

    }

    /**
     * Because T is erased, this reads the type argument from the callback's runtime class instead.
     * It scans the directly implemented interfaces plus the superclass for IBaseListener<X> with a
     * concrete X, so an anonymous IBaseListener<Device> yields BaseResult<Device>. Only that one
     * level is checked; otherwise the fallback keeps T unresolved.
     */
    private Type resultType() {
        if (callback != null) {
            Class<?> c = callback.getClass();
            Type[] interfaces = c.getGenericInterfaces();
            Type[] types = Arrays.copyOf(interfaces, interfaces.length + 1);
            types[interfaces.length] = c.getGenericSuperclass();
            for (Type t : types) {
                if (t instanceof ParameterizedType
                        && ((ParameterizedType) t).getRawType() == V3FMHelper.IBaseListener.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (!(arg instanceof TypeVariable)) {
                        return TypeToken.getParameterized(BaseResult.class, arg).getType();
                    }
                }
            }
        }
        return new TypeToken<BaseResult<T>>(){}.getType();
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
