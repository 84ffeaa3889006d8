/*
 * Runs MainActivity through the Launch helpers against the local category server and four example
 * packages, then checks what loading left behind: the package-to-category JSON stored under
 * cat_list in default shared preferences, and the Statics lists split into all, app, games and
 * system entries. Each test prepares the server, packages and preferences before start_main, which
 * runs the whole load before returning.
 */
package com.cyvera.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.Support.Statics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Turns each item into "name:category" so lists compare as plain strings; order is kept, which
     * the exact checks on the games and system lists rely on.
     */
    static List<String> names(ArrayList<viewItem> list) {
        List<String> names = new ArrayList<>();
        for (viewItem item : list) {
            names.add(item.getAppName() + ":" + item.getCategory());
        }
        return names;
    }

    @Test
    public void first_run_syncs_categories_and_splits_the_lists() throws Exception {
        Launch.serve();
        Launch.install_examples();
        Intent started = Launch.start_main(true);

        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        JSONObject stored = new JSONObject(PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("cat_list", ""));
        assertEquals("Games", stored.getString("com.example.puzzle"));
        assertEquals("Productivity", stored.getString("com.example.notes"));
        // The system app Clock gets no stored category; below, it appears only in the system list,
        // as Not Available.
        assertFalse(stored.has("com.example.clock"));
        assertTrue(names(Statics.load_data_all).containsAll(List.of("Notes:Productivity", "Puzzle:Games")));
        assertFalse(names(Statics.load_data_all).contains("Clock:Not Available"));
        assertTrue(names(Statics.load_data_app).contains("Notes:Productivity"));
        assertFalse(names(Statics.load_data_app).contains("Puzzle:Games"));
        // Games hold both game packages, Chess before Puzzle.
        assertEquals(List.of("Chess:Games", "Puzzle:Games"), names(Statics.load_data_games));
        assertEquals(List.of("Clock:Not Available"), names(Statics.load_data_sys));
    }

    @Test
    public void later_run_takes_categories_from_the_stored_list() throws Exception {
        // Starting then stopping the server points the Statics URLs at a closed port, so any
        // category must come from the stored list.
        Launch.serve().stop(0);
        Launch.install_examples();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_category_stored", true)
                .putString("cat_list", "{\"com.example.notes\":\"Office\"}").commit();
        Launch.start_main(true);

        assertTrue(names(Statics.load_data_app).contains("Notes:Office"));
        // Puzzle is missing from the stored JSON, so it falls back to Not Available and stays in
        // the app list.
        assertTrue(names(Statics.load_data_app).contains("Puzzle:Not Available"));
    }

    @Test
    public void unreachable_service_loads_apps_without_categories() throws Exception {
        Launch.serve().stop(0);
        Launch.install_examples();
        Intent started = Launch.start_main(true);

        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        assertTrue(names(Statics.load_data_app).containsAll(List.of("Notes:Not Available", "Puzzle:Not Available")));
        // Without categories, no package lands among the games.
        assertTrue(Statics.load_data_games.isEmpty());
    }

    @Test
    public void refused_permission_toasts_and_loads_nothing() throws Exception {
        Launch.serve();
        // Cleared first so the final null shows this run loaded nothing; with the permission
        // refused no activity starts, so start_main returns null.
        Statics.load_data_all = null;
        assertNull(Launch.start_main(false));
        assertEquals("Until you grant the permission, we cannot display application info.",
                ShadowToast.getTextOfLatestToast());
        assertNull(Statics.load_data_all);
    }
}
