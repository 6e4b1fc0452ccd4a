package cn.calsaza.hnbusiness.function.event;

/** Posted when the order detail is opened: the order notice goes away. */
public class EventOnViewDetail {
}
