/*
 * Keeps one Volley request queue, built from the application object, and creates GET and form-POST
 * string requests that hand the reply or error to an IRequestListener. Each request can carry a
 * tag, and cancelRequest drops every queued request with that tag. Exceptions thrown by a listener
 * are caught and printed, so they never reach Volley's delivery code.
 */
package com.ralneza.jojo.device.controller;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.base.JsonParser;
import com.ralneza.jojo.base.UTF8StringRequest;

import java.net.URLDecoder;
import java.util.Map;

public class WadBaseController extends JsonParser {

    private static WadBaseController _instance;

    /**
     * Creates the shared instance on first use. The context argument is not read: the queue is
     * built from JojoApplication.currentApplication, which must already be set at that point.
     */
    public static WadBaseController getInstance(Context context) {
	if (_instance != null) {
	    return _instance;
	} else {
	    _instance = new WadBaseController();
	    return _instance;
	}
    }

    RequestQueue rq = null;

    public WadBaseController() {
	rq = Volley.newRequestQueue(JojoApplication.currentApplication);
    }

    public synchronized StringRequest newStringRequestNoHeader(
            final String uri, final IRequestListener listener, final Object tag) {
	StringRequest request = null;
	try {
	    // The decoded value is not kept. This call only makes the method throw on a malformed
	    // escape, in which case the catch returns null and nothing is queued.
	    URLDecoder.decode(uri, "utf-8");
	    request = new UTF8StringRequest(Request.Method.GET, uri,
		    new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			    try {
				Log.i("JOJOOS", uri + "====" + response);
				if (listener != null) {
				    listener.onSuccess(response);
				}
			    } catch (Exception e) {
				e.printStackTrace();
			    }

			}

		    }, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
			    try {
				Log.i("JOJOOS", uri + "====" + arg0);
				if (listener != null)
				    listener.onFailure(arg0);
			    } catch (Exception e) {
				e.printStackTrace();
			    }

			}
		    }) {
	    };
	    // A null tag leaves the request untagged, so cancelRequest can never remove it.
	    if (tag != null) {
		request.setTag(tag);
	    }
	    rq.add(request);
	} catch (Exception e) {
	    e.printStackTrace();
	    request = null;
	}
	return request;

    }

    public synchronized StringRequest newStringPostRequest(
            final String uri, final IRequestListener listener,
            final Map<String, String> params, final Object tag) {
	StringRequest request = new UTF8StringRequest(Request.Method.POST, uri,
		new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
			try {
			    if (listener != null) {
				listener.onSuccess(response);
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }

		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError arg0) {
			try {
			    if (listener != null) {
				listener.onFailure(arg0);
			    }
			} catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		}) {
	    // Volley encodes this map as the form body of the POST; a null or empty map sends no body.
	    @Override
	    protected Map<String, String> getParams() {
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
     * Cancels every pending request in the queue whose tag equals the given object.
     */
    public void cancelRequest(Object tag) {
	rq.cancelAll(tag);
    }
}
