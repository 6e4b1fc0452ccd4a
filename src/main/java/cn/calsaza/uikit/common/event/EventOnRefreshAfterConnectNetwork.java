package cn.calsaza.uikit.common.event;

/** Posted when the network comes back after a loss. */
public class EventOnRefreshAfterConnectNetwork {
}
