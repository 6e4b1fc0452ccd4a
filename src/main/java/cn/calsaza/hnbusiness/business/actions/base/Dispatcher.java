/*
 * Keeps, for each activity, a map of name to Store. The outer map holds the activity weakly, so a
 * finished screen's stores can be collected even without unregister. Registering again under the
 * same name replaces the earlier store.
 */
package cn.calsaza.hnbusiness.business.actions.base;

import android.app.Activity;

import cn.calsaza.hnbusiness.business.store.Store;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/** Hands each action to the stores that its screen registered. */
public class Dispatcher {

    private static final Map<Activity, Map<String, Store>> STORES = new WeakHashMap<>();

    public static void register(Activity owner, String name, Store store) {
        STORES.computeIfAbsent(owner, key -> new LinkedHashMap<>()).put(name, store);
    }

    public static void unregister(Activity owner) {
        STORES.remove(owner);
    }

    public static void dispatch(Action action) {
        // Only the stores of the action's own activity get the action, in the order they were
        // registered. When none are registered, the page is never answered.
        Map<String, Store> stores = STORES.get(action.activity);
        if (stores == null) return;
        for (Store store : stores.values()) {
            store.onAction(action);
        }
    }
}
