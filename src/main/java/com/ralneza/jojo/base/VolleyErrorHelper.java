package com.ralneza.jojo.base;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

/**
 * Maps the specified error object to an error code.
 */
public class VolleyErrorHelper {
    /**
     * Returns the error code for the given error
     */
    public static int getErrorCode(Object error) {
        if (error instanceof TimeoutError) {
            return -99991;
        } else if (isServerProblem(error)) {
            return -99992;
        }else if(isNetworkProblem(error)){
            return -99990;
        }else if(error instanceof ParseError){//以上都不是，后台返回一定要Json格式数据给客户端
            return -1003;
        }else if (error instanceof Net_Mobile_Forbidden_Error){
        return -2001;
    }
        return -99994;
    }
    /**
     * Determines whether the error is related to network
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

    /**
     * Determines whether the error is related to server
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError)
                || (error instanceof AuthFailureError);
    }

}
