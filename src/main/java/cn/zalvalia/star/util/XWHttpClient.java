/*
 * Sends app requests through one shared AsyncHttpClient and routes the parsed JSON to a
 * RequsetBackListener. Every public overload ends in request. It can show the loading dialog,
 * sends the GET or POST, and on the answer picks exactly one listener callback by errorCode or
 * failure. Then it hides the dialog and calls finish. The list overloads first turn their
 * parameters into a multipart RequestParams. A missing file ends the call right there with onError
 * and finish, before any dialog or request.
 */
package cn.zalvalia.star.util;

import android.content.Context;

import cn.zalvalia.star.R;
import cn.zalvalia.star.app.Constants;
import cn.zalvalia.star.bean.BaseRequestBean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 网络请求: each action goes to Constants.SERVER_URL + action; the answer is JSON read into the
 * given bean class. Positional parameters go as multipart fields p0, p1, ... (files as file parts).
 * The int argument is not used; the boolean before the parameters shows a loading dialog.
 */
public class XWHttpClient {

	/** errorCode of 余额不足, which the callers handle in onSuccess */
	public static final int NOT_ENOUGH_COIN = 2;
	/** errorCode of 秀场已满 */
	public static final int ROOM_FULL = 3;

	/**
	 * Created on first use by newIntance and shared by every caller after that.
	 */
	private static XWHttpClient mClient;
	private AsyncHttpClient mHttpClient = new AsyncHttpClient() {
		/** a context of its own for each request: the shared one hands a request the connection of another */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// The new BasicHttpContext has the shared context as its parent. Attributes set during
			// this request stay local, while lookups still fall through to the shared one.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};

	public static XWHttpClient newIntance() {
		if (mClient == null) {
			mClient = new XWHttpClient();
		}
		return mClient;
	}

	public void postResponseInfo(Context context, int version, String action, boolean showDialog,
			RequestParams params, Class<? extends BaseRequestBean> cls, RequsetBackListener listener) {
		request(context, true, action, showDialog, params, cls, listener);
	}

	public void getRespondInfo(Context context, int version, String action, boolean showDialog,
			RequestParams params, Class<? extends BaseRequestBean> cls, RequsetBackListener listener) {
		request(context, false, action, showDialog, params, cls, listener);
	}

	public void postResponseInfo(Context context, String action, boolean showDialog,
			ArrayList<Object> params, Class<? extends BaseRequestBean> cls, RequsetBackListener listener) {
		postResponseInfo(context, 1, action, showDialog, params, cls, listener);
	}

	/**
	 * Index i becomes field pi. A list of "abc", 5 and a File sends p0="abc", p1="5" and p2 as a
	 * file part. A null element goes as the text "null".
	 */
	public void postResponseInfo(Context context, int version, String action, boolean showDialog,
			ArrayList<Object> params, Class<? extends BaseRequestBean> cls, RequsetBackListener listener) {
		RequestParams requestParams = new RequestParams();
		// Forces a multipart body even when the list holds no file.
		requestParams.setForceMultipartEntityContentType(true);
		try {
			for (int i = 0; i < params.size(); i++) {
				Object value = params.get(i);
				if (value instanceof File) {
					requestParams.put("p" + i, (File) value);
				} else {
					requestParams.put("p" + i, String.valueOf(value));
				}
			}
		} catch (FileNotFoundException e) {
			listener.onError(context.getString(R.string.error_network));
			listener.finish();
			return;
		}
		request(context, true, action, showDialog, requestParams, cls, listener);
	}

	public void postResponseInfo(Context context, int version, boolean upload, String action,
			boolean showDialog, ArrayList<Object> params, Class<? extends BaseRequestBean> cls,
			RequsetBackListener listener) {
		postResponseInfo(context, version, action, showDialog, params, cls, listener);
	}

	private void request(final Context context, boolean post, String action, final boolean showDialog,
			RequestParams params, final Class<? extends BaseRequestBean> cls,
			final RequsetBackListener listener) {
		if (showDialog) {
			ShowUtils.showLoadingDialog(context, null);
		}
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				BaseRequestBean bean;
				try {
					// Gson returns null for an empty body and throws JsonParseException, or its
					// JsonSyntaxException subclass, for malformed JSON. Both cases end in the
					// network-error message.
					bean = new Gson().fromJson(response, cls);
				} catch (JsonParseException e) {
					bean = null;
				}
				if (bean == null) {
					listener.onError(context.getString(R.string.error_network));
				} else if (bean.errorCode == 0 || bean.errorCode == NOT_ENOUGH_COIN) {
					listener.onSuccess(bean);
				} else if (bean.errorCode == ROOM_FULL) {
					listener.onFill();
				} else {
					// Any other code passes on the server's msg, which is null when the JSON has
					// no msg field.
					listener.onError(bean.msg);
				}
				// done runs after the callback, so the dialog stays up while the listener handles
				// the answer, and finish always comes last.
				done();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
				// Non-2xx statuses, timeouts and no connection all end here alike; the response
				// body is ignored.
				listener.onError(context.getString(R.string.error_network));
				done();
			}

			private void done() {
				if (showDialog) {
					ShowUtils.hideLoadingDialog(context);
				}
				listener.finish();
			}
		};
		// action is appended as it is, so it has to carry any separator that SERVER_URL lacks.
		String url = Constants.SERVER_URL + action;
		if (post) {
			mHttpClient.post(context, url, params, handler);
		} else {
			mHttpClient.get(context, url, params, handler);
		}
	}
}
