package cn.calsaza.hnbusiness.business.event;

/** Asks the screens to sync their cookies (or only the language cookie) and reload. */
public class EventOnForcePageReload {

    /**
     * true after a language change, false after logout, which resyncs all cookies.
     */
    private final boolean isSwitchLang;

    public EventOnForcePageReload(boolean isSwitchLang) {
        this.isSwitchLang = isSwitchLang;
    }

    public boolean isSwitchLang() {
        return isSwitchLang;
    }
}
