/*
 * HNClientFactory calls exactly one of these per request, on the main thread.
 */
package cn.calsaza.hnbusiness.nativeui.common.callback;

public interface HNCallback<T, E> {

    void onSuccess(T data);

    void onFail(E error);
}
