/*
 * Robolectric tests of AppReceiver and PopupActivity. They check how install and update broadcasts
 * turn into a notification, a popup activity or nothing, depending on the settings_new_app,
 * settings_app_installed and settings_app_updated switches. They also check how each path sets the
 * is_category_stored flag. Every test starts with the Notes package installed and that flag set to
 * true, so any change to it is visible. The popup tests build PopupActivity directly with the
 * extras the receiver sends, then press its dialog buttons.
 */
package com.cyvera.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvera.appinfo.Helper.AppReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void install() throws Exception {
        Launch.install("com.example.notes", "Notes", false, 200);
        // The flag starts as true so the tests can see installs clear it while updates leave it
        // alone.
        prefs.edit().putBoolean("is_category_stored", true).commit();
    }

    /**
     * Delivers the broadcast to each receiver that the manifest registers for it, as the system
     * does (Robolectric's own delivery leaves out the receivers' data schemes).
     */
    void broadcast(String action, String pkg) throws Exception {
        // The package: data URI is what the manifest receiver matches on, and the receiver reads
        // the package name from it.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must match. A second one would make every broadcast act
        // twice.
        assertEquals(1, receivers.size());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        // Idling the main looper runs any work the receiver posted before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void notification_on_install_and_update_when_set() throws Exception {
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        // With every switch off, an install produces neither a notification nor a popup.
        assertTrue(notifications().isEmpty());

        prefs.edit().putBoolean("settings_new_app", true).commit();
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes");
        // An update notification uses the app's label with " is Updated" and leaves
        // is_category_stored true.
        assertEquals("Notes is Updated", title(notifications().get(0)));
        assertTrue(prefs.getBoolean("is_category_stored", false));

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        // After the install broadcast, the first notification listed carries the install title,
        // not the earlier update one.
        Notification installed = notifications().get(0);
        assertEquals("Notes is Installed", title(installed));
        assertEquals("Click for more details about Notes", installed.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(installed.contentIntent).getSavedIntent().getComponent().getClassName());
        // An install clears is_category_stored, while the update above kept it.
        assertFalse(prefs.getBoolean("is_category_stored", true));
        // settings_new_app alone only notifies and never starts the popup.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A styled label such as bold HTML still gives a plain-text title, so the receiver uses
        // only the label's characters.
        Launch.install("com.example.bold", Html.fromHtml("<b>Bold</b>"), false, 100);
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.bold");
        assertEquals("Bold is Installed", title(notifications().get(0)));
    }

    @Test
    public void popup_on_install_and_update_when_set() throws Exception {
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes");
        // With the popup switches off, neither broadcast starts an activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.edit().putBoolean("settings_app_installed", true).putBoolean("settings_app_updated", true).commit();
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Notes", popup.getStringExtra("app_name"));
        assertEquals("com.example.notes", popup.getStringExtra("pack_name"));
        // The update extra tells the popup which message to show: 0 for an install and 1 for a
        // replace.
        assertEquals(0, popup.getIntExtra("update", -1));
        broadcast(Intent.ACTION_PACKAGE_REPLACED, "com.example.notes");
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("update", -1));
        // Popups do not also notify, since settings_new_app is still off here.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void broadcast_without_data_or_action_does_nothing_and_a_gone_package_still_alerts() throws Exception {
        prefs.edit().putBoolean("settings_new_app", true).putBoolean("settings_app_installed", true).commit();
        // This intent has data but no action, and the next one has an action but no data. Both
        // must be ignored.
        new AppReceiver().onReceive(app, new Intent(null, Uri.parse("package:com.example.notes")));
        new AppReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED));
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.gone");
        // A package that is not installed still alerts, with an empty name in front of the suffix
        // and an empty app_name extra.
        assertEquals(" is Installed", title(notifications().get(0)));
        assertEquals("", shadowOf(app).getNextStartedActivity().getStringExtra("app_name"));
    }

    PopupActivity popup(int update) {
        Intent intent = new Intent(app, PopupActivity.class).putExtra("app_name", "Notes")
                .putExtra("pack_name", "com.example.notes").putExtra("update", update);
        // setup runs the activity through create, start and resume, so its dialog is already
        // showing when this returns.
        return Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
    }

    @Test
    public void popup_tells_the_change_and_its_buttons_open_the_app_or_close() {
        Drawable icon = new ColorDrawable(Color.GREEN);
        // The icon is registered for the package, so the test can check that the popup loads its
        // image from the package manager.
        shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", icon);
        PopupActivity updated = popup(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Notes is Updated", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        // The update popup leaves is_category_stored true, just as the receiver does.
        assertTrue(prefs.getBoolean("is_category_stored", false));
        dialog.findViewById(R.id.alert_later).performClick();
        // Later only finishes the popup and starts nothing.
        assertTrue(updated.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        for (int button : new int[]{R.id.alert_more_info, R.id.alert_backup}) {
            // A new popup is built for each button, because every click finishes the activity it
            // belongs to.
            PopupActivity installed = popup(0);
            dialog = ShadowDialog.getLatestDialog();
            assertEquals("Notes is Installed", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
            // Showing an install popup clears is_category_stored.
            assertFalse(prefs.getBoolean("is_category_stored", true));
            assertEquals(icon, ((ImageView) dialog.findViewById(R.id.set_back_up_app_icon)).getDrawable());
            dialog.findViewById(button).performClick();
            assertTrue(installed.isFinishing());
            // Both More Info and Backup finish the popup and open MainActivity.
            assertEquals(MainActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
