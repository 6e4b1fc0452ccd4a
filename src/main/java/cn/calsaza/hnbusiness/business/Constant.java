package cn.calsaza.hnbusiness.business;

/**
 * BASE_URL is built once, when this class loads; a later change to API.HTTP does not reach it.
 */
public class Constant {

    /** The shop's base page. */
    public static final String BASE_URL = API.url("/index.html");
}
