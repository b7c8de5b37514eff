package com.ralneza.jojo.base;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

/**
 * StringRequest that always decodes the body as UTF-8, whatever charset the response header
 * names (Volley's default is ISO-8859-1 when none is given). Subclasses may override getParams
 * and getHeaders.
 */
public class UTF8StringRequest extends StringRequest
{
	public UTF8StringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener)
	{
		super(method, url, listener, errorListener);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response)
	{
		String parsed;
		try
		{
			parsed = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}
}
