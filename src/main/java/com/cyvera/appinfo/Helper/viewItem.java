/*
 * Plain mutable record for one listed app: its name, package, icon, checkbox state, system-app
 * flag, category, install-time string, size and location, plus ad fields and a generic name/value
 * pair. Every field has a non-null default except the icon and the ad view, and the setters store
 * their arguments as given, without checks.
 */
package com.cyvera.appinfo.Helper;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.NativeExpressAdView;

public class viewItem {
    /**
     * Public, unlike the other fields; ListAdapter reads it through getAppName for both display
     * and filtering.
     */
    public String appName = "";
    private String pkgName = "";
    boolean isSystemApp = false;
    private Drawable appIcon;

    /**
     * Written by ListAdapter when the row's checkbox is clicked, and read again whenever the row
     * is rebound.
     */
    private boolean appChecked = false;

    private String category = "";
    private String firstTime = "";
    /**
     * Size in bytes as ListAdapter formats it, so the default 0 shows as "Size: 0 B".
     */
    private long size = 0;
    private String location = "";
    private int AdViewType = 0;
    private NativeExpressAdView adView = null;
    private String name = "";
    private String values = "";


    public void setAppName(String apname) {
        appName = apname;
    }


    public String getAppName() {
        return appName;
    }

    public void setPackageName(String pkname) {
        pkgName = pkname;
    }


    public String getPackageName() {
        return pkgName;
    }

    public void setAppIcon(Drawable apimage) {
        appIcon = apimage;
    }


    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppChecked(boolean checked) {
        appChecked = checked;
    }


    public boolean getAppChecked() {
        return appChecked;
    }

    /**
     * A setter that shares its name with the getter below; the boolean argument selects this
     * overload.
     */
    public void isSystemApp(boolean issys) {
        isSystemApp = issys;
    }

    public boolean isSystemApp() {
        return isSystemApp;
    }


    public void setfirstTime(String frstime) {
        firstTime = frstime;
    }

    public String getfirstTime() {
        return firstTime;
    }

    public void setCategory(String cat) {
        category = cat;
    }

    public String getCategory() {
        return category;
    }

    public void setSize(long appsize) {
        size = appsize;
    }

    public long getSize() {
        return size;
    }

    public void setLocation(String loc) {
        location = loc;
    }

    public String getLocation() {
        return location;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getValues() {
        return values;
    }

    public void setAdViewType(int AdViewType) {
        this.AdViewType = AdViewType;
    }

    public int getAdViewType() {
        return AdViewType;
    }
    public void setAdView(NativeExpressAdView adView) {
        this.adView = adView;
    }

    public NativeExpressAdView getAdView() {
        return adView;
    }
}
