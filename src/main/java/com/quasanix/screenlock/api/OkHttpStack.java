/*
 * Adapts Volley requests to OkHttp calls. executeRequest builds a client with the request's
 * timeout and copies the URL and headers, then setMethodAndBody maps the Volley method and body
 * onto the builder. The call runs synchronously, and its status, headers and body are copied into
 * Volley's HttpResponse.
 */
package com.quasanix.screenlock.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley 的网络层，用 OkHttp 发请求：带上请求的方法、头和请求体。
 * OkHttp 默认的 ProxySelector 遵循 http.proxyHost/http.proxyPort 等系统代理设置。
 */
public class OkHttpStack extends BaseHttpStack {

	private final OkHttpClient mClient;

	public OkHttpStack() {
		this(new OkHttpClient());
	}

	public OkHttpStack(OkHttpClient client) {
		mClient = client;
	}

	@Override
	public HttpResponse executeRequest(com.android.volley.Request<?> request, Map<String, String> additionalHeaders)
			throws IOException, AuthFailureError {
		int timeoutMs = request.getTimeoutMs();
		// newBuilder shares mClient's connection pool and dispatcher, and only this call gets the
		// request's timeout for connecting, reading and writing.
		OkHttpClient client = mClient.newBuilder()
				.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
				.build();

		Request.Builder builder = new Request.Builder().url(request.getUrl());
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}
		// header() replaces any earlier value with the same name, so additionalHeaders override
		// the request's own headers.
		for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}
		setMethodAndBody(builder, request);

		Response response = client.newCall(builder.build()).execute();
		try {
			List<Header> headers = new ArrayList<Header>();
			Headers responseHeaders = response.headers();
			// Headers are copied by index, so repeated names stay as separate entries in their
			// original order.
			for (int i = 0; i < responseHeaders.size(); i++) {
				headers.add(new Header(responseHeaders.name(i), responseHeaders.value(i)));
			}
			ResponseBody body = response.body();
			if (body == null) {
				return new HttpResponse(response.code(), headers);
			}
			// bytes() reads the whole body into memory, and the finally block closes the response
			// on every path, including a failed read.
			return new HttpResponse(response.code(), headers, body.bytes());
		} finally {
			response.close();
		}
	}

	@SuppressWarnings("deprecation")
	private static void setMethodAndBody(Request.Builder builder, com.android.volley.Request<?> request)
			throws AuthFailureError {
		switch (request.getMethod()) {
		case Method.DEPRECATED_GET_OR_POST:
			// 旧式请求：有 post 体就 POST，否则 GET
			byte[] postBody = request.getPostBody();
			if (postBody != null) {
				builder.post(RequestBody.create(MediaType.parse(request.getPostBodyContentType()), postBody));
			} else {
				builder.get();
			}
			break;
		case Method.GET:
			builder.get();
			break;
		case Method.DELETE:
			// DELETE carries a body only when the request supplies one, while OPTIONS and TRACE
			// are always sent without a body.
			if (request.getBody() != null) {
				builder.delete(createBody(request));
			} else {
				builder.delete();
			}
			break;
		case Method.POST:
			builder.post(createBody(request));
			break;
		case Method.PUT:
			builder.put(createBody(request));
			break;
		case Method.HEAD:
			builder.head();
			break;
		case Method.OPTIONS:
			builder.method("OPTIONS", null);
			break;
		case Method.TRACE:
			builder.method("TRACE", null);
			break;
		case Method.PATCH:
			builder.patch(createBody(request));
			break;
		default:
			throw new IllegalStateException("Unknown method type.");
		}
	}

	private static RequestBody createBody(com.android.volley.Request<?> request) throws AuthFailureError {
		byte[] body = request.getBody();
		// OkHttp rejects POST, PUT and PATCH without a body, so a null body becomes an empty one.
		if (body == null) {
			body = new byte[0];
		}
		return RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
	}
}
