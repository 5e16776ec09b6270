package cn.zaldarix.app.activity.actmsg;

/**
 * One message to the user.
 */
public class MessageBean {
    /**
     * Gson fills these fields from the server's JSON, so the names must match its keys.
     */
    public String messageId;
    public String title;
    public String content;
    public String createTime;
}
