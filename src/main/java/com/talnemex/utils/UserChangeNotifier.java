/*
 * Records when the signed-in user changed and announces it with the "on_user_changed_action" local
 * broadcast. refreshUserAsync posts to the main thread, invalidates the security state, then runs
 * onUserChanged.
 */
package com.talnemex.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class UserChangeNotifier {
    private long lastUserChangeTime;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private static UserChangeNotifier instance;

    private UserChangeNotifier(){}

    public static UserChangeNotifier getInstance() {
        if(instance == null){
            instance = new UserChangeNotifier();
        }
        return instance;
    }

    public void refreshUserAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                com.talnemex.v3.entities.SecurityManager.INSTANCE.invalidateSecurity();
                onUserChanged();
            }
        });
    }

    public void onUserChanged() {
        lastUserChangeTime = System.currentTimeMillis();
        // Throws if TvLocalBroadcastManager.init has not run; the time is already stored by then.
        TvLocalBroadcastManager.get().sendBroadcast(new Intent("on_user_changed_action"));
    }

    /**
     * Returns 0 until the first change.
     */
    public long getLastUserChangeTime() {
        return lastUserChangeTime;
    }
}
