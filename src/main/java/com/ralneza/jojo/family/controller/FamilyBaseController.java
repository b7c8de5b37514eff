/*
 * Sends GET and POST requests through one Volley queue and reports each outcome through a small
 * success/failure callback. A GET can fall back to text stored in JojoConfig under a caller-given
 * name. The fallback is used both when the device reports it can't accept network traffic and when
 * the request fails. A successful GET whose body holds a status 200 marker is saved under that
 * name. POSTs never touch that store, and a tag on a request lets cancelRequest drop every pending
 * request that shares it.
 */
package com.ralneza.jojo.family.controller;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.NetWorkTypeUtil;
import com.ralneza.jojo.base.JsonParser;
import com.ralneza.jojo.base.Net_Mobile_Forbidden_Error;
import com.ralneza.jojo.base.UTF8StringRequest;

import java.util.Map;

public class FamilyBaseController extends JsonParser{
	
	protected FamilyBaseController() {
	}
	
	/**
	 * onSuccess gets either fresh response text or cached text, and the caller can't tell which;
	 * onFailure gets Net_Mobile_Forbidden_Error when offline, otherwise the VolleyError.
	 */
	protected interface IRequestListener{
		void onSuccess(String content);
		void onFailure(Throwable err);
	}
	
	
	/**
	 * Created once per instance when the object is constructed, from
	 * JojoApplication.currentApplication.
	 */
	RequestQueue rq = Volley.newRequestQueue(JojoApplication.currentApplication);
	
	
	/**
	 * Returns the queued request, or null when the call was settled offline without queuing; name
	 * is the cache key and iscache controls both reading and writing it.
	 */
	protected synchronized StringRequest newStringRequest(final String uri ,final IRequestListener listener,final Object tag,final String name,final boolean iscache){
		StringRequest req = null;
		try {
			// If this check throws, the trace is printed and the request is still sent as though
			// online.
			if(!NetWorkTypeUtil.isCanAcceptNetWork()){
				// offline: answer from the cached response if caching is allowed
				String content = JojoConfig.getInstance().getCustomInfo(name);
				// A stored entry is used only if it is non-empty and iscache is true, so
				// iscache=false with a stored entry still ends in onFailure.
				if(content!=null&&!content.equals("")&&iscache){
					listener.onSuccess(content);
					Log.i("cache", uri+"===kkkkkkkkk====="+content);
				}else{
					Log.i("cache", uri+"====网络错误====="+content);
					if(listener!=null){
						listener.onFailure(new Net_Mobile_Forbidden_Error());
					}
				}
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		req = new UTF8StringRequest(Request.Method.GET, uri, new Response.Listener<String>(){
			@Override
			public void onResponse(String content) {
				try {
					Log.i(uri+"==========="+content+"===============================content");
					if(listener!=null){
						listener.onSuccess(content);
					}
					// The write comes after the listener runs and needs the literal text
					// "status":200 with no spaces, so a failed response never replaces a good
					// cached entry.
					if(iscache&&content.contains("\"status\":200")){
						JojoConfig.getInstance().setCustomInfo(name, content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}}, new Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError error) {
					try {
						// A network or server error degrades to the last saved success exactly as
						// the offline branch does.
						String content = JojoConfig.getInstance().getCustomInfo(name);
						if(content!=null&&!content.equals("")&&iscache){
							listener.onSuccess(content);
							Log.i(uri+"==========="+error+"===============================content");
						}else{
							Log.i(uri+"======error====="+error.getMessage());
							if(listener!=null){
								listener.onFailure(error);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}});
		if(tag!=null){
			req.setTag(tag);
		}
		// Queuing starts the request asynchronously; the callbacks run later.
		rq.add(req);
		return req;
	}
	
	
	/**
	 * Same offline check as GET, but never falls back to cached text; params become the form body.
	 */
	protected synchronized StringRequest newStringPostRequest(final String uri ,final IRequestListener listener,final Map<String, String> params,final Object tag){
		StringRequest req = null;
		try {
			if(!NetWorkTypeUtil.isCanAcceptNetWork()){
				if(listener!=null){
					listener.onFailure(new Net_Mobile_Forbidden_Error());
				}
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		req = new UTF8StringRequest(Request.Method.POST, uri,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String content) {
		            	try {
		            		Log.i(uri+"==========="+content+"===============================content");
		            		if(listener!=null){
		            			listener.onSuccess(content);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
		            }
		        },
		        new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							Log.i(uri+"========="+"failed=="+error);
							if(listener!=null){
								listener.onFailure(error);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}}) {
		              @Override
		              protected Map<String, String> getParams() {
		                  return params;
		              }
		        };
				if(tag!=null){
					req.setTag(tag);
				}
			rq.add(req);
			return req;
	}
	
	/**
	 * Cancels every request in this instance's queue whose tag matches; requests created with a
	 * null tag were never tagged, so this can't reach them.
	 */
	public void cancelRequest(Object tag){
		rq.cancelAll(tag);
	}

}
