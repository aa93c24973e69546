package com.cynorio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cynorio.App;

/**
 * Keeps the dispatch connection: a start connects the client, a StopEvent on the app bus stops the service and
 * closes the client.
 */
public class MainService extends Service {
    private App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = (App) getApplication();
        app.getEventBus().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        app.getClient().connect();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    public void onEvent(StopEvent event) {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        app.getEventBus().unregister(this);
        app.getClient().close();
        super.onDestroy();
    }

    public static class StopEvent {
    }
}
