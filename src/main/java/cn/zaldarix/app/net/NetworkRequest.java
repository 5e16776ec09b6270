/*
 * Sends each call as a form POST through one shared Volley queue. The body is the caller's
 * parameters plus the logged-in user's id, and the URL is the saved or default host joined with
 * the path. deliver parses the raw answer and picks one callback method by its code. Transport
 * errors and unreadable JSON both reach onNetError.
 */
package cn.zaldarix.app.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cn.zaldarix.app.bean.UserBean;
import cn.zaldarix.lixiangchuxing.R;
import common.lib.util.JsonUtils;
import common.lib.util.Logger;
import common.lib.util.PrefUtils;
import common.lib.util.StringUtils;

/**
 * Posts to the app's server and hands its answer {"code", "message", "data"} to a callback.
 */
public class NetworkRequest {

    private static RequestQueue queue;

    public static void request(Context context, String path, Map<String, String> params,
                               final ApiCallback callback) {
        // The queue is created lazily from the application context, so it does not hold on to the
        // screen that first calls here.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // The caller's own map becomes the body, so the added userId also shows up in that map.
        final Map<String, String> body = params == null ? new HashMap<String, String>() : params;
        String loginUser = PrefUtils.getString(context, "login_user", "");
        if (!StringUtils.isEmpty(loginUser)) {
            // The user is read from the JSON saved under "login_user". When no user is saved, or
            // the saved one has no userId, the request goes out without it.
            UserBean user = JsonUtils.parse(loginUser, UserBean.class);
            if (user != null && user.userId != null) {
                body.put("userId", user.userId);
            }
        }
        // Host and path are joined with no separator, so the host must end in "/". For example, a
        // host ending in "/api/" plus "gifts" gives ".../api/gifts".
        String url = PrefUtils.getString(context, "api_host", context.getString(R.string.api_host)) + path;
        Logger.debug("NetworkRequest", url + " " + body);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley calls these listeners on the main thread, so callbacks may touch
                        // views.
                        deliver(response, callback);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onNetError(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return body;
            }
        };
        // Volley's response cache is disabled, so each call reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    private static void deliver(String response, ApiCallback callback) {
        String code, message, data;
        try {
            JSONObject json = new JSONObject(response);
            // A missing code throws and is reported as a ParseError. getString also turns a
            // numeric code into text, so 0 and "0" act alike.
            code = json.getString("code");
            message = json.optString("message");
            Object value = json.opt("data");
            // data is passed on as its JSON text, or as null when it is absent or JSON null. For
            // example, {"code":"0","data":[{...}]} hands onSuccess the text "[{...}]".
            data = value == null || value == JSONObject.NULL ? null : value.toString();
        } catch (JSONException e) {
            callback.onNetError(new ParseError(e));
            return;
        }
        // Code "0" is a success. Code "1" reaches onFailure only for a DetailedApiCallback;
        // otherwise it is a tip, like every other code.
        if ("0".equals(code)) {
            callback.onSuccess(data);
        } else if ("1".equals(code) && callback instanceof DetailedApiCallback) {
            ((DetailedApiCallback) callback).onFailure(message);
        } else {
            callback.onTips(code, message);
        }
    }
}
