package cn.zaldarix.app.net;

/**
 * Gets code "1" as a failure with the server's message instead of as a tip.
 */
public class DetailedApiCallback extends ApiCallback {

    /**
     * Code "1" then no longer reaches onTips. Other non-zero codes still do.
     */
    public void onFailure(String message) {
    }
}
