/*
 * Abstract base for the app's activities that ties each screen to the shared App object, keeping
 * the lifecycle observer, the event bus and the GPS-disable listener in step with create, start,
 * resume, pause, stop and destroy. Each resume runs at most one step of a chain: the phone-state
 * permission, then the storage permission, then a scan for blacklisted installed apps. Each step
 * is guarded by a flag, so it runs once per activity instance. Connection and pending-response
 * events from the bus drive a top-anchored connecting snackbar and a progress overlay. The menu
 * handler and the SOS listener send user actions to dialogs, the settings screen or the client.
 */
package com.cynorio.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.location.LocationManager;
import com.cynorio.service.MainService;
import com.cynorio.service.ServiceConnection;
import com.cynorio.socket.SocketEvents;
import com.cynorio.socket.packet.SosPacket;
import com.cynorio.ui.fragment.dialog.AlertDialogFragment;
import com.cynorio.ui.fragment.dialog.EnableGpsDialogFragment;
import com.cynorio.ui.fragment.dialog.ForbiddenAppDialog;
import com.cynorio.ui.fragment.dialog.SendMessageDialogFragment;
import com.cynorio.ui.view.ViewOnClickListener;
import com.cynorio.utils.Utils;

public abstract class BaseActivity extends AppCompatActivity
        implements Toolbar.OnMenuItemClickListener, LocationManager.GpsDisableListener {
    private static final String TAG = "BaseActivity";

    /**
     * Distinct codes let onRequestPermissionsResult tell the phone-state prompt from the storage
     * prompt.
     */
    private static final int REQUEST_READ_PHONE_STATE = 1001;
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1002;

    /**
     * Request code for the settings screen; onActivityResult restarts the activity when it returns
     * so a changed theme takes effect.
     */
    static final int REQUEST_PREFERENCES = 1;

    public App app;

    /**
     * Cached result of the R.id.progress_layout lookup, filled lazily by getProgressLayout; in a
     * layout without that view it stays null and progress requests are ignored.
     */
    View progressLayout;

    /**
     * One-shot guards for the resume chain and the rationale dialogs; none is ever reset, so each
     * prompt appears at most once per activity instance.
     */
    private boolean installedAppsChecked = false;
    private boolean phonePermissionChecked = false;
    private boolean storagePermissionChecked = false;
    private boolean phoneRationaleShown = false;
    private boolean storageRationaleShown = false;
    /**
     * A new connection is created in every onStart and unbound in onStop, so it is non-null from
     * the first start onward.
     */
    private ServiceConnection mConnection;
    /**
     * Built on first use and then reused, so show and dismiss always act on the same snackbar.
     */
    private Snackbar connectingSnackbar;
    /** The latest state asked of the progress layout: a delayed hide yields to a later show. */
    private boolean progressShown;

    @Override
    protected void onPause() {
        Log.d(TAG, "[onPause] " + getClass().getSimpleName());
        app.getEventBus().unregister(this);
        app.getLocationManager().removeGpsDisableListener(this);
        app.getActivityLifecycleObserver().onActivityPaused(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "[onResume] " + getClass().getSimpleName());
        // Only the first unmet step is handled on a given resume: with both permissions missing,
        // this resume asks for phone state and the next resume asks for storage.
        if(!phonePermissionChecked
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            phonePermissionChecked = true;
            checkPhonePermission();
        }
        else if(!storagePermissionChecked && ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            storagePermissionChecked = true;
            checkExternalStoragePermission();
        }
        else if(!installedAppsChecked) {
            installedAppsChecked = true;
            checkInstalledApps();
        }

        // With sticky registration the bus delivers the latest sticky event of each subscribed
        // type at once, so a connection state posted while the activity was paused still updates
        // the snackbar.
        app.getEventBus().registerSticky(this);
        app.getLocationManager().addGpsDisableListener(this);
        app.getActivityLifecycleObserver().onActivityResumed(this);

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // setBaseTheme applies the theme only in onCreate, so the activity must be recreated for a
        // theme changed in settings to show.
        if(requestCode==REQUEST_PREFERENCES) {
            applyTheme();
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "[onStart] " + getClass().getSimpleName());
        app.getActivityLifecycleObserver().onActivityStarted(this);
        super.onStart();
        bindService();
    }

    private void bindService() {
        mConnection = new ServiceConnection(this);
        mConnection.bindService();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // A denial shows an explanation once, and its positive button asks again with the same
        // code; a second denial returns here, but with the flag already set nothing more is shown.
        switch (requestCode) {
            case REQUEST_READ_PHONE_STATE: {
                // A cancelled request gives an empty array, which counts as not granted.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if(!phoneRationaleShown) {
                        phoneRationaleShown = true;
                        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                        dialog.setMessage(getString(R.string.permission_rationale_for_read_phone_state_message));
                        dialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(BaseActivity.this,
                                        new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
                            }
                        });
                        dialog.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show(this);
                    }
                }
                break;
            }
            // Same once-only rationale flow as the phone case, guarded by storageRationaleShown.
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                if ((grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                        && !storageRationaleShown) {
                    storageRationaleShown = true;
                    AlertDialogFragment dialog = AlertDialogFragment.newInstance();
                    dialog.setMessage(getString(R.string.permission_rationale_for_write_external_storage_message));
                    dialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    });
                    dialog.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show(this);
                }
        }
    }

    /**
     * Shows a warning for each package in R.array.blacklisted_apps whose label lookup is non-null,
     * so several matching packages produce several dialogs.
     */
    void checkInstalledApps() {
        String[] packageNames = getResources().getStringArray(R.array.blacklisted_apps);

        for(String packageName : packageNames) {
            String label = Utils.getApplicationLabel(this, packageName);
            if(label!=null) {
                // show warning dialog
                ForbiddenAppDialog.show(this, label, packageName);
            }
        }
    }

    /**
     * Non-cancelable explainer shown before the system prompt; only a positive listener is set,
     * and it fires the request handled in onRequestPermissionsResult.
     */
    void checkPhonePermission() {
        phonePermissionChecked = true;
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setCancelable(false);
        dialog.setMessage(app.getResources().getString(R.string.read_phone_state_permission_required));
        dialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(BaseActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_READ_PHONE_STATE);
            }
        });
        dialog.show(this);
    }

    /**
     * Same non-cancelable explainer pattern as checkPhonePermission, for the storage permission.
     */
    void checkExternalStoragePermission() {
        storagePermissionChecked = true;
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setCancelable(false);
        dialog.setMessage(app.getResources()
                .getString(R.string.external_storage_permission_request_message));
        dialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(BaseActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        });
        dialog.show(this);
    }

    /**
     * Restarts the activity with its original intent; the new instance runs onCreate again, where
     * setBaseTheme reads the current theme.
     */
    private void applyTheme() {
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "[onCreate] " + getClass().getSimpleName());
        // app has to be set first, because setBaseTheme and every later lifecycle method use it.
        app = (App) getApplication();
        // setTheme runs before super.onCreate so the theme is in place before any view is
        // inflated.
        setBaseTheme();
        app.getActivityLifecycleObserver().onActivityCreated(this);
        super.onCreate(savedInstanceState);
        // The screen stays on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "[onStop] " + getClass().getSimpleName());
        app.getActivityLifecycleObserver().onActivityStopped(this);
        super.onStop();
        mConnection.unbindService();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "[onDestroy] " + getClass().getSimpleName());
        app.getActivityLifecycleObserver().onActivityDestroyed(this);
        super.onDestroy();
    }

    void setBaseTheme() {
        setTheme(app.getPreferences().getCurrentTheme());
    }

    /**
     * Any other state leaves the snackbar unchanged.
     */
    public void onEventMainThread(SocketEvents.ConnectionStateEvent event) {
        // 3 = connecting, 4 = connected
        if(event.state == 3) {
            showConnecting(true);
        }
        else if(event.state == 4) {
            showConnecting(false);
        }
    }

    public void showConnecting(boolean show) {
        Snackbar snackbar = getConnectingSnackbar();
        if(show) {
            snackbar.show();
        }
        else {
            snackbar.dismiss();
        }
    }

    /**
     * Anchors the snackbar to the top of the content view instead of the bottom. The cast requires
     * the snackbar view's layout params to be FrameLayout.LayoutParams.
     */
    private Snackbar getConnectingSnackbar() {
        if(connectingSnackbar!=null) {
            return connectingSnackbar;
        }

        connectingSnackbar = Snackbar.make(findViewById(android.R.id.content), R.string.conecting_message, Snackbar.LENGTH_INDEFINITE);
        View view = connectingSnackbar.getView();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = Gravity.TOP;
        view.setLayoutParams(params);

        TextView text = view.findViewById(R.id.snackbar_text);
        text.setTextColor(Color.YELLOW);

        // Cancel drops the session: it posts a stop event for the main service, clears sticky
        // events so no stale connection state is delivered again, closes the client, and opens the
        // auth screen.
        connectingSnackbar.setAction(android.R.string.cancel, new ViewOnClickListener() {
            @Override
            public void onViewClick(View view) {
                app.getEventBus().post(new MainService.StopEvent());
                app.getEventBus().removeAllStickyEvents();
                app.getClient().close();
                finish();
                AuthActivity.start(app);
            }
        });

        return connectingSnackbar;
    }

    /**
     * Any socket exception is shown as a reconnect in progress; the snackbar is hidden only by a
     * later state-4 event.
     */
    public void onEventMainThread(SocketEvents.ExceptionEvent event) {
        showConnecting(true);
    }

    public void onEventMainThread(SocketEvents.PendingResponseEvent event) {
        showPending(event.pending);
    }

    public void showPending(boolean show) {
        showProgressLayout(show, R.string.wait);
    }

    /**
     * The text changes at once, but a hide is applied 1000 ms later and only if no show was
     * requested in the meantime. For example, show(false) followed 200 ms later by show(true)
     * leaves progressShown true, so the delayed hide keeps the layout visible.
     */
    public void showProgressLayout(final boolean show, int text) {
        final View layout = getProgressLayout();

        if(layout==null) {
            return;
        }

        ((TextView)layout.findViewById(R.id.progress_text)).setText(text);
        progressShown = show;
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // show is the value captured when the runnable was posted; progressShown is the
                // most recent request.
                layout.setVisibility(show || progressShown ? View.VISIBLE : View.GONE);
            }
        }, show ? 0 : 1000);
    }

    private View getProgressLayout() {
        if(progressLayout==null) {
            progressLayout = findViewById(R.id.progress_layout);
        }

        return progressLayout;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns true for the two items handled here and false otherwise, so other handlers can
        // process the rest.
        switch (item.getItemId()) {
            case R.id.menu_item_send_message:
                SendMessageDialogFragment.show(this);
                return true;
            case R.id.menu_item_settings:
                // Started for a result so that onActivityResult can restart the activity with the
                // new theme.
                startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_PREFERENCES);
                return true;
        }
        return false;
    }

    void prepareMenu(Menu menu) {

    }

    boolean isSessionStarted() {
        return app.getPreferences().isSessionOpened();
    }

    /**
     * SOS toggle: the confirmation text follows the current danger flag, and the packet sends the
     * opposite of the flag read at the moment of confirming, so a change made while the dialog is
     * open is taken into account.
     */
    View.OnClickListener dangerButtonClickListener = new ViewOnClickListener() {
        @Override
        public void onViewClick(View view) {
            AlertDialogFragment dialog = AlertDialogFragment.newInstance();
            dialog.setMessage(app.getPreferences().isInDanger() ?
                    getString(R.string.disable_sos) : getString(R.string.enable_sos));
            dialog.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    app.getClient().send(new SosPacket(!app.getPreferences().isInDanger()));
                }
            });
            dialog.show(BaseActivity.this);
        }
    };

    @Override
    public void onGpsDisabled() {
        // Reaches this activity only between onResume and onPause, while it is registered with the
        // location manager.
        EnableGpsDialogFragment.show(this);
    }
}
