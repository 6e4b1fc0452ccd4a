package cn.calsaza.uikit.model;

/** Posted when the poller finds a new takeaway order. */
public class EventOnCheckNewOrder {

    private final OrderInfo orderInfo;

    /**
     * Carries the order whose url was just stored as the last one posted.
     */
    public EventOnCheckNewOrder(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }
}
