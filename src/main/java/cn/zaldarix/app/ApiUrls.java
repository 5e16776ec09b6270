/*
 * Path constants that NetworkRequest.request appends directly to the saved or default host;
 * PushMsgServer uses UNREAD_MESSAGES, and the home-screen test serves data under SWAP_SHOW_PICS's
 * value.
 */
package cn.zaldarix.app;

/**
 * The server's API paths, relative to the server address.
 */
public class ApiUrls {
    public static final String SWAP_SHOW_PICS = "swapShowPics";
    public static final String GIFTS = "gifts";
    public static final String NOTIFICATION = "notification";
    public static final String ORDER_CHARGE_TYPE = "orderChargeType";
    public static final String CURRENT_ORDER = "currentOrder";
    public static final String ENTERPRISE_STATUS = "enterpriseStatus";
    public static final String UNREAD_MESSAGES = "unreadMessages";
}
