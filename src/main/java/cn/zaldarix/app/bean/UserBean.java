package cn.zaldarix.app.bean;

/**
 * The logged-in user, as the server's user info gives it and as it is saved under login_user.
 */
public class UserBean {
    public String userName;
    public String phone;
    /** The address of the head picture. */
    public String headPic;
    /** 3 is certified; 1 to 5 otherwise are not. */
    public String status;
    /** Tells the server who asks. */
    public String token;
}
