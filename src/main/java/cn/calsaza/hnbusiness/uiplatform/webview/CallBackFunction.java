package cn.calsaza.hnbusiness.uiplatform.webview;

/** Answers one page call. */
public interface CallBackFunction {

    /**
     * The string reaches the page as window.onHNCallback's second argument.
     */
    void onCallBack(String data);
}
