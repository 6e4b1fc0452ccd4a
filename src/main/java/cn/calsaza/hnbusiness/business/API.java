package cn.calsaza.hnbusiness.business;

/**
 * The backend's address, set in this one place. HTTP follows the scheme of the server's config.
 */
public class API {

    /**
     * Not final, so the scheme can change at run time; url() reads it on every call.
     */
    public static String HTTP = "http://";

    public static final String HOST = "localhost:18480";

    public static final String APP_CONFIG = "/app/config";
    public static final String APP_VERSION = "/app/version";
    public static final String NEWEST_ORDER = "/order/newest";

    public static String url(String path) {
        return HTTP + HOST + path;
    }
}
