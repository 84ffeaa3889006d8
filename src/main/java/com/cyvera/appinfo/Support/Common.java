/*
 * Collects static helpers over the default shared preferences and the four Statics app lists, plus
 * a network check and a dialog builder. Every preference method reads or writes through one static
 * context, which the constructor sets. The instance methods look up one installed package and turn
 * its info into display values. When the package is missing, each lookup returns 0 or an empty
 * string instead of throwing.
 */
package com.cyvera.appinfo.Support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers. Constructing a Common keeps its context for the static preference methods, so
 * callers write new Common(context) before Common.get_pref(...). Preferences are the default
 * shared preferences, the same ones AppReceiver and AppSetting use.
 */
public class Common {
    /**
     * Every instance shares this one static field, and each new Common replaces it. The instance
     * lookups below therefore also use whichever context was stored last.
     */
    private static Context context;

    public Common(Context context) {
        Common.context = context;
    }

    /**
     * Lets the category sync run its request and the backup share file:// URIs.
     */
    public void common_strict_mode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    public static String get_pref(String key) {
        // A key that was never saved reads as an empty string. get_pref_bool and get_pref_int
        // likewise return false and 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void save_pref(String key, String value) {
        // commit writes synchronously, so a read right after this call sees the new value. Its
        // boolean result is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean get_pref_bool(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void save_pref_bool(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static int get_pref_int(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void save_pref_int(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Any category naming a game, such as "Games" or "GAME_PUZZLE", puts the app in the Games tab.
     */
    public static boolean isgame(String category) {
        // Lower-casing with Locale.US keeps the match the same whatever the device language is. A
        // null category counts as not a game.
        return category != null && category.toLowerCase(Locale.US).contains("game");
    }

    /**
     * Sorts the four lists by Statics.sort_by: 1 by name, A to Z, ignoring case; 2 by size, the
     * largest first.
     */
    public static void sort_byfunction() {
        // The comparator reads Statics.sort_by on every compare, and any value other than 2 sorts
        // by name. For example, with sort_by 2, sizes 3000 and 100 compare as 100 minus 3000
        // would, so the 3000-byte app comes first.
        Comparator<viewItem> order = new Comparator<viewItem>() {
            @Override
            public int compare(viewItem a, viewItem b) {
                if (Statics.sort_by == 2) {
                    return Long.compare(b.getSize(), a.getSize());
                }
                return a.getAppName().compareToIgnoreCase(b.getAppName());
            }
        };
        // Each list is sorted on its own. Collections.sort is stable, so items with equal names or
        // sizes keep their previous order.
        Collections.sort(Statics.load_data_all, order);
        Collections.sort(Statics.load_data_app, order);
        Collections.sort(Statics.load_data_games, order);
        Collections.sort(Statics.load_data_sys, order);
    }

    /**
     * The list of a tab: 0 All, 1 Apps, 2 Games, any other System.
     */
    private static ArrayList<viewItem> tab_list(int tab) {
        if (tab == 0) {
            return Statics.load_data_all;
        } else if (tab == 1) {
            return Statics.load_data_app;
        } else if (tab == 2) {
            return Statics.load_data_games;
        }
        return Statics.load_data_sys;
    }

    private static void check_all(ArrayList<viewItem> list, boolean checked) {
        for (viewItem item : list) {
            item.setAppChecked(checked);
        }
    }

    public static void reset_all() {
        // Tabs 0 to 3 reach all four lists, because tab_list maps 3 to the system list.
        for (int tab = 0; tab < 4; tab++) {
            check_all(tab_list(tab), false);
        }
    }

    public static void reset_all(int tab) {
        check_all(tab_list(tab), false);
    }

    public static void set_all(int tab) {
        // Ticks every item in one tab's list, whether or not that item is currently shown.
        check_all(tab_list(tab), true);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, and that case counts
        // as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Shows a dialog whose buttons close it. An empty negative text leaves that button out.
     */
    public static void alert(Activity activity, String title, String message, String positive, String negative, int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener means the button only dismisses the dialog.
        builder.setPositiveButton(positive, null);
        // negative must not be null, because calling length on it would throw.
        if (negative.length() > 0) {
            builder.setNegativeButton(negative, null);
        }
        builder.show();
    }

    private PackageInfo package_info(String packagename) throws PackageManager.NameNotFoundException {
        // Flags 0 fetch the basic PackageInfo, which already carries the version fields, the
        // install and update times, and applicationInfo.
        return context.getPackageManager().getPackageInfo(packagename, 0);
    }

    private String date(long time) {
        // The pattern gives the abbreviated month, the day, the year, then 12-hour time with an
        // AM/PM marker, in the device's default locale.
        return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(new Date(time));
    }

    public int getAppCode(String packagename) {
        try {
            return package_info(packagename).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getAppVersion(String packagename) {
        try {
            return package_info(packagename).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getInstalleddate(String packagename) {
        try {
            // firstInstallTime is in milliseconds since the epoch, which is what Date expects.
            return date(package_info(packagename).firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getModifiedDate(String packagename) {
        try {
            return date(package_info(packagename).lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getinstalledlocation(String packagename) {
        try {
            // The app counts as external only when FLAG_EXTERNAL_STORAGE is set in its application
            // flags. Any other flag combination reports internal storage.
            return (package_info(packagename).applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0
                    ? "External Storage" : "Internal Storage";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
