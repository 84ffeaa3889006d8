/*
 * Holds process-wide mutable state in static fields: backup and select-all flags, a sort setting,
 * the backup folder on external storage, four lists of viewItem, four ListAdapter references, and
 * five endpoint URLs that CallerService.key_check returns in turn.
 */
package com.cyvera.appinfo.Support;

import android.os.Environment;

import com.cyvera.appinfo.Adapter.ListAdapter;
import com.cyvera.appinfo.Helper.viewItem;

import java.util.ArrayList;

public class Statics {

    public static boolean backup_mode = false;
    public static boolean is_select_all = false;

    public static int sort_by = 1;

    /**
     * Built once at class load from the external storage root, with a trailing slash so a file
     * name can be appended directly.
     */
    public static String backup_path = Environment.getExternalStorageDirectory().toString() + "/AppInfo/";

    /**
     * These lists and the adapters below are null until assigned elsewhere.
     */
    public static ArrayList<viewItem> load_data_app;
    public static ArrayList<viewItem> load_data_all;
    public static ArrayList<viewItem> load_data_sys;
    public static ArrayList<viewItem> load_data_games;

    public static ListAdapter App_adapter;
    public static ListAdapter All_adapter;
    public static ListAdapter Sys_adapter;
    public static ListAdapter Games_adapter;

    /**
     * Read only by key_check, which returns api_url, api_url1, api_url2, api_url3, api_url4 in
     * that order and then starts over.
     */
    public static String api_url       = "https://api.wheredatapp.com/data?key=YOUR_API_KEY_0";
    public static String api_url1      = "https://api.wheredatapp.com/data?key=YOUR_API_KEY_1";
    public static String api_url2      = "https://api.wheredatapp.com/data?key=YOUR_API_KEY_2";
    public static String api_url3      = "https://api.wheredatapp.com/data?key=YOUR_API_KEY_3";
    public static String api_url4      = "https://api.wheredatapp.com/data?key=YOUR_API_KEY_4";

}
