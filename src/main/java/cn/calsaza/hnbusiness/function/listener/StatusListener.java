package cn.calsaza.hnbusiness.function.listener;

/** Told when a page call starts and when it has been handled. */
public interface StatusListener {

    /**
     * start and end bracket one handler call on the bridge.
     */
    void start();

    void end();
}
