/*
 * Robolectric tests that drive Dashboard through its tabs, app rows, details dialog, backup mode,
 * share and folder actions, search, sort and menu items. Each test gets a fresh dashboard over
 * example apps such as Notes, Puzzle and Chess. Backups go to a per-test temporary folder, where
 * the copied files are checked by path and byte length. Helpers bind a single row by app name,
 * click a view and fetch the newest dialog, or register an activity so an intent resolves.
 */
package com.cyvera.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvera.appinfo.Adapter.ListAdapter;
import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.Support.Common;
import com.cyvera.appinfo.Support.Statics;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    Dashboard dashboard;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        // The trailing slash matters, because file names are appended directly to this path. It
        // must be set before the dashboard starts so copies land in the temporary folder.
        Statics.backup_path = folder.getRoot() + "/";
        Launch.serve();
        Launch.install_examples();
        dashboard = Launch.dashboard(Launch.start_main(true));
    }

    /** The row that tab's list binds for the named app. */
    View row(int tab, String name) {
        // Takes the fragment at index tab, which assumes the fragments are listed in tab order.
        RecyclerView list = (RecyclerView) dashboard.getSupportFragmentManager().getFragments().get(tab).getView();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // Uses the same tab-to-list mapping as Common.tab_list: 0 All, 1 Apps, 2 Games, otherwise
        // System.
        ArrayList<viewItem> items = tab == 0 ? Statics.load_data_all : tab == 1 ? Statics.load_data_app
                : tab == 2 ? Statics.load_data_games : Statics.load_data_sys;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAppName().equals(name)) {
                // Creates and binds a fresh holder at the item's position, so the view shows
                // exactly what the adapter binds for that app, without relying on the list's
                // layout.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                return holder.itemView;
            }
        }
        // Throws when the name is missing from that tab's list, for example an app that the
        // current search has filtered out.
        throw new AssertionError(name + " is not in tab " + tab);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks, lets what it starts run, and returns the latest dialog. */
    static Dialog click(View view) {
        view.performClick();
        // Idling first lets any dialog that the click posts appear before the newest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static File backup(String name) {
        // This is the undated location. Copies made with settings_date_folder on sit one level
        // deeper, in a date-named folder.
        return new File(Statics.backup_path + name + ".apk");
    }

    /** Installs an activity that handles the intent. */
    void handle(Intent intent) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.handler";
        handler.activityInfo.name = "com.example.handler.Open";
        // Without a registered handler, the intent does not resolve and the dashboard shows its No
        // File Explorer Found dialog instead.
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    void tick(String name) {
        row(0, name).findViewById(R.id.chkAppSelected).performClick();
    }

    @Test
    public void four_tabs_list_rows_and_the_banner_follows_the_network() {
        TabLayout tabs = (TabLayout) dashboard.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"All", "Apps", "Games", "System"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        View puzzle = row(0, "Puzzle");
        // The first line is the name, two spaces, v- and the version name.
        assertEquals("Puzzle  v-1.3000", text(puzzle, R.id.first_line));
        assertEquals("com.example.puzzle", text(puzzle, R.id.second_line));
        // The size text comes from a 3000-byte apk: 3000 / 1024 is about 2.93, shown as 2.9 KiB.
        // The backup test expects the same 3000 bytes.
        assertEquals("Size: 2.9 KiB", text(puzzle, R.id.third_line));
        assertEquals("Games", text(puzzle, R.id.frth_th_line));

        View banner = dashboard.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        dashboard.onResume();
        // Once no network is active, resuming hides the banner, which matches Common.isOnline
        // returning false for null network info.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void details_dialog_shows_the_app_and_opens_the_system_screen() {
        Dialog details = click(row(0, "Puzzle"));
        assertEquals("Puzzle", ((TextView) details.findViewById(R.id.alert_title)).getText().toString());
        // Index 1 is Puzzle, because the Games list is sorted by name with Chess first.
        assertEquals(Statics.load_data_games.get(1).getAppIcon(), ((ImageView) details.findViewById(R.id.alert_icon)).getDrawable());
        ListView rows = (ListView) details.findViewById(R.id.alert_message);
        Common common = new Common(dashboard);
        String[] expected = {"Package Name", "com.example.puzzle", "Size", "2.9 KiB", "Version Code", "3000",
                "Version Name", "1.3000", "Category", "Games",
                "Installed date", common.getInstalleddate("com.example.puzzle"),
                "Modified date", common.getModifiedDate("com.example.puzzle"),
                "Installed location", "Internal Storage"};
        // Eight label and value rows, where row i shows expected[2i] and expected[2i+1].
        assertEquals(8, rows.getAdapter().getCount());
        for (int i = 0; i < 8; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(expected[2 * i], text(row, R.id.item1));
            assertEquals(expected[2 * i + 1], text(row, R.id.item2));
        }
        assertTrue(expected[11].contains("2023") && expected[13].contains("2024"));

        // More Info opens the system app-details screen for the package and dismisses the dialog.
        click(details.findViewById(R.id.alert_more_info));
        Intent system = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:com.example.puzzle", system.getDataString());
        assertFalse(details.isShowing());
        details = click(row(0, "Puzzle"));
        click(details.findViewById(R.id.alert_close));
        assertFalse(details.isShowing());
    }

    @Test
    public void details_backup_copies_that_app() {
        Dialog details = click(row(0, "Puzzle"));
        // A backup from the details dialog copies only that app, so the count is 1.
        assertEquals("Backup for 1 is Completed", message(click(details.findViewById(R.id.alert_backup))));
        assertEquals(3000, backup("Puzzle").length());
        assertFalse(backup("Notes").exists());
    }

    @Test
    public void backup_mode_copies_the_ticked_apps_into_a_dated_folder_only_when_set() {
        // The floating button enters backup mode: the backup toolbar appears, the tabs hide and
        // each row shows its checkbox.
        click(dashboard.findViewById(R.id.fab));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.backup_toolbar).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.tabs).getVisibility());
        assertEquals(View.VISIBLE, row(0, "Notes").findViewById(R.id.chkAppSelected).getVisibility());
        tick("Notes");
        AlertDialog done = (AlertDialog) click(dashboard.findViewById(R.id.backup_ok));
        assertEquals("Backup for 1 is Completed", message(done));
        assertEquals(200, backup("Notes").length());
        assertFalse(backup("Puzzle").exists());
        // Finishing a backup leaves backup mode and clears every tick.
        assertFalse(Statics.backup_mode);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.tabs).getVisibility());
        assertFalse(((CheckBox) row(0, "Notes").findViewById(R.id.chkAppSelected)).isChecked());

        assertEquals("Open Backup Folder", done.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // No activity handles the folder view here, so pressing Open Backup Folder shows the error
        // dialog.
        assertEquals("No File Explorer Found. Please install any File explorer and Try again",
                message(click(done.getButton(DialogInterface.BUTTON_POSITIVE))));

        PreferenceManager.getDefaultSharedPreferences(dashboard).edit().putBoolean("settings_date_folder", true).commit();
        click(dashboard.findViewById(R.id.fab));
        tick("Puzzle");
        click(dashboard.findViewById(R.id.backup_ok));
        String date = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
        // With settings_date_folder on, the copy goes into a folder named by today's date in this
        // pattern, and not into the top level.
        assertEquals(3000, new File(Statics.backup_path + date + "/Puzzle.apk").length());
        assertFalse(backup("Puzzle").exists());
    }

    @Test
    public void unreadable_apk_is_skipped_and_not_counted() throws Exception {
        // Deleting Notes' apk makes its copy fail. Two apps are ticked, yet only the successful
        // copy is counted.
        new File(dashboard.getPackageManager().getApplicationInfo("com.example.notes", 0).sourceDir).delete();
        click(dashboard.findViewById(R.id.fab));
        tick("Notes");
        tick("Puzzle");
        assertEquals("Backup for 1 is Completed", message(click(dashboard.findViewById(R.id.backup_ok))));
        assertFalse(backup("Notes").exists());
        assertEquals(3000, backup("Puzzle").length());
    }

    @Test
    public void select_all_backs_up_the_current_tab_only_and_leaving_ends_backup_mode() {
        click(dashboard.findViewById(R.id.fab));
        click(dashboard.findViewById(R.id.backup_close));
        assertFalse(Statics.backup_mode);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.toolbar).getVisibility());
        click(dashboard.findViewById(R.id.fab));
        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertFalse(Statics.backup_mode);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.tabs).getVisibility());

        click(dashboard.findViewById(R.id.fab));
        click(dashboard.findViewById(R.id.backup_selectall));
        // Select All ticks only the current Games tab, so Chess and Puzzle are copied and Notes is
        // not.
        assertEquals("Backup for 2 is Completed", message(click(dashboard.findViewById(R.id.backup_ok))));
        assertEquals(100, backup("Chess").length());
        assertEquals(3000, backup("Puzzle").length());
        assertFalse(backup("Notes").exists());
    }

    @Test
    public void backup_and_share_sends_the_copied_files() {
        // Chess's details are opened and closed first, to show that merely viewing an app adds
        // nothing to what is shared.
        click(click(row(0, "Chess")).findViewById(R.id.alert_close));
        click(dashboard.findViewById(R.id.fab));
        tick("Puzzle");
        Dialog done = click(dashboard.findViewById(R.id.backup_send));
        assertEquals("Backup for 1 applications is Completed.",
                ((TextView) done.findViewById(R.id.alert_message)).getText().toString());
        click(done.findViewById(R.id.alert_share));
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(List.of(Uri.fromFile(backup("Puzzle"))), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void details_share_sends_that_apps_backup_only() {
        PreferenceManager.getDefaultSharedPreferences(dashboard).edit().putBoolean("settings_date_folder", true).commit();
        click(click(row(0, "Notes")).findViewById(R.id.alert_backup));
        click(click(row(0, "Puzzle")).findViewById(R.id.alert_close));
        // Sharing from the details dialog sends that app's dated copy. Viewing Puzzle in between
        // does not add it.
        click(click(row(0, "Notes")).findViewById(R.id.alert_share));
        Intent send = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String date = new SimpleDateFormat("MMM dd, yyyy").format(new Date());
        File notes = new File(Statics.backup_path + date + "/Notes.apk");
        assertEquals(200, notes.length());
        assertEquals(List.of(Uri.fromFile(notes)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void open_backup_folder_starts_a_folder_viewer() {
        // The folder is opened as a VIEW of the backup path with type resource/folder. Once handle
        // registers that intent, the start succeeds.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(Statics.backup_path), "resource/folder");
        handle(view);
        click(dashboard.findViewById(R.id.fab));
        Dialog done = click(dashboard.findViewById(R.id.backup_send));
        click(done.findViewById(R.id.alert_open));
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
        assertEquals("resource/folder", started.getType());
    }

    Menu menu() {
        return ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void search_filters_the_current_tab_by_name() {
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu().findItem(R.id.search));
        search.setQuery("PUZ", false);
        // The query matches names regardless of case, and only the current All tab's list is
        // filtered in place.
        assertEquals(List.of("Puzzle:Games"), MainActivityTest.names(Statics.load_data_all));
        assertEquals(1, Statics.All_adapter.getItemCount());
        // The Apps adapter keeps its 2 items, because the search touches only the current tab.
        assertEquals(2, Statics.App_adapter.getItemCount());
        search.setQuery("xyz", false);
        assertTrue(Statics.load_data_all.isEmpty());
        search.setQuery("", false);
        // An empty query brings back all 4 entries.
        assertEquals(4, Statics.load_data_all.size());
    }

    @Test
    public void sort_toggles_between_size_and_name() {
        MenuItem sort = menu().findItem(R.id.action_sortby);
        // The menu title names the order that a click will switch to, not the current one.
        assertEquals("Sort by size", sort.getTitle().toString());
        menu().performIdentifierAction(R.id.action_sortby, 0);
        assertEquals("Sort by Name", sort.getTitle().toString());
        for (ArrayList<viewItem> list : List.of(Statics.load_data_all, Statics.load_data_app, Statics.load_data_games, Statics.load_data_sys)) {
            for (int i = 1; i < list.size(); i++) {
                // After one click, every list is ordered by size from largest to smallest.
                assertTrue(list.get(i - 1).getSize() >= list.get(i).getSize());
            }
        }
        // Puzzle, with a 3000-byte apk, comes before Chess, with 100 bytes.
        assertEquals("Puzzle", Statics.load_data_games.get(0).getAppName());
        menu().performIdentifierAction(R.id.action_sortby, 0);
        assertEquals("Sort by size", sort.getTitle().toString());
        // Clicking again restores name order, so Chess comes first once more.
        assertEquals("Chess", Statics.load_data_games.get(0).getAppName());
    }

    @Test
    public void settings_are_saved_where_the_code_reads_them() {
        menu().performIdentifierAction(R.id.action_settings, 0);
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        AppSetting settings = Robolectric.buildActivity(AppSetting.class, started).setup().get();
        for (String key : new String[]{"settings_date_folder", "settings_new_app", "settings_app_installed", "settings_app_updated"}) {
            // Each switch starts false, and ticking it is immediately visible through
            // Common.get_pref_bool. This shows the settings screen writes the default preferences.
            assertFalse(Common.get_pref_bool(key));
            ((CheckBoxPreference) settings.findPreference(key)).setChecked(true);
            assertTrue(Common.get_pref_bool(key));
        }
    }

    @Test
    public void backup_folder_item_opens_the_folder() {
        menu().performIdentifierAction(R.id.action_backupfol, 0);
        // The menu item reaches the same folder action, which fails here because no handler is
        // registered.
        assertEquals("No File Explorer Found. Please install any File explorer and Try again",
                message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void rate_us_and_premium_open_the_store_or_the_web_page() {
        menu().performIdentifierAction(R.id.action_rateus, 0);
        assertEquals("market://details?id=com.cyvera.appinfo&hl=en",
                shadowOf(dashboard).getNextStartedActivity().getDataString());

        // From here on, starting an intent that no activity resolves fails. The store URI
        // therefore cannot open, and premium must use the web page that handle registers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyvera.appinfopro"));
        handle(web);
        menu().performIdentifierAction(R.id.action_premium, 0);
        assertEquals(web.getData(), shadowOf(dashboard).getNextStartedActivity().getData());
    }
}
