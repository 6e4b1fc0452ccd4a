/*
 * A mutable bean with a default constructor and setters, so fastjson can fill it from the server's
 * JSON. CheckNewOrderService treats url as the order's identity, which keeps it from posting one
 * order twice.
 */
package cn.calsaza.uikit.model;

/** A takeaway order as the server sends it. */
public class OrderInfo {

    private String title;
    private int count;
    private String amount;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
