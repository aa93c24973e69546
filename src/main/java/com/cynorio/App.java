/*
 * Application object that, when the process starts, initializes ActiveAndroid with the model
 * classes and then builds the app-wide managers once, handing them out through getters.
 * ActiveAndroid is set up before any manager is constructed, and each manager receives this App.
 * The bus and the lifecycle observer are created at field initialization; everything else is
 * created in onCreate. DriversStatesManager is constructed there but no field keeps it.
 */
package com.cynorio;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.cynorio.db.Address;
import com.cynorio.db.Driver;
import com.cynorio.db.DriverParking;
import com.cynorio.db.Order;
import com.cynorio.db.OrderTab;
import com.cynorio.db.Parking;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffCarExtra;
import com.cynorio.db.TariffDriverExtra;
import com.cynorio.db.WebApp;
import com.cynorio.driver.DriversStatesManager;
import com.cynorio.http.RequestManager;
import com.cynorio.location.LocationManager;
import com.cynorio.news.NewsletterManager;
import com.cynorio.news.PCTasksNotificationManager;
import com.cynorio.notification.SoundManager;
import com.cynorio.preferences.Preferences;
import com.cynorio.socket.Client;

import de.greenrobot.event.EventBus;

/**
 * The application: creates the app-wide managers once and hands them out.
 */
public class App extends Application {
    private Preferences preferences;
    // The app's own bus: MainActivity also registers on EventBus.getDefault(), and one subscriber may be
    // registered on a bus only once.
    private final EventBus eventBus = new EventBus();
    private RequestManager requestManager;
    private LocationManager locationManager;
    private Client client;
    private SoundManager soundManager;
    private NewsletterManager newsletterManager;
    private PCTasksNotificationManager pcTasksNotificationManager;
    /**
     * ActivityLifecycleObserver does not implement Application.ActivityLifecycleCallbacks and is
     * not registered here, so its front activity changes only when some caller invokes its
     * callbacks.
     */
    private final ActivityLifecycleObserver activityLifecycleObserver = new ActivityLifecycleObserver();

    @Override
    public void onCreate() {
        super.onCreate();
        // Lists each of the ten @Table model classes of the db package; TariffExtra is abstract
        // and has no table of its own.
        ActiveAndroid.initialize(this, Address.class, Driver.class, DriverParking.class, Order.class, OrderTab.class,
                Parking.class, Tariff.class, TariffCarExtra.class, TariffDriverExtra.class, WebApp.class);
        preferences = new Preferences(this);
        requestManager = new RequestManager();
        locationManager = new LocationManager(this);
        client = new Client(this);
        soundManager = new SoundManager(this);
        // Built only for what its constructor does with the App; no reference to it is kept.
        new DriversStatesManager(this);
        newsletterManager = new NewsletterManager(this);
        pcTasksNotificationManager = new PCTasksNotificationManager(this);
    }

    /**
     * This getter and the other manager getters return null if called before onCreate has run,
     * because those fields are assigned only there.
     */
    public Preferences getPreferences() {
        return preferences;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public Client getClient() {
        return client;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public NewsletterManager getNewsletterManager() {
        return newsletterManager;
    }

    public PCTasksNotificationManager getPCTasksNotificationManager() {
        return pcTasksNotificationManager;
    }

    public ActivityLifecycleObserver getActivityLifecycleObserver() {
        return activityLifecycleObserver;
    }
}
