/*
 * Startup screen that builds the app lists that Dashboard shows. It first needs storage
 * permission, which it requests on Android M and later. Then it either fetches categories for the
 * non-system packages through CallerService.CategorySync (CategoryFinder) and loads, or loads at
 * once from categories stored in preferences (basic_load). Both tasks share the category_list
 * field: a non-empty map means fresh online results, and an empty one means fall back to the
 * stored "cat_list" JSON. basic_load fills the four Statics lists, sorts them, makes the backup
 * folder, starts Dashboard and finishes this activity.
 */
package com.cyvera.appinfo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.Support.Common;
import com.cyvera.appinfo.Support.Statics;
import com.cyvera.appinfo.Webservice.CallerService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored
     * there.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_STORAGE = 1;
    private static String[] PERMISSIONS =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request body for the category sync, holding a "packages" array of non-system package names;
     * it is rebuilt on each CategoryFinder run.
     */
    private JSONObject appobj;
    /**
     * Package-to-category map from the latest online sync. basic_load reads a non-empty map as
     * online results and an empty one as the cue to read stored categories instead.
     */
    private HashMap<String, String> category_list = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        basic_functions();
    }

    /**
     * With write permission granted, loads directly if "is_category_stored" is set and syncs
     * categories first otherwise. Without permission on M and later it only asks, and
     * onRequestPermissionsResult restarts the activity once the user grants it. Below M the
     * permission comes with the install, so the same choice is made without any check.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void basic_functions() {
        new Common(this).common_strict_mode();

        //check for permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //permission granted
                new Common(this);
                if (Common.get_pref_bool("is_category_stored")) {
                    new basic_load().execute();

                } else {
                    new CategoryFinder().execute();
                }

            } else {
                //.. ask for permission
                requestPermissions(PERMISSIONS, PERMISSIONS_REQUEST_WRITE_STORAGE);
            }

        } else {
            //permission automatically granted
            // Its granted during installation
            new Common(this);
            if (Common.get_pref_bool("is_category_stored")) {
                new basic_load().execute();

            } else {
                new CategoryFinder().execute();
            }
        }

    }

    /**
     * Returns the byte size of the installed APK file found through publicSourceDir; any failure,
     * such as an unknown package name, yields 0 instead of an exception.
     */
    public long getApkSize(String packageName) {
        try {
            String apkFile = getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir;
            return new File(apkFile).length();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * A grant calls recreate(), which runs onCreate again so basic_functions now takes the granted
     * branch. A denial shows a toast and leaves the screen idle. An empty result array, as a
     * cancelled request gives, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Storage permission related
            case PERMISSIONS_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted

                        recreate();
                    } else {
                        // permission denied

                        Toast.makeText(this, "Until you grant the permission, " +
                                "we cannot display application info.", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
            }
        }
    }

    //find category
    //returns map of package name to category
    private class CategoryFinder extends AsyncTask<HashMap<String, String>, Integer, HashMap<String, String>> {
        /**
         * Modal dialog shown while the sync runs; created in onPreExecute and dismissed in
         * onPostExecute.
         */
        ProgressDialog mProgressDialog;
        /**
         * Holds the same package and category pairs as category_list, but as JSON so that
         * onPostExecute can store them as "cat_list".
         */
        JSONObject save_category = new JSONObject();

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage("Synchronizing Categories....\n\nPlease wait...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(HashMap<String, String>... null_entry) {
            try {

                List<ApplicationInfo> apps_list = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

                JSONArray packages = new JSONArray();
                for (int i = 0; i < apps_list.size(); i++) {
                    if ((apps_list.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        packages.put(apps_list.get(i).packageName);
                    }
                }
                appobj = new JSONObject();
                appobj.put("packages", packages);

                String response = new CallerService(MainActivity.this).CategorySync(appobj.toString());

                JSONObject result_obj = new JSONObject(response);
                JSONArray result = result_obj.getJSONArray("apps");
                // Cleared only after the response parses, so a request that fails earlier leaves
                // the previous map in place.
                category_list = new HashMap<>();
                for (int j = 0; j < result.length(); j++) {
                    JSONObject entry = result.getJSONObject(j);
                    category_list.put(entry.getString("package"), entry.getString("category"));
                    save_category.put(entry.getString("package"), entry.getString("category"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return category_list;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> s) {
            super.onPostExecute(s);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //store the category list into preference
            new Common(MainActivity.this);
            // Overwrites any earlier stored list, so a sync that added no entries stores an empty
            // object; basic_load then starts immediately and reads category_list from this same
            // activity.
            Common.save_pref("cat_list", save_category.toString());


            new basic_load().execute();
        }
    }

    //load data
    private class basic_load extends AsyncTask<String, Integer, Void> {
        /**
         * Modal dialog whose message carries the load percentage; dismissed in onPostExecute.
         */
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage("Updating....");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }


        @Override
        protected Void doInBackground(String... strings) {
            try {
                Statics.load_data_all = new ArrayList<>();
                Statics.load_data_app = new ArrayList<>();
                Statics.load_data_games = new ArrayList<>();
                Statics.load_data_sys = new ArrayList<>();

                new Common(MainActivity.this);
                String list_string = Common.get_pref("cat_list");
                List<ApplicationInfo> apps_list = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

                JSONObject cat_list = new JSONObject(list_string);

                for (int i = 0; i < apps_list.size(); i++) {
                    viewItem app_items = new viewItem();
                    app_items.setAppName(getPackageManager().getApplicationLabel(apps_list.get(i)).toString());
                    app_items.setAppIcon(getPackageManager().getApplicationIcon(apps_list.get(i)));
                    app_items.setPackageName(apps_list.get(i).packageName);
                    if ((apps_list.get(i).flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        app_items.isSystemApp(true);

                    } else {
                        app_items.isSystemApp(false);
                    }

                    app_items.setAppChecked(false);
                    app_items.setSize(getApkSize(apps_list.get(i).packageName));
                    try {

                        //check if online
                        if (category_list.size() > 0) {

                            if (category_list.containsKey(apps_list.get(i).packageName)) {
                                app_items.setCategory(category_list.get(apps_list.get(i).packageName));
                                new Common(MainActivity.this);
                                Common.save_pref_bool("is_category_stored", true);
                            } else {
                                app_items.setCategory("Not Available");
                            }

                        }
                        //or is offline
                        else {

                            if (cat_list.has(apps_list.get(i).packageName)) {
                                app_items.setCategory(cat_list.getString(apps_list.get(i).packageName));
                            } else {
                                app_items.setCategory("Not Available");
                            }

                        }

                    } catch (Exception e) {
                        // A failure here leaves the item's category unset, but the item is still
                        // placed into the lists below.
                        e.printStackTrace();
                    }

                    //not system apps
                    if (!app_items.isSystemApp()) {
                        Statics.load_data_all.add(app_items);
                    }

                    //not system app and not a game.
                    if (!app_items.isSystemApp()) {
                        if (!Common.isgame(app_items.getCategory())) {
                            Statics.load_data_app.add(app_items);
                        }
                    }

                    //not system app and it is a game.
                    if (!app_items.isSystemApp()) {
                        if (Common.isgame(app_items.getCategory())) {
                            Statics.load_data_games.add(app_items);
                        }
                    }

                    //checking if system app.
                    if (app_items.isSystemApp()) {
                        Statics.load_data_sys.add(app_items);
                    }
                    // Percentage of apps done before this one: i=5 of 20 gives 25. Integer
                    // division makes the last of 20 apps report 95, so 100 is never shown.
                    publishProgress((i * 100) / apps_list.size());

                }
                new Common(MainActivity.this);
                // Sorting runs once, after every list is complete.
                Common.sort_byfunction();


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Progress appears in the message text, not as a bar.
            mProgressDialog.setMessage("Updating..Please wait..\n\n" + values[0] + "% Completed");

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                File folder = new File(Statics.backup_path);
                if (folder.exists()) {
                    folder.mkdirs();
                } else {
                    folder.mkdirs();
                }
            } catch (Exception e) {
            }

            Intent main = new Intent(MainActivity.this, Dashboard.class);
            startActivity(main);
            MainActivity.this.finish();

        }
    }

}
