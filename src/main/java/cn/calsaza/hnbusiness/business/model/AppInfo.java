package cn.calsaza.hnbusiness.business.model;

/** The app's run state that getAppInfo reports. */
public class AppInfo {

    /**
     * One shared instance; getAppInfo reports isLoadFinish as false until it is set.
     */
    public static final AppInfo INSTANCE = new AppInfo();

    /** Set once a page has loaded. */
    public boolean isLoadFinish;
}
