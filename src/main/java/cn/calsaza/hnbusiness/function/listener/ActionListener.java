package cn.calsaza.hnbusiness.function.listener;

/** Hands a page call, or a view's choice, to the screen that handles it. */
public interface ActionListener<T> {

    /**
     * May receive null; saveImage passes null for an empty payload.
     */
    void onAction(T data);
}
