package cn.calsaza.uikit.model;

/** Posted when the order notice is closed. */
public class EventOnCloseNotice {
}
