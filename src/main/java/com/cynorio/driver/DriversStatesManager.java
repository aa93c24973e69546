/*
 * Polls the server for every driver's ready state while the socket session is authenticated. Each
 * auth event from the app's event bus replaces any running poll with a new FetchStatesTask on the
 * shared Timer. That task first runs after 10 s and then every 30 s, and a connection-state event
 * stops it. Each run calls DriversStatesRequest.request() synchronously on the timer thread, marks
 * each listed driver ready or not, then tells DriverParking to refresh.
 */
package com.cynorio.driver;

import com.cynorio.App;
import com.cynorio.db.Driver;
import com.cynorio.db.DriverParking;
import com.cynorio.http.request.DriversStatesRequest;
import com.cynorio.json.DriverState;
import com.cynorio.socket.SocketEvents;
import com.cynorio.utils.TimeUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DriversStatesManager {
    private App app;
    private TimerTask timerTask;
    /**
     * One Timer thread serves the life of the manager; tasks are swapped on it and the timer
     * itself is never recreated.
     */
    private final Timer timer;

    public DriversStatesManager(App app) {
        this.app = app;

        app.getEventBus().register(this);

        timer = new Timer();
    }

    public void onEvent(SocketEvents.AuthEvent event) {
        scheduleFetchStates();
    }

    private void scheduleFetchStates() {
        // A cancelled TimerTask cannot be scheduled again, so the old task is cancelled and a
        // fresh instance is made. This keeps a single poll running even after repeated auth
        // events.
        cancelFetchStates();

        timerTask = new FetchStatesTask(app);

        timer.schedule(timerTask, TimeUtils.secondsToMilliseconds(10), TimeUtils.secondsToMilliseconds(30));
    }

    public void cancelFetchStates() {
        if (timerTask != null)
            timerTask.cancel();
    }

    public void onEvent(SocketEvents.ConnectionStateEvent event) {
        cancelFetchStates();
    }

    private static class FetchStatesTask extends TimerTask {
        private static final int DRIVER_READY_STATE = 1;
        private App app;

        FetchStatesTask(App app) {
            this.app = app;
        }

        @Override
        public void run() {
            DriversStatesRequest request = new DriversStatesRequest(app);

            try {
                List<DriverState> statesList = request.request();
                for (DriverState state : statesList) {
                    // Only state 1 counts as ready; any other value, such as 0 or 2, marks the
                    // driver not ready.
                    Driver.updateStatus(state.callSign, state.state == DRIVER_READY_STATE);
                }

                DriverParking.notifyChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
