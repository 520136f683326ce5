package cn.zaldarix.app;

/**
 * The server's addresses, all on one server address. That address is a setting: the system property
 * zaldarix.server, else the stand-in server's default on this machine; setServer points it elsewhere.
 */
public class AppUrls {
    public static String CITY_LIST;
    public static String RECHARGE_INFO_URL;
    /** Signs a recharge order (field orderInfo) with the merchant key, which stays on the server. */
    public static String RECHARGE_SIGN_URL;
    public static String RECHARGE_NOTIFY_URL;
    public static String LOGOUT_URL;
    public static String USER_INFO_URL;
    /** One card picture (fields pic, picName, picType). */
    public static String uploadPicUrl;
    /** Several card pictures at once. */
    public static String UPLOAD_AUTH_PICS;

    static {
        setServer(System.getProperty("zaldarix.server", "http://localhost:8080"));
    }

    public static void setServer(String server) {
        CITY_LIST = server + "/city/list";
        RECHARGE_INFO_URL = server + "/recharge/info";
        RECHARGE_SIGN_URL = server + "/recharge/sign";
        RECHARGE_NOTIFY_URL = server + "/recharge/notify";
        LOGOUT_URL = server + "/user/logout";
        USER_INFO_URL = server + "/user/info";
        uploadPicUrl = server + "/upload/pic";
        UPLOAD_AUTH_PICS = server + "/upload/authPics";
    }
}
