/*
 * Exercises what BaseActivity gives every screen, with AuthActivity as the concrete screen. It
 * covers the connecting snackbar that follows sticky ConnectionStateEvents, the SOS and
 * send-message dialogs, and the dialog for an installed blacklisted package along with the
 * permission rationales. Tests that check sent packets swap App's client for one that only records
 * them, before the activity is created. They then drive the dialogs through TestSupport's dialog,
 * message and ok helpers.
 */
package com.cynorio.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.TestSupport;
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
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.cynorio.TestSupport.dialog;
import static com.cynorio.TestSupport.message;
import static com.cynorio.TestSupport.ok;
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
        app = TestSupport.app();
    }

    @Test
    public void connectingSnackbarShowsOnState3AndHidesOn4() {
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        // A sticky post reaches the activity that is already subscribed, and idle(0) runs the
        // posted UI work.
        app.getEventBus().postSticky(new SocketEvents.ConnectionStateEvent(3));
        TestSupport.idle(0);
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.conecting_message), text.getText().toString());
        assertTrue(text.isShown());

        // State 4 dismisses the snackbar; two seconds let the hide finish, so its view is detached
        // and no longer found.
        app.getEventBus().postSticky(new SocketEvents.ConnectionStateEvent(4));
        TestSupport.idle(2000);
        assertNull(activity.findViewById(R.id.snackbar_text));
    }

    /** Replaces App's client by one that records what is sent. */
    private List<Packet<?>> recordSentPackets() throws Exception {
        // Packets collected in the order they are sent through the replacement client.
        final List<Packet<?>> sent = new ArrayList<>();
        // App's private client field is replaced by reflection.
        Field field = App.class.getDeclaredField("client");
        field.setAccessible(true);
        // send is overridden to record its packet, so packets sent through it never reach the
        // network.
        field.set(app, new Client(app) {
            @Override
            public void send(Packet<?> packet) {
                sent.add(packet);
            }
        });
        return sent;
    }

    @Test
    public void sosDialogSendsTheOppositeOfInDanger() throws Exception {
        List<Packet<?>> sent = recordSentPackets();
        // Set to in danger before the activity exists, so the dialog offers to disable SOS.
        app.getPreferences().getSharedPreferences().edit().putBoolean(Preferences.KEY_IN_DANGER, true).commit();
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);

        // The listener is called directly, with a null view.
        activity.dangerButtonClickListener.onClick(null);
        assertEquals(activity.getString(R.string.disable_sos), message());
        ok();

        assertEquals(1, sent.size());
        // The single packet carries inDanger false, the opposite of the stored true.
        assertFalse(((SosPacket) sent.get(0)).getData().inDanger);
    }

    @Test
    public void sendMessageMenuSendsTheTypedTextButNotAnEmptyOne() throws Exception {
        List<Packet<?>> sent = recordSentPackets();
        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        // A blank text goes first, then a real one; the blank one sends nothing when OK is
        // pressed, so one packet is expected.
        for (String text : new String[]{" ", "Late by 5 minutes"}) {
            activity.onMenuItemClick(new RoboMenuItem(R.id.menu_item_send_message));
            // AlertDialog puts the dialog's own view into its "custom" frame.
            ((EditText) ((ViewGroup) dialog().findViewById(R.id.custom)).getChildAt(0)).setText(text);
            ok();
        }

        assertEquals(1, sent.size());
        assertEquals("Late by 5 minutes", ((MessagePacket) sent.get(0)).getData().text);
    }

    @Test
    public void installedBlacklistedAppGetsItsDialog() {
        // A package with a label is installed before the activity is created, and the startup
        // dialog names that label.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.lexa.fakegps";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Fake GPS";
        shadowOf(app.getPackageManager()).installPackage(info);

        AuthActivity activity = Robolectric.setupActivity(AuthActivity.class);
        assertTrue(message().contains("Fake GPS"));

        // A cancelled permission request comes back with no results: the rationale is shown.
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.permission_rationale_for_read_phone_state_message), message());
        // Request code 1002 gives the storage rationale, just as 1001 gave the phone state one.
        activity.onRequestPermissionsResult(1002, new String[0], new int[0]);
        assertEquals(activity.getString(R.string.permission_rationale_for_write_external_storage_message), message());
    }
}
