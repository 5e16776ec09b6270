package cn.zaldarix.app.net;

import com.android.volley.VolleyError;

/**
 * The answer to one request: code "0" is a success, any other code a tip, no answer a net error.
 */
public class ApiCallback {

    /**
     * All three do nothing by default, so override only the answers you need.
     */
    public void onSuccess(String data) {
    }

    public void onTips(String code, String message) {
    }

    public void onNetError(VolleyError error) {
    }
}
