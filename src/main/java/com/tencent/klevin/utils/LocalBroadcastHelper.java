/*
 * Delivers intents inside the process to receivers registered here, matching each one against its
 * IntentFilter and posting onReceive to the main thread with the application context. Receivers
 * and filters live in two parallel lists kept in step by index, and all access is synchronized on
 * the singleton.
 */
package com.tencent.klevin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/** 进程内广播：只送到在这里登记的接收者，在主线程回调。 */
public final class LocalBroadcastHelper {
    /**
     * Created on the first getInstance; later calls ignore their Context argument.
     */
    private static LocalBroadcastHelper instance;

    private final Context appContext;
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private final List<IntentFilter> filters = new ArrayList<>();

    private LocalBroadcastHelper(Context context) {
        // The application context is kept so the singleton does not hold on to an Activity.
        appContext = context.getApplicationContext();
    }

    public static synchronized LocalBroadcastHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastHelper(context);
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Duplicates are allowed: registering a receiver twice gives two entries and two
        // deliveries.
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        // Only the first entry for the receiver is removed, and the same index is removed from
        // both lists to keep them paired.
        int index = receivers.indexOf(receiver);
        if (index >= 0) {
            receivers.remove(index);
            filters.remove(index);
        }
    }

    public synchronized void sendBroadcast(final Intent intent) {
        for (int i = 0; i < receivers.size(); i++) {
            // IntentFilter.match returns a negative code when the intent does not match; the last
            // argument is only a log tag.
            if (filters.get(i).match(intent.getAction(), intent.getType(), intent.getScheme(), intent.getData(),
                    intent.getCategories(), "LocalBroadcastHelper") >= 0) {
                final BroadcastReceiver receiver = receivers.get(i);
                // Delivery is asynchronous even when sending from the main thread, so onReceive
                // runs after sendBroadcast returns.
                ThreadUtils.getHandler().post(() -> receiver.onReceive(appContext, intent));
            }
        }
    }
}
