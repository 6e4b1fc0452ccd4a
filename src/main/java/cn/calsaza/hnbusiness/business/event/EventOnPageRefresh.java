package cn.calsaza.hnbusiness.business.event;

/** Asks the active screen to reload its page. */
public class EventOnPageRefresh {
}
