/*
 * A Volley JSON request with a fixed timeout and retry policy that decodes the response body as
 * UTF-8 before parsing it into a JSONObject. Decoding and parse failures become ParseError
 * responses.
 */
package com.quasanix.screenlock.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequestUTF8 extends JsonObjectRequest {
	public JsonObjectRequestUTF8(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
		// Volley's DefaultRetryPolicy takes the timeout in milliseconds, the retry count and the
		// backoff multiplier, so the first attempt waits 20000 ms and the single retry waits 20000
		// + 20000 × 1 = 40000 ms.
		setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1));
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// Forces UTF-8 and ignores any charset named in the response headers.
			String jsonString = new String(response.data,"UTF-8");
			// Cache headers are still parsed from the response, so Volley's caching works the same
			// as for a plain JsonObjectRequest.
			return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			// A body that is not a valid JSON object goes to the error listener as a ParseError
			// and never reaches the success listener.
			return Response.error(new ParseError(je));
		}  
	}
}
