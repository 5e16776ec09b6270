package cn.zaldarix.app.bean;

/**
 * The logged-in user, stored as JSON under "login_user". userType "3" is an enterprise user.
 */
public class UserBean {
    /**
     * NetworkRequest adds this to every request body when it is not null.
     */
    public String userId;
    public String userType;
}
