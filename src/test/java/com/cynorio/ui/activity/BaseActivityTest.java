package com.cynorio.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.preferences.Preferences;
import com.cynorio.socket.Client;
import com.cynorio.socket.SocketEvents;
import com.cynorio.socket.packet.MessagePacket;
import com.cynorio.socket.packet.Packet;
import com.cynorio.socket.packet.SosPacket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BaseActivity's parts, through AuthActivity. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private App app;

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void connectingSnackbarShowsOnState3AndHidesOn4() {
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        app.getEventBus().postSticky(new SocketEvents.ConnectionStateEvent(3));
        shadowOf(getMainLooper()).idle();
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.conecting_message), text.getText().toString());
        assertTrue(text.isShown());

        app.getEventBus().postSticky(new SocketEvents.ConnectionStateEvent(4));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.findViewById(R.id.snackbar_text));
    }

    /** Replaces App's client by one that records what is sent. */
    private List<Packet<?>> recordSentPackets() throws Exception {
        final List<Packet<?>> sent = new ArrayList<>();
        Field field = App.class.getDeclaredField("client");
        field.setAccessible(true);
        field.set(app, new Client(app) {
            @Override
            public void send(Packet<?> packet) {
                sent.add(packet);
            }
        });
        return sent;
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void sosDialogSendsTheOppositeOfInDanger() throws Exception {
        List<Packet<?>> sent = recordSentPackets();
        app.getPreferences().getSharedPreferences().edit().putBoolean(Preferences.KEY_IN_DANGER, true).commit();
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);

        activity.dangerButtonClickListener.onClick(null);
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.disable_sos), message(dialog));
        clickPositive(dialog);

        assertEquals(1, sent.size());
        assertFalse(((SosPacket) sent.get(0)).getData().inDanger);
    }

    @Test
    public void sendMessageMenuSendsTheTypedTextButNotAnEmptyOne() throws Exception {
        List<Packet<?>> sent = recordSentPackets();
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        for (String text : new String[]{" ", "Late by 5 minutes"}) {
            activity.onMenuItemClick(new RoboMenuItem(R.id.menu_item_send_message));
            shadowOf(getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // AlertDialog puts the dialog's own view into its "custom" frame.
            ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText(text);
            clickPositive(dialog);
        }

        assertEquals(1, sent.size());
        assertEquals("Late by 5 minutes", ((MessagePacket) sent.get(0)).getData().text);
    }

    @Test
    public void installedBlacklistedAppGetsItsDialog() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lexa.fakegps";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Fake GPS";
        shadowOf(app.getPackageManager()).installPackage(info);

        Robolectric.setupActivity(AuthActivity.class);
        shadowOf(getMainLooper()).idle();
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("Fake GPS"));
    }
}
