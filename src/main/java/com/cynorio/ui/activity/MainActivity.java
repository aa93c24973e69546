/*
 * Hosts the driver's main screen: a tabbed pager of parking, broadcast-order, web-app and
 * reserved-order pages, plus a toolbar and a bottom-sheet menu. A chain of loaders builds the tabs
 * in order. The order-tab loader resets the adapter and adds parkings and broadcast tabs. It then
 * starts the web-app tab loader, which appends the reserved tab, refreshes the adapter and starts
 * the two counter loaders. Toolbar buttons are recomputed from shared preferences in updateButtons
 * whenever the tab, parking count or a watched preference key changes. EventBus counter events and
 * a six-second timer stop the menu button's spin animation and pick its icon.
 */
package com.cynorio.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager2.widget.ViewPager2;

import com.activeandroid.ModelLoader;
import com.activeandroid.query.Select;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.cynorio.R;
import com.cynorio.db.Driver;
import com.cynorio.db.DriverParking;
import com.cynorio.db.Order;
import com.cynorio.db.OrderTab;
import com.cynorio.db.WebApp;
import com.cynorio.news.NewsEvents;
import com.cynorio.socket.SocketEvents;
import com.cynorio.socket.packet.BreakPacket;
import com.cynorio.socket.packet.OpenSessionPacket;
import com.cynorio.ui.activity.photocontrol.PhotoControlTasksListActivity;
import com.cynorio.ui.adapter.NewTabsAdapter;
import com.cynorio.ui.fragment.BroadcastOrdersFragment;
import com.cynorio.ui.fragment.ParkingsFragment;
import com.cynorio.ui.fragment.ReservedOrdersFragment;
import com.cynorio.ui.fragment.WebAppFragment;
import com.cynorio.ui.fragment.dialog.ConfirmCloseSessionDialogFragment;
import com.cynorio.ui.fragment.dialog.ConfirmExitDialogFragment;
import com.cynorio.ui.fragment.dialog.ConfirmIllegitimateOrderDialogFragment;
import com.cynorio.ui.fragment.dialog.ConfirmLeaveParkingDialogFragment;
import com.cynorio.ui.fragment.dialog.SendMessageDialogFragment;
import com.cynorio.ui.loader.WaitingLoaderCallbacks;
import com.cynorio.utils.TimeUtils;
import com.cynorio.utils.UiUtils;
import com.cynorio.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        View.OnClickListener {

    /**
     * Each loader needs its own id, because initLoader reuses any loader already registered under
     * the same id instead of creating a new one.
     */
    private static final int LOADER_DRIVERS = 101;
    private static final int LOADER_BROADCAST = 102;
    private static final int LOADER_RESERVED_ORDERS = 103;
    private static final int LOADER_ORDER_TABS = 105;
    private static final int LOADER_WEB_APP_TABS = 106;
    private static final int LOADER_WEB_APP_MENU = 107;

    /**
     * Bundle key for isNotificationReceived, so the menu icon choice survives recreation of the
     * activity.
     */
    private static final String NOTIFICATIONS_RECEIVED = "notifications_received";
    private boolean showSosButton;
    private ImageButton dangerButton;
    private Button sessionButton;
    private ColorStateList sessionButtonTextColors;
    private Button orderButton;
    private Button breakButton;
    private Button leaveParkingsButton;
    private ImageButton bannedButton;
    private ImageButton menuButton;
    /**
     * Cached size of the last parking query; setupTabs and updateButtons both read it, so the
     * counter and the leave-parking button agree whichever runs first.
     */
    private int driverParkingsCount;
    /**
     * Time of the last accepted session-button click on the elapsedRealtime clock, used for the
     * one-second debounce in onClick.
     */
    private long lastClickTime;
    private NewTabsAdapter tabsAdapter;
    private TabLayout tabLayout;
    private LinearLayout mainLayout;
    private ViewPager2 viewPager;
    private TextView driverParkingsCountTextView;
    private TextView mReservedOrdersCountTextView;
    /**
     * Maps a broadcast tab's tabId to its counter view; filled by setupTabs and read by the
     * broadcast-count loader.
     */
    private Map<Integer,TextView> mBroadcastCountViews;
    /** The position after the parkings and broadcast tabs, where the web-app tabs begin. */
    private int webAppTabsStart;
    private BottomSheetDialog dialog;
    /**
     * Ids given to the inflated web-app rows of the bottom sheet, kept at the same index as the
     * matching entry in webAppsMenu.
     */
    private ArrayList<Integer> webAppsMenuIds = new ArrayList<>();
    private List<WebApp> webAppsMenu = new ArrayList<>();
    /**
     * Used both as the fragment id of the parkings page and as its tab position, since that page
     * is always added first.
     */
    private static final int PARKINGS_TAB_INDEX = 0;
    /**
     * Fragment id of the reserved-orders page; it is an id, not a position, because that page is
     * always added last.
     */
    public static final int RESERVED_ORDERS_TAB_INDEX = 999;

    /**
     * True once a news or photo-control counter event has arrived; initLayout reads it to decide
     * whether the menu icon should spin.
     */
    private boolean isNotificationReceived;
    private ValueAnimator valueAnimator;


    /**
     * The map is created here so setupTabs can fill it as soon as the mediator configures the
     * first tab.
     */
    public MainActivity() {
        mBroadcastCountViews = new HashMap<>();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag so onCreate can restore it before initLayout chooses the menu icon.
        outState.putBoolean(NOTIFICATIONS_RECEIVED, isNotificationReceived);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the toolbar on every return to the foreground, because preference changes made
        // while stopped were not heard.
        updateButtons();
        // Guarded because onStart runs on every return while the matching unregister is only in
        // onDestroy, and registering twice would fail.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Paired with the unregister in onStop, so preference changes only reach updateButtons
        // while the activity is visible.
        app.getPreferences().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if(getSupportActionBar() != null) getSupportActionBar().hide();

        // The flag must be restored before initLayout, which reads it to choose the menu icon.
        if(savedInstanceState != null) {
            isNotificationReceived = savedInstanceState.getBoolean(NOTIFICATIONS_RECEIVED);
        }

        // The order matters: views must be bound before adapters and listeners use them, and the
        // tab loader needs the adapter that setupAdapters creates.
        initLayout();
        setupAdapters();
        setClickListeners();
        addOrderTabs();
        loadWebAppsMenu();
        // Schedules a forced stop of any spin that initLayout started, six seconds from now.
        stopAnimation();

    }

    private void initLayout(){
        mainLayout = findViewById(R.id.activity_main_layout);
        viewPager = findViewById(R.id.main_viewPager);
        tabLayout = findViewById(R.id.activity_main_tabLayout);

        showSosButton = getResources().getBoolean(R.bool.show_sos_button);
        dangerButton = findViewById(R.id.toolbar_button_danger);
        sessionButton = findViewById(R.id.toolbar_button_session);
        sessionButtonTextColors = sessionButton.getTextColors();
        orderButton = findViewById(R.id.toolbar_button_order);
        breakButton = findViewById(R.id.toolbar_button_break);
        leaveParkingsButton = findViewById(R.id.toolbar_button_leave_parking);
        bannedButton = findViewById(R.id.toolbar_button_banned);
        menuButton = findViewById(R.id.toolbar_button_menu);

        // Rotation runs from 0 to 500 degrees; the same animator is started by
        // animateDownloadNotificationsButton and stopped by cancelAnimation.
        valueAnimator = ValueAnimator.ofFloat(0f, 500f);

            //Установка статуса кнопки меню
        if((app.getPreferences().getNotificationsNewsCounter() > 0 || app.getPreferences ().getNotificationsPcTasksCounter () > 0) && isNotificationReceived){
            // Reached when a counter event has already arrived this session and at least one
            // counter is positive.
            menuButton.setImageResource(R.drawable.ic_new_notifications);
        } else if(app.getPreferences().getNotificationsNewsCounter() == 0 || (app.getPreferences ().getNotificationsPcTasksCounter () == 0 && isNotificationReceived)){
            // Reached when the news counter is zero, or when the photo-control counter is zero
            // after an event has arrived; no animation is started.
            menuButton.setImageResource(R.drawable.ic_more);
        } else {
            // Otherwise the button spins until a counter event or the six-second timer in
            // stopAnimation calls cancelAnimation.
            animateDownloadNotificationsButton(menuButton );
        }
    }

    private void setupAdapters() {
        tabsAdapter = new NewTabsAdapter(this);
        viewPager.setAdapter(tabsAdapter);
        // The mediator calls setupTabs for each adapter position so every tab gets the custom
        // header with a counter view.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                setupTabs(tab, position);
            }
        }).attach();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab can change isAtParkings, which controls the session and
                // leave-parking buttons.
                updateButtons();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    private void setClickListeners() {
        // The danger button has its own listener; all other toolbar buttons go through onClick.
        dangerButton.setOnClickListener(dangerButtonClickListener);
        sessionButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        breakButton.setOnClickListener(this);
        leaveParkingsButton.setOnClickListener(this);
        bannedButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    /**
     * Chooses the header kind by position. Position 0 is the parkings tab only when parkings are
     * shown; otherwise position 0 is a broadcast tab. The last position is the reserved-orders
     * tab, whose counter is kept separately. Every other tab's counter is stored under its
     * fragment id, which for broadcast tabs is the OrderTab tabId, so the broadcast loader can
     * match orders to tabs.
     */
    private void setupTabs(@NonNull TabLayout.Tab tab, int position) {
        View tabView = getLayoutInflater().inflate(R.layout.tab_order_header,mainLayout,false);
        TextView tabTitle = tabView.findViewById(R.id.tab_title_textView);

        if (app.getPreferences().isShowParkings() && position == PARKINGS_TAB_INDEX) {
            tabTitle.setText(getString(R.string.parkings));

            driverParkingsCountTextView = tabView.findViewById(R.id.tab_counter_textView);
            // Shows whatever count is cached now; the loader overwrites it when the parking query
            // finishes.
            driverParkingsCountTextView.setText(String.valueOf(driverParkingsCount));

            tab.setCustomView(tabView);
        } else if (position == tabsAdapter.getLastPosition()) {
            tabTitle.setText(tabsAdapter.fragmentTitleList.get(position));

            mReservedOrdersCountTextView = tabView.findViewById(R.id.tab_counter_textView);
            tab.setCustomView(tabView);
        } else {
            tabTitle.setText(tabsAdapter.fragmentTitleList.get(position));
            TextView counter = tabView.findViewById(R.id.tab_counter_textView);
            // Web-app tabs also land here, keyed by webAppId; their counters stay at zero unless
            // an order's tabId happens to match.
            mBroadcastCountViews.put(tabsAdapter.fragmentIdList.get(position), counter);
            tab.setCustomView(tabView);
        }

    }

    /**
     * Counts the parkings of the logged-in driver. The login must parse as an int, because
     * parseInt throws on any other text.
     */
    private void loadDriversCount() {
        LoaderManager.getInstance(this).initLoader(LOADER_DRIVERS, null, new LoaderManager.LoaderCallbacks<List<DriverParking>>() {

            @Override
            public Loader<List<DriverParking>> onCreateLoader(int id, Bundle args) {
                return new ModelLoader<>(MainActivity.this,
                        Driver.getParkingsQuery(Integer.parseInt(app.getPreferences().getLogin())));
            }

            @Override
            public void onLoadFinished(Loader<List<DriverParking>> loader, final List<DriverParking> parkings) {
                // A null result counts as zero parkings.
                driverParkingsCount = parkings != null ? parkings.size() : 0;
                // The header view exists only after setupTabs has configured the parkings tab, so
                // it may still be null here.
                if (driverParkingsCountTextView != null) {
                    driverParkingsCountTextView.setText(String.valueOf(driverParkingsCount));
                }

                // The parking count feeds isAtParkings, so the toolbar is recomputed.
                updateButtons();
            }

            @Override
            public void onLoaderReset(Loader<List<DriverParking>> loader) {

            }
        });
    }

    /**
     * Starts the tab chain. Every result rebuilds the adapter from scratch: parkings first when
     * enabled, then one broadcast tab per OrderTab row using its tabId as fragment id, then the
     * web-app and reserved tabs from addWebAppsTabs.
     */
    private void addOrderTabs() {
        LoaderManager.getInstance(this).initLoader(LOADER_ORDER_TABS, null, new LoaderManager.LoaderCallbacks<List<OrderTab >>(){

            @Override
            public Loader<List<OrderTab>> onCreateLoader(int id, Bundle args) {
                return new ModelLoader<>(MainActivity.this, new Select().from(OrderTab.class));
            }

            @Override
            public void onLoadFinished(Loader<List<OrderTab>> loader, List<OrderTab> data) {
                    // Clears earlier tabs so a reload of OrderTab rows does not add duplicates.
                    tabsAdapter.resetTabs();
                    if(app.getPreferences().isShowParkings()){
                        tabsAdapter.addFragment(new ParkingsFragment(),app.getString(R.string.parkings), PARKINGS_TAB_INDEX);
                        loadDriversCount();
                    }
                    for (OrderTab tab : data) {
                        tabsAdapter.addFragment(BroadcastOrdersFragment.newInstance(tab.tabId,tab.name),tab.name,tab.tabId);
                    }
                    webAppTabsStart = tabsAdapter.getItemCount();
                    /** Add WebApps*/
                    addWebAppsTabs();
            }

            @Override
            public void onLoaderReset(Loader<List<OrderTab>> loader) {

            }
        });
    }

    /**
     * Replaces the pages after the broadcast tabs with one WebAppFragment per MAIN_TAB web app and
     * then the reserved-orders tab, so the reserved tab is always last and setupTabs can find it
     * by getLastPosition. Only here is the adapter told that its data changed, after all pages are
     * added.
     */
    private void addWebAppsTabs() {
        LoaderManager.getInstance(this).initLoader(LOADER_WEB_APP_TABS, null, new WaitingLoaderCallbacks<List<WebApp>>() {

            @Override
            public boolean isWait() {
                // Reports waiting while the adapter holds no fragments.
                return tabsAdapter.getFragmentList().isEmpty();
            }

            @Override
            public Loader<List<WebApp>> onCreateLoader(int id, Bundle args) {
                return new ModelLoader<>(MainActivity.this,
                        WebApp.getByTypeQuery(WebApp.Type.MAIN_TAB));
            }

            @Override
            public void onLoadFinished(List<WebApp> webApps) {
                // Each delivery replaces the pages the one before added after the broadcast tabs.
                tabsAdapter.removeTabsFrom(webAppTabsStart);
                for (WebApp webApp : webApps) {
                    tabsAdapter.addFragment(WebAppFragment.newInstance(webApp.url),webApp.name, webApp.webAppId);
                }
                tabsAdapter.addFragment(new ReservedOrdersFragment(RESERVED_ORDERS_TAB_INDEX),app.getString(R.string.my_orders),RESERVED_ORDERS_TAB_INDEX);

                /** Notify Adapter And UI*/
                tabsAdapter.notifyDataSetChanged();
                // The tab layout mode is chosen only after the final tab count is known.
                UiUtils.dynamicSetTabLayoutMode(tabLayout,app);

                // The counter loaders start last, after the tabs and their counter views exist.
                loadBroadcastOrdersCount();
                loadReservedOrdersCount();
            }
        });
    }

    /**
     * Counts broadcast orders per tab. For every tabId key in mBroadcastCountViews it counts
     * orders whose type's orderTab has that tabId. Orders without a type or a tab are not counted.
     * For example, with keys 3 and 7 and orders on tabs 3, 3, 7 and one with no tab, tab 3 shows 2
     * and tab 7 shows 1.
     */
    private void loadBroadcastOrdersCount() {
        LoaderManager.getInstance(this).initLoader(LOADER_BROADCAST, null, new WaitingLoaderCallbacks<List<Order>>(){

            @Override
            public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
                return new ModelLoader<>(MainActivity.this, Order.getBroadcastOrdersQuery());
            }

            @Override
            public boolean isWait() {
                return tabsAdapter.getFragmentList().isEmpty();
            }

            @Override
            public void onLoadFinished(List<Order> orders) {
                // Every known tab is written, including those with zero matches, so stale counts
                // are overwritten with 0.
                for(int tabId : mBroadcastCountViews.keySet()){
                    int count = 0;
                    for(Order order : orders){
                        if(order.type != null && order.type.orderTab != null && order.type.orderTab.tabId == tabId){
                            count++;
                        }
                    }
                    final TextView view = mBroadcastCountViews.get(tabId);
                    if(view != null) {
                        view.setText(String.valueOf(count));
                    }
                }
            }
        });
    }

    /**
     * Shows the size of the reserved-and-current query on the last tab's counter, or "0" when the
     * result is null.
     */
    private void loadReservedOrdersCount() {
        LoaderManager.getInstance(this).initLoader(LOADER_RESERVED_ORDERS, null, new WaitingLoaderCallbacks<List<Order>>() {
            @Override
            public Loader<List<Order>> onCreateLoader(int id, Bundle args) {
                return new ModelLoader<>(MainActivity.this, Order.getReservedAndCurrentOrdersQuery());
            }

            @Override
            public boolean isWait() {
                return tabsAdapter.getFragmentList().isEmpty();
            }

            @Override
            public void onLoadFinished(List<Order> reservedOrders) {
                // The view is only set once setupTabs has configured the last tab.
                if (mReservedOrdersCountTextView != null) {
                    mReservedOrdersCountTextView.setText(reservedOrders != null ? String.valueOf(reservedOrders.size()) : "0");
                }
            }
        });
    }

    /**
     * Caches the MAIN_MENU web apps; both onMenuItemClick and the bottom sheet read webAppsMenu,
     * so they show whatever the latest load returned.
     */
    private void loadWebAppsMenu() {
        LoaderManager.getInstance(this).initLoader(LOADER_WEB_APP_MENU, null, new LoaderManager.LoaderCallbacks<List<WebApp>>(){

            @Override
            public Loader<List<WebApp>> onCreateLoader(int id, Bundle args) {
                return new ModelLoader<>(MainActivity.this,
                        WebApp.getByTypeQuery(WebApp.Type.MAIN_MENU));
            }

            @Override
            public void onLoadFinished(Loader<List<WebApp>> loader, List<WebApp> webApps) {
                    // Replaces the list outright; initWebAppsMenuItems checks for null before
                    // using it.
                    webAppsMenu = webApps;
            }

            @Override
            public void onLoaderReset(Loader<List<WebApp>> loader) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        app.getPreferences().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Fixed items are handled by the switch. Any other id is matched against webAppId of the
     * cached menu web apps. Ids that match nothing go to the base class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.main_menu_item_driver_info: {
                startActivity(new Intent(this,DriverInfoActivity.class));
                return true;
            }

            case R.id.main_menu_item_illegitimate_order: {
                ConfirmIllegitimateOrderDialogFragment.show(this);
                return true;
            }

            case R.id.main_menu_item_take_a_break:{
                // Sends true to start a break, while the toolbar break button sends false.
                app.getClient().send(new BreakPacket(true));
                return true;
            }

            case R.id.main_menu_item_store:{
                startActivity(new Intent(this, StoreActivity.class));
                return true;
            }

            case R.id.main_menu_item_map: {
                DriversMapActivity.start(this);
                return true;
            }

            case R.id.main_menu_item_newsletters: {
                NewslettersActivity.start(this);
                return true;
            }

            case R.id.main_menu_item_taximeter: {
                TaximeterActivity.start(this);
                return true;
            }
        }

        int itemId = item.getItemId();
        for (WebApp webApp : webAppsMenu){
            if(webApp.webAppId == itemId){
                WebAppActivity.start(this,webApp.url);
                return true;
            }
        }

        return super.onMenuItemClick(item);
    }

    /**
     * Derives toolbar state from preferences. A current order exists when the stored id is zero or
     * more. The driver is at parkings only with a positive parking count and the parkings tab
     * selected. The session button hides while on break, at parkings or on an order. For example,
     * on break with no order, only the break button is shown, plus the danger button if SOS is
     * enabled and a session is open.
     */
    void updateButtons() {
        boolean isBreakEnabled = app.getPreferences().isTakeBreak();
        boolean isOpenSession = app.getPreferences().isSessionOpened();
        boolean isCurrentOrder = app.getPreferences().getCurrentOrderId() >= 0;
        boolean isDriverBanned = app.getPreferences().isBanned();
        boolean isAtParkings;
        // getSelectedTabPosition returns -1 when no tab is selected, which leaves isAtParkings
        // false.
        isAtParkings = driverParkingsCount > 0 && tabLayout.getSelectedTabPosition() == PARKINGS_TAB_INDEX;

        sessionButton.setText(!isOpenSession ? R.string.open_session : R.string.close_session);
        orderButton.setVisibility(isCurrentOrder ? View.VISIBLE : View.GONE);
        bannedButton.setVisibility(isDriverBanned ? View.VISIBLE : View.GONE);
        breakButton.setVisibility(isBreakEnabled ? View.VISIBLE : View.GONE);
        sessionButton.setVisibility(isBreakEnabled || isAtParkings || isCurrentOrder ? View.GONE : View.VISIBLE);

        // When drivers may not close sessions, an open session greys out and disables the session
        // button; once the session is closed it is enabled again.
        if(isOpenSession && !app.getResources().getBoolean(R.bool.driver_can_close_session)){
            sessionButton.setEnabled(false);
            sessionButton.setTextColor(Color.GRAY);
        } else {
            sessionButton.setEnabled(true);
            sessionButton.setTextColor(sessionButtonTextColors);
        }

        leaveParkingsButton.setVisibility(isAtParkings && !isBreakEnabled && !isCurrentOrder ? View.VISIBLE : View.GONE);
        dangerButton.setVisibility(showSosButton && isOpenSession ? View.VISIBLE : View.GONE);
        // The icon follows the in-danger preference, which is one of the keys that trigger this
        // method.
        dangerButton.setImageResource(app.getPreferences().isInDanger() ? R.drawable.ic_action_danger_on : R.drawable.ic_action_danger_off);
    }


    /**
     * Builds a new bottom sheet on every open, so item visibility and counters reflect the current
     * preferences. The dialog is kept in a field so onClick can dismiss it.
     */
    private void showBottomSheetMenu() {
        dialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.fragment_bottom_sheet_dialog_main,mainLayout,false);
        dialog.setContentView(sheetView);
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        // Peek height is in pixels and is animated.
        behavior.setPeekHeight(1500,true);


        boolean isBreakEnabled = app.getPreferences().isTakeBreak();
        boolean isOpenSession = app.getPreferences().isSessionOpened();
        boolean isCurrentOrder = app.getPreferences().getCurrentOrderId() >= 0;
        // Reporting an illegitimate order is offered only in an open session, when the preference
        // allows it, without a current order and not on break.
        boolean isIllegitimateOrder = isOpenSession&& app.getPreferences().isIllegitimateOrder() && !isCurrentOrder && !isBreakEnabled;
        boolean isPhotoControlActive = app.getPreferences().isPhotoControlActive();
        ConstraintLayout driverInfo = sheetView.findViewById(R.id.sheet_item_driver_info);
        ConstraintLayout newsLetters = sheetView.findViewById(R.id.sheet_item_newsletters);
        TextView counterNews = sheetView.findViewById(R.id.notifications_count_of_news_text_view);
        // The news badge is hidden by default in the layout state and shown only for a positive
        // counter.
        if (app.getPreferences().getNotificationsNewsCounter() > 0) {
            counterNews.setVisibility(View.VISIBLE);
            counterNews.setText(String.valueOf(app.getPreferences().getNotificationsNewsCounter()));
        }
        ConstraintLayout settings = sheetView.findViewById(R.id.sheet_item_settings);
        ConstraintLayout takeABreak = sheetView.findViewById(R.id.sheet_item_take_a_break);
        takeABreak.setVisibility(app.getPreferences().isAllowTakeBreak() && isOpenSession && !isBreakEnabled && !isCurrentOrder ? View.VISIBLE : View.GONE);
        ConstraintLayout taximeter = sheetView.findViewById(R.id.sheet_item_taximeter);
        taximeter.setVisibility(isOpenSession && app.getPreferences().isTaximeterEnabled() ? View.VISIBLE : View.GONE);
        ConstraintLayout store = sheetView.findViewById(R.id.sheet_item_store);
        // The store shows when either the store or the store-archive flag is set.
        store.setVisibility(!app.getPreferences().isDriverStore() && !app.getPreferences().isDriverStoreArchive() ? View.GONE : View.VISIBLE);
        ConstraintLayout map = sheetView.findViewById(R.id.sheet_item_map);
        map.setVisibility(isOpenSession ? View.VISIBLE : View.GONE);
        ConstraintLayout illegitimateOrder = sheetView.findViewById(R.id.sheet_item_illegitimate_order);
        illegitimateOrder.setVisibility(isIllegitimateOrder ? View.VISIBLE : View.GONE);
        ConstraintLayout sendMessage = sheetView.findViewById(R.id.sheet_item_send_message);
        sendMessage.setVisibility(isOpenSession ? View.VISIBLE : View.GONE);
        ConstraintLayout photoControl = sheetView.findViewById(R.id.sheet_item_photo_control);
        TextView pcCountTask = sheetView.findViewById(R.id.notifications_count_of_photo_control_tasks_text_view);
        photoControl.setVisibility(isPhotoControlActive ? View.VISIBLE : View.GONE);

        if (app.getPreferences ().getNotificationsPcTasksCounter () > 0) {
            pcCountTask.setVisibility(View.VISIBLE);
            pcCountTask.setText(String.valueOf(app.getPreferences().getNotificationsPcTasksCounter()));
        }


        driverInfo.setOnClickListener(this);
        newsLetters.setOnClickListener(this);
        settings.setOnClickListener(this);
        takeABreak.setOnClickListener(this);
        taximeter.setOnClickListener(this);
        store.setOnClickListener(this);
        map.setOnClickListener(this);
        illegitimateOrder.setOnClickListener(this);
        sendMessage.setOnClickListener(this);
        photoControl.setOnClickListener(this);
        // Adds the dynamic web-app rows after the fixed items are wired.
        initWebAppsMenuItems(sheetView);

        dialog.show();
    }

    private void openSession() {
        // Opening needs no confirmation, while closing goes through a dialog.
        app.getClient().send(new OpenSessionPacket());
    }

    private void closeSession() {
        ConfirmCloseSessionDialogFragment.show(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these keys affect updateButtons. Other preference changes are ignored.
        if (Arrays.asList("pref_take_a_break", "pref_is_session_opened",
                "pref_current_order_id", "pref_banned", "pref_in_danger").contains(key)) {
            // The view update is posted to the UI thread, which owns the toolbar buttons.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateButtons();
                }
            });
        }
    }

    /**
     * Matches the clicked view's id against webAppsMenuIds and opens the web app at the same index
     * in webAppsMenu. This relies on both lists being filled in the same order by
     * initWebAppsMenuItems.
     */
    public void onClickWebApp(View view){
        for(int i = 0; i < webAppsMenuIds.size(); i++){
            if(view.getId() == webAppsMenuIds.get(i)){
                WebAppActivity.start(this,webAppsMenu.get(i).url);
            }
        }
    }

    /**
     * Inflates one row per cached menu web app into the hidden layout, removing old rows first.
     * Row i gets the id main_menu_item_web_apps plus i, so three apps get the base id, base + 1
     * and base + 2, recorded in webAppsMenuIds.
     */
    private void initWebAppsMenuItems(View view) {
        if(webAppsMenu != null){
            LinearLayout hiddenMenuItems = view.findViewById(R.id.hiddenWebAppLayout);
            hiddenMenuItems.removeAllViews();
            webAppsMenuIds.clear();
            for(int i = 0;i < webAppsMenu.size(); i++){
                View webAppsMenuItem = getLayoutInflater().inflate(R.layout.list_main_menu_item,hiddenMenuItems,false);
                TextView menuItemName = webAppsMenuItem.findViewById(R.id.menu_item_text_view);
                menuItemName.setText(webAppsMenu.get(i).name);

                webAppsMenuItem.setId(R.id.main_menu_item_web_apps + i);
                webAppsMenuIds.add(webAppsMenuItem.getId());
                hiddenMenuItems.addView(webAppsMenuItem);

            }
        }
    }

    public void onEvent(SocketEvents.AuthEvent e) {}

    /**
     * Stores the news counter, sets the menu icon from both stored counters, as the timer does,
     * and stops the spin. Setting isNotificationReceived lets initLayout show the right icon after
     * recreation.
     */
    public void onEvent(NewsEvents.NewsEventCounter e){
        Log.d("COUNTER", "news "+e.newsCounter);
        app.getPreferences().setNotificationsNewsCounter(e.newsCounter);
        if(e.newsCounter > 0 || app.getPreferences().getNotificationsPcTasksCounter() > 0) {
            menuButton.setImageResource(R.drawable.ic_new_notifications);
        } else {
            menuButton.setImageResource(R.drawable.ic_more);
        }
        menuButton.setBackgroundResource(R.drawable.btn_grey);
        cancelAnimation();
        isNotificationReceived = true;
    }

    /**
     * Same handling as the news counter, for photo-control tasks; the icon follows both counters.
     */
    public void onEvent(NewsEvents.PCTasksEventCounter e){
        Log.d("COUNTER", "pc_tasks "+e.pcTasksCounter);
        app.getPreferences().setNotificationsPcTasksCounter(e.pcTasksCounter);
        if(e.pcTasksCounter > 0 || app.getPreferences().getNotificationsNewsCounter() > 0) {
            menuButton.setImageResource(R.drawable.ic_new_notifications);
        } else {
            menuButton.setImageResource(R.drawable.ic_more);
        }
        menuButton.setBackgroundResource(R.drawable.btn_grey);
        cancelAnimation();
        isNotificationReceived = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only here, so events are still delivered while the activity is stopped.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Spins the button once per second with ease-in and ease-out, restarting forever. A new update
     * listener is added on every call, which cancelAnimation later removes.
     */
    private void animateDownloadNotificationsButton(final ImageButton button) {
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.setDuration(1000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                button.setRotation(val);
            }
        });

        valueAnimator.start();
    }


    /**
     * reverse flips the direction so end settles at the start value of 0, which the still-attached
     * listener applies as the button's rotation. The listeners are removed only afterwards. It is
     * called from both counter events and the timer, so it may run more than once.
     */
    private void cancelAnimation() {
        valueAnimator.reverse();
        valueAnimator.end();
        valueAnimator.removeAllUpdateListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sheet_item_driver_info: {
                startActivity(new Intent(this,DriverInfoActivity.class));
                dialog.dismiss();
                break;
            }

            case R.id.sheet_item_illegitimate_order: {
                ConfirmIllegitimateOrderDialogFragment.show(this);
                dialog.dismiss();
                break;
            }

            case R.id.sheet_item_take_a_break:{
                app.getClient().send(new BreakPacket(true));
                dialog.dismiss();
                break;
            }

            case R.id.sheet_item_store:{
                startActivity(new Intent(this, StoreActivity.class));
                dialog.dismiss();
                break;
            }

            case R.id.sheet_item_map: {
                DriversMapActivity.start(this);
                dialog.dismiss();
                break;
            }

            case R.id.sheet_item_newsletters: {
                NewslettersActivity.start(this);
                dialog.dismiss();
                break;
            }

            case R.id.sheet_item_taximeter: {
                TaximeterActivity.start(this);
                dialog.dismiss();
                break;
            }

            case R.id.sheet_item_send_message: {
                SendMessageDialogFragment.show(this);
                dialog.dismiss();
                break;
            }

            case R.id.sheet_item_settings: {
                MainActivity.this.startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), REQUEST_PREFERENCES);
                dialog.dismiss();
                break;
            }

            case R.id.sheet_item_photo_control: {
                startActivity(new Intent(MainActivity.this, PhotoControlTasksListActivity.class));
                dialog.dismiss();
                break;
            }

            case R.id.toolbar_button_session: {
                // Debounces the session button to one accepted click per second. For example, a
                // click at 5000 ms is accepted, one at 5600 ms is ignored, and one at 6200 ms is
                // accepted.
                if (SystemClock.elapsedRealtime() - lastClickTime > 1000) {
                    lastClickTime = SystemClock.elapsedRealtime();

                    if (app.getPreferences().isSessionOpened()) {
                        Log.d("InputEventReceiver", "CLICK!");
                        closeSession();
                    } else openSession();
                }
                break;
            }

            case R.id.toolbar_button_break: {
                // This button is visible only while on break, and sends false, the opposite of the
                // menu's take-a-break item.
                app.getClient().send(new BreakPacket(false));
                break;
            }

            case R.id.toolbar_button_order: {
                OrderActivity.start(this);
                break;
            }

            case R.id.toolbar_button_leave_parking: {
                ConfirmLeaveParkingDialogFragment.show(this);
                break;
            }

            case R.id.toolbar_button_banned: {
                // Formats the stored unban date with the shared time format into the banned-until
                // message.
                String message = String.format(getString(R.string.you_banned_until),
                        TimeUtils.getTimeFormat().format(app.getPreferences().getUnbanDate()));
                Utils.makeToast(this, message);
                break;
            }

            case R.id.toolbar_button_menu: {
                showBottomSheetMenu();
                break;
            }
        }
    }

    /**
     * Guarantees the menu button stops spinning six seconds after creation even if no counter
     * event arrives. The icon then reflects the stored counters: ic_more when both are zero or
     * less, the notification icon otherwise.
     */
    private void stopAnimation() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelAnimation();
                if((app.getPreferences().getNotificationsNewsCounter() <= 0 && app.getPreferences ().getNotificationsPcTasksCounter () <= 0)){
                    menuButton.setImageResource(R.drawable.ic_more);
                } else {
                    menuButton.setImageResource(R.drawable.ic_new_notifications);
                }

            }
        }, 6000);
    }

    /**
     * NEW_TASK allows starting from a non-activity context. CLEAR_TOP removes activities above an
     * existing MainActivity instead of stacking a new one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        ConfirmExitDialogFragment.show(this);
    }
}
