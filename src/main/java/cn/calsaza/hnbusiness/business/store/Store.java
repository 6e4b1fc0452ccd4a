package cn.calsaza.hnbusiness.business.store;

import cn.calsaza.hnbusiness.business.actions.base.Action;

/** Does the work of the actions it knows and answers the page; others pass by. */
public interface Store {

    /**
     * Called with every action of its screen; ignore unknown types without answering.
     */
    void onAction(Action action);
}
