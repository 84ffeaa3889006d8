/*
 * Reacts to package install and replace broadcasts: it reads the package name from the intent data
 * and resolves its label. Then, depending on user preferences, it posts a notification through
 * alert(), opens PopupActivity, or both. Both actions post the notification under the same
 * "settings_new_app" switch, while the popup has separate switches for installs and updates.
 * update is 0 for an install and 1 for a replace on both paths. alert() also clears the
 * stored-category flag on installs, and drawableToBitmap is a standalone static conversion helper.
 */
package com.cyvera.appinfo.Helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cyvera.appinfo.MainActivity;
import com.cyvera.appinfo.PopupActivity;
import com.cyvera.appinfo.R;
import com.cyvera.appinfo.Support.Common;

@SuppressWarnings({"deprecation", "unused"})
public class AppReceiver extends BroadcastReceiver {
    public AppReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final Uri data = intent.getData();
        final String action = intent.getAction();
        // Broadcasts without a data URI or an action are ignored, so the code below can assume
        // both are set.
        if (data == null || action == null)
            return;

        final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            // For a package URI such as "package:com.example.app", the scheme-specific part is the
            // package name "com.example.app".
            final String pkgName = data.getEncodedSchemeSpecificPart();
            final PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(pkgName, 0);
            } catch (final PackageManager.NameNotFoundException ignored) {
                ai = null;
            }
            // If the package cannot be resolved, ai stays null and the label becomes an empty
            // string, so the title then reads " is Installed".
            String app_name = String.valueOf((ai != null) ? pm.getApplicationLabel(ai) : "");

            if (sharedPrefs.getBoolean("settings_new_app", false)) {
                alert(context, app_name, 0);
            }
            if (sharedPrefs.getBoolean("settings_app_installed", false)) {
                Intent popup = new Intent(context, PopupActivity.class);
                // Required because the activity is started from a receiver's context rather than
                // from an Activity.
                popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // PopupActivity receives the mode, the label and the package name as extras, and 0
                // here marks an install.
                popup.putExtra("update", 0);
                popup.putExtra("app_name", app_name);
                popup.putExtra("pack_name", pkgName);
                context.startActivity(popup);
            }

        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            final String pkgName = data.getEncodedSchemeSpecificPart();
            final PackageManager pm = context.getApplicationContext().getPackageManager();
            ApplicationInfo ai;
            try {
                ai = pm.getApplicationInfo(pkgName, 0);
            } catch (final PackageManager.NameNotFoundException ignored) {
                ai = null;
            }
            String app_name = String.valueOf((ai != null) ? pm.getApplicationLabel(ai) : "");
            if (sharedPrefs.getBoolean("settings_new_app", false)) {
                alert(context, app_name, 1);
            }
            if (sharedPrefs.getBoolean("settings_app_updated", false)){
                Intent popup = new Intent(context, PopupActivity.class);
                popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // 1 marks an update, matching the value passed to alert() just above.
                popup.putExtra("update", 1);
                popup.putExtra("app_name", app_name);
                popup.putExtra("pack_name", pkgName);
                context.startActivity(popup);
            }
        }
    }
    // update is 0 for an install, and any other value titles the notification as an update.
    public void alert(Context context, String app_name, int update){
        if(update==0) {
            // Only installs reset "is_category_stored" to false. Common is constructed with the
            // context before its static save is called.
            new Common(context);
            Common.save_pref_bool("is_category_stored", false);
        }



        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification reuses an existing MainActivity and clears any activities above
        // it, rather than stacking a new instance.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, 1, notificationIntent, 0);

        Notification.Builder mBuilder = new Notification.Builder(context);
        mBuilder.setAutoCancel(true);
        mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;




        // For example, the title reads "Camera is Installed" or "Camera is Updated".
        mBuilder.setContentTitle(
                app_name + " is " + ((update == 0) ? "Installed" : "Updated")
        );
        mBuilder.setContentText("Click for more details about " + app_name);
        mBuilder.setSmallIcon(R.drawable.app_icon);
        mBuilder.setContentIntent(mPendingIntent);
        mBuilder.setContentText("Click for more details about " + app_name);
        mBuilder.build();
        Notification mNotification = mBuilder.getNotification();

        // Because the id is fixed at 1, each new install or update notification replaces the
        // previous one instead of adding another.
        mNotificationManager.notify(1, mNotification);
    }
    // A BitmapDrawable returns its own bitmap rather than a copy, so the caller shares it with the
    // drawable. Other drawables are drawn into a new ARGB_8888 bitmap at their intrinsic size, and
    // those reporting no size (such as -1) get a 1x1 bitmap. A null drawable throws
    // NullPointerException at the size check.
    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                bitmap = bitmapDrawable.getBitmap();
                return bitmap;
            }
        }
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas before drawing; otherwise the drawable paints with
        // whatever bounds it already had.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
