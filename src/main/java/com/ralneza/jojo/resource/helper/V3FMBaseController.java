/*
 * Builds and enqueues Volley string requests for subclasses in five variants: GET or POST, with
 * headers from AppDeviceInfoUtil (one POST variant uses the getCUA_Comm set) or without a header
 * override. Each builder first asks NetWorkTypeUtil whether the network may be used. If not, it
 * reports Net_Mobile_Forbidden_Error straight to the listener and returns null without enqueueing
 * anything. Otherwise it wraps the listener in Volley callbacks that log and forward the response
 * or error, tags the request when a tag is given, and adds it to this instance's queue, where
 * cancelRequest can later find it by tag.
 */
package com.ralneza.jojo.resource.helper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.AppDeviceInfoUtil;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.NetWorkTypeUtil;
import com.ralneza.jojo.base.JsonParser;
import com.ralneza.jojo.base.Net_Mobile_Forbidden_Error;
import com.ralneza.jojo.base.UTF8StringRequest;
import com.ralneza.jojo.device.controller.IRequestListener;

import java.util.Map;

public class V3FMBaseController extends JsonParser {
    /**
     * One queue per controller instance, created from JojoApplication.currentApplication when the
     * instance is constructed. Every builder adds to it and cancelRequest cancels from it, so a
     * tag only reaches requests made through the same instance.
     */
    RequestQueue rq = Volley.newRequestQueue(JojoApplication.currentApplication);

    protected V3FMBaseController() {
    }

    /**
     * Builds a GET request for uri that sends the getCUA headers, and enqueues it. It returns the
     * enqueued request, or null when the network check fails; in that case onFailure has already
     * run synchronously on the caller's thread, and any exception it throws reaches the caller. A
     * null listener only silences the callbacks, and a null tag leaves the request untagged.
     */
    protected synchronized StringRequest newStringRequest(final String uri, final IRequestListener listener,
                                                          Object tag) {
        if (!NetWorkTypeUtil.isCanAcceptNetWork()) {
            if (listener != null)
                listener.onFailure(new Net_Mobile_Forbidden_Error());
            return null;
        }
        StringRequest request = new UTF8StringRequest(Request.Method.GET, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        // The catch stops an exception thrown by the listener's onSuccess from
                        // escaping into Volley's response delivery; the exception is only printed.
                        try {
                            Log.e("", uri + "========success========" + response);
                            if (listener != null)
                                listener.onSuccess(response);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("", uri + "=====failed===========" + error.getMessage());
                    if (listener != null)
                        listener.onFailure(error);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            // The header map is fetched from AppDeviceInfoUtil each time Volley asks for headers,
            // not once at build time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppDeviceInfoUtil.getInstance().getCUA();
            }
        };

        // Without a tag, the request can only be cancelled through the returned object, not
        // through cancelRequest.
        if (tag != null) {
            request.setTag(tag);
        }
        rq.add(request);
        return request;
    }


    /**
     * POST variant of newStringRequest: params become the form body through getParams, and the
     * headers come from getCUA. In the network-check branch, an exception from onFailure is caught
     * and printed here instead of reaching the caller.
     */
    protected synchronized StringRequest newStringPostRequest(final String uri, final IRequestListener listener,
                                                              final Map<String, String> params, Object tag) {

        if (!NetWorkTypeUtil.isCanAcceptNetWork()) {
            try {
                if (listener != null)
                    listener.onFailure(new Net_Mobile_Forbidden_Error());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        StringRequest request = new UTF8StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            Log.i("", uri + "========success========" + response);
                            // Params are logged after the response line, so the request body
                            // appears next to the URL in the log.
                            if (params != null)
                                Log.i("", params.toString());
                            if (listener != null)
                                listener.onSuccess(response);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // On error, this variant logs only the params, not the URL or the error
                    // message.
                    if (params != null)
                        Log.i("", params.toString());

                    if (listener != null)
                        listener.onFailure(error);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // With null params it defers to the parent's getParams. If that throws
                // AuthFailureError, the error is printed and null is returned, so the POST carries
                // no form parameters.
                if (params == null) {
                    try {
                        return super.getParams();
                    } catch (AuthFailureError e) {
                        e.printStackTrace();
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppDeviceInfoUtil.getInstance().getCUA();
            }
        };
        if (tag != null) {
            request.setTag(tag);
        }
        rq.add(request);
        return request;
    }

    /**
     * Same as newStringPostRequest except that headers come from getCUA_Comm and the error path
     * logs the URL and message. An exception from onFailure in the network-check branch reaches
     * the caller.
     */
    protected synchronized StringRequest newStringPostRequestComm(final String uri, final IRequestListener listener,
                                                                  final Map<String, String> params, Object tag) {
        if (!NetWorkTypeUtil.isCanAcceptNetWork()) {
            if (listener != null)
                listener.onFailure(new Net_Mobile_Forbidden_Error());
            return null;
        }
        StringRequest request = new UTF8StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            Log.i("", uri + "========success========" + response);

                            if (listener != null)
                                listener.onSuccess(response);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("", uri + "=======failed=========" + error.getMessage());

                    if (listener != null)
                        listener.onFailure(error);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                if (params == null) {
                    try {
                        return super.getParams();
                    } catch (AuthFailureError e) {
                        e.printStackTrace();
                    }
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppDeviceInfoUtil.getInstance().getCUA_Comm();
            }
        };
        if (tag != null) {
            request.setTag(tag);
        }
        rq.add(request);
        return request;
    }


    /**
     * GET builder that keeps the parent request's default headers instead of adding the
     * AppDeviceInfoUtil map; in every other respect it matches newStringRequest, including the
     * null return when the network check fails.
     */
    protected synchronized StringRequest newStringRequest_Noheader(final String uri, final IRequestListener listener,
                                                                   Object tag) {
        if (!NetWorkTypeUtil.isCanAcceptNetWork()) {
            if (listener != null)
                listener.onFailure(new Net_Mobile_Forbidden_Error());
            return null;
        }
        StringRequest request = new UTF8StringRequest(Request.Method.GET, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            Log.i("", uri + "========success========" + response);

                            if (listener != null)
                                listener.onSuccess(response);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("", uri + "=====failed===========" + error.getMessage());

                    if (listener != null)
                        listener.onFailure(error);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        if (tag != null) {
            request.setTag(tag);
        }
        rq.add(request);
        return request;
    }

    /**
     * POST builder with the same params handling as newStringPostRequest but no header override,
     * so only the parent request's default headers are sent.
     */
    protected synchronized StringRequest newStringPostRequest_NoHeader(final String uri, final IRequestListener listener,
                                                                       final Map<String, String> params, Object tag) {
        if (!NetWorkTypeUtil.isCanAcceptNetWork()) {
            if (listener != null)
                listener.onFailure(new Net_Mobile_Forbidden_Error());
            return null;
        }
        StringRequest request = new UTF8StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        try {
                            Log.i("", uri + "========success========" + response);

                            if (listener != null)
                                listener.onSuccess(response);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("", uri + "=======failed=========" + error.getMessage());

                    if (listener != null)
                        listener.onFailure(error);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                if (params == null) {
                    try {
                        return super.getParams();
                    } catch (AuthFailureError e) {
                        e.printStackTrace();
                    }
                }
                return params;
            }
        };
        if (tag != null) {
            request.setTag(tag);
        }
        rq.add(request);
        return request;
    }

    /**
     * Cancels every request in this instance's queue whose tag equals tag; untagged requests are
     * never matched. Volley's cancelAll rejects a null tag, so callers must pass the same non-null
     * object they gave when building.
     */
    public void cancelRequest(Object tag) {
        rq.cancelAll(tag);
    }
}
