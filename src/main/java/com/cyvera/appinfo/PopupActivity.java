/*
 * Dialog-only activity that announces a newly installed or updated app, named by the intent extras
 * "app_name", "pack_name" and "update". A fresh install (update == 0) clears "is_category_stored",
 * so the next MainActivity launch fetches categories again. The more_info and backup buttons both
 * close the dialog and open MainActivity, while later only closes it. Any dismissal of the dialog
 * finishes the activity.
 */
package com.cyvera.appinfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvera.appinfo.Support.Common;

public class PopupActivity extends Activity {
    /**
     * Kept as a field so that the button listeners and onDestroy can dismiss it.
     */
    AlertDialog alertDialog;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setInverseBackgroundForced(true);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.settings_backup_alert, null);
        Button more_info = (Button) dialogView.findViewById(R.id.alert_more_info);
        Button backup = (Button) dialogView.findViewById(R.id.alert_backup);
        Button later = (Button) dialogView.findViewById(R.id.alert_later);
        TextView app_message = (TextView) dialogView.findViewById(R.id.alert_message);
        ImageView app_icon = (ImageView) dialogView.findViewById(R.id.set_back_up_app_icon);

        Bundle extras = getIntent().getExtras();
        // An update value of 0 reads as Installed and any other value as Updated, e.g. app_name
        // "Notes" with update 2 gives "Notes is Updated".
        app_message.setText(extras.getString("app_name") + " is " + (extras.getInt("update") == 0 ? "Installed" : "Updated"));
        try {
            // Any failure while clearing the flag is ignored, so the dialog still shows.
            if (extras.getInt("update") == 0) {
                new Common(this);
                Common.save_pref_bool("is_category_stored", false);
            }
        } catch (Exception e) {
        }

        try {
            // If the package can't be found, the stack trace is printed and the layout's own icon
            // stays.
            app_icon.setImageDrawable(this.getPackageManager().getApplicationIcon(extras.getString("pack_name")));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // However the dialog closes, the activity finishes with it.
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PopupActivity.this.finish();
            }
        });

        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();
        // With no title and a transparent window background, the inflated layout draws the whole
        // visible frame.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Touching outside won't close it; Back still can, because the dialog stays cancelable.
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();

        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                PopupActivity.this.finish();
                Intent i = new Intent(PopupActivity.this, MainActivity.class);
                startActivity(i);
            }
        });
        // Acts exactly like more_info: it dismisses the dialog, finishes this activity and opens
        // MainActivity.
        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                PopupActivity.this.finish();
                Intent i = new Intent(PopupActivity.this, MainActivity.class);
                startActivity(i);
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                PopupActivity.this.finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        super.onDestroy();
    }
}
