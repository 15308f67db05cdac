/*
 * Wraps one BroadcastReceiver that turns the logout action, sent through LocalBroadcastManager,
 * into a call on the Callbacks given to the constructor. register subscribes it for that action
 * alone and unregister removes it again.
 */
package com.valtatix.alarmstreamer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Forwards the local logout broadcast of {@link AppEventBroadcaster} to Callbacks. The same
 * instance must be registered and unregistered with LocalBroadcastManager for the same context.
 */
public class AppEventReceiver {

    /**
     * Built once in the constructor, so register and unregister always act on the same receiver
     * object.
     */
    private BroadcastReceiver mBroadcastReceiver;

    public AppEventReceiver(final Callbacks callbacks) {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only this action, and this check keeps any other intent away
                // from onLogout.
                if (AppEventBroadcaster.ACTION_ON_LOGOUT.equals(intent.getAction())) {
                    callbacks.onLogout();
                }
            }
        };
    }

    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter(AppEventBroadcaster.ACTION_ON_LOGOUT);
        LocalBroadcastManager.getInstance(context).registerReceiver(
                mBroadcastReceiver, intentFilter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
    }

    public interface Callbacks {
        void onLogout();
    }
}
