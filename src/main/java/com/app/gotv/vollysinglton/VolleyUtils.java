package com.app.gotv.vollysinglton;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.app.gotv.constant.KeyConstant;
import com.app.gotv.constant.UrlConstant;
import com.app.gotv.interfaces.VolleyResponseListener;
import com.app.gotv.sessionManagement.AppSession;
import com.app.gotv.utils.AppUtil;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Class : VolleyUtils
 * Sends the app's requests on one Volley queue. Each request carries the access token from
 * AppSession (Authorization: Bearer token) once the worker has one. The response body goes
 * to onResponse as a String; on failure onError gets the server's "message", or else the
 * failure's own text.
 */
public class VolleyUtils {

    private static RequestQueue requestQueue = null;
    private static Context queueContext = null;

    /* one queue for the application */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        Context appContext = context.getApplicationContext();
        if (requestQueue == null || queueContext != appContext) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(appContext);
            queueContext = appContext;
        }
        return requestQueue;
    }

    public void GET_METHOD(Context context, String url, VolleyResponseListener listener) {
        addRequest(context, false, Request.Method.GET, url, null, null, listener);
    }

    /* the lists (regions, constituencies, branch names, advocations): a GET like any other */
    public void GET_METHOD_WITH_REGION_CONSTITUENCY_BRANCH_NAME(Context context, String url, VolleyResponseListener listener) {
        GET_METHOD(context, url, listener);
    }

    /**
     * POST of form fields.
     *
     * @param showLoader true to show the loader dialog until the answer comes
     *                   (the login and logout calls pass true)
     */
    public void POST_METHOD(Context context, boolean showLoader, String url, Map<String, String> params, VolleyResponseListener listener) {
        addRequest(context, showLoader, Request.Method.POST, url, params, null, listener);
    }

    public void POST_METHOD_WITH_JSON(Context context, String url, JSONObject jsonObject, VolleyResponseListener listener) {
        addRequest(context, false, Request.Method.POST, url, null, jsonObject.toString(), listener);
    }

    public void PUT_METHOD_WITH_JSON(Context context, String url, JSONObject jsonObject, VolleyResponseListener listener) {
        addRequest(context, false, Request.Method.PUT, url, null, jsonObject.toString(), listener);
    }

    /**
     * PUT without a body.
     *
     * @param showLoader true to show the loader dialog until the answer comes
     */
    public void PUT_METHOD(Context context, boolean showLoader, String url, VolleyResponseListener listener) {
        addRequest(context, showLoader, Request.Method.PUT, url, null, null, listener);
    }

    private void addRequest(Context context, boolean showLoader, int method, String url, final Map<String, String> params,
                            final String jsonBody, final VolleyResponseListener listener) {
        final Dialog loader = showLoader ? AppUtil.showLoaderDialog(context, false) : null;
        if (loader != null) {
            loader.show();
        }
        final String token = AppSession.getInstance(context).getAccessToken();

        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (loader != null) {
                    loader.dismiss();
                }
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loader != null) {
                    loader.dismiss();
                }
                listener.onError(getErrorMessage(error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (!TextUtils.isEmpty(token)) {
                    headers.put(KeyConstant.HEADER_AUTHORIZATION, "Bearer " + token);
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public String getBodyContentType() {
                return jsonBody != null ? "application/json; charset=utf-8" : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws com.android.volley.AuthFailureError {
                return jsonBody != null ? jsonBody.getBytes(StandardCharsets.UTF_8) : super.getBody();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // JSON is UTF-8 when the server names no charset
                String body = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(UrlConstant.SOCKET_TIME_OUT * 1000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue(context).add(request);
    }

    /* the server's {"message"} from the error body, else the failure's own text */
    private static String getErrorMessage(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String message = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8))
                        .optString(KeyConstant.KEY_MESSAGE);
                if (!TextUtils.isEmpty(message)) {
                    return message;
                }
            } catch (Exception e) {
                // not JSON: the failure's own text below
            }
        }
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }
}
