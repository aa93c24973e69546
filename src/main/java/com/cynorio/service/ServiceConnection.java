package com.cynorio.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds a visible activity to MainService, so the connection is kept while the app is in use.
 */
public class ServiceConnection implements android.content.ServiceConnection {
    private final Activity activity;

    public ServiceConnection(Activity activity) {
        this.activity = activity;
    }

    public void bindService() {
        activity.bindService(new Intent(activity, MainService.class), this, 0);
    }

    public void unbindService() {
        activity.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
