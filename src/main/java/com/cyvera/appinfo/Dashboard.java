/*
 * Shows the device's installed apps in four tabs and lets the user copy the installed APKs of
 * checked apps into a backup folder, then share them or open that folder. State is shared through
 * Statics: the backup_mode and is_select_all flags, plus one list and one adapter per tab, picked
 * by the ViewPager's current index in the order setupViewPager adds the tabs. The floating button
 * enters or leaves backup mode, and the backup toolbar's buttons run a Backup task over the
 * current tab's list. is_share chooses which completion dialog that task shows, and filesToSend
 * carries the copied paths to send_multiple_files. The activity also shows a per-app details
 * dialog, filters the current tab from the search box, toggles the sort order and loads banner and
 * interstitial ads when online.
 */
package com.cyvera.appinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvera.appinfo.Fragment.AllFragment;
import com.cyvera.appinfo.Fragment.AppFragment;
import com.cyvera.appinfo.Fragment.GamesFragment;
import com.cyvera.appinfo.Fragment.SystemFragment;
import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.Support.Common;
import com.cyvera.appinfo.Support.Statics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every branch on viewPager.getCurrentItem() assumes index 0 is All, 1 Apps, 2 Games and 3 System,
 * and any other index falls into the System branch.
 */
public class Dashboard extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    private Toolbar  toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button tool_backup, tool_selectall, tool_share, tool_close;
    private RelativeLayout backup_toolbar;
    private FloatingActionButton backup;
    private ProgressDialog progDialog;
    /**
     * Paths handed to send_multiple_files. Backup refills it with the files it copied,
     * show_app_info sets it to one app's expected path, and send_multiple_files replaces it with
     * an empty list after use.
     */
    private ArrayList<String> filesToSend = new ArrayList<>();
    Activity mActivity;
    private InterstitialAd mInterstitialAd;
    /**
     * Set by the toolbar's Backup (false) or Share (true) button before a Backup task starts.
     * onPostExecute reads it to choose the completion dialog, and resets it to false after a
     * share.
     */
    boolean is_share = false;

    private AdView mAdView;

    static final int RC_REQUEST = 10001;
    private android.app.ProgressDialog upgradeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tool_backup = (Button) findViewById(R.id.backup_ok);
        tool_selectall = (Button) findViewById(R.id.backup_selectall);
        tool_share = (Button) findViewById(R.id.backup_send);
        tool_close = (Button) findViewById(R.id.backup_close);
        backup_toolbar = (RelativeLayout) findViewById(R.id.backup_toolbar);
        backup = (FloatingActionButton) findViewById(R.id.fab);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.app_icon);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before tabLayout.setupWithViewPager, because the tabs take their
        // labels from the adapter's getPageTitle.
        setupViewPager(viewPager);
        // With four pages and a limit of 4, no page is destroyed when another tab is shown.
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);


        mAdView = (AdView) findViewById(R.id.adView);
        tool_backup.setOnClickListener(this);
        tool_selectall.setOnClickListener(this);
        tool_close.setOnClickListener(this);
        tool_share.setOnClickListener(this);
        backup.setOnClickListener(this);
        mActivity = this;
        // Any tab switch leaves backup mode and turns select-all off, so a newly shown tab never
        // opens with the toolbar or selection state of the previous one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Statics.backup_mode = false;
                backup_toolbar.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                Statics.is_select_all = false;
                // This uses the no-argument reset_all rather than the per-tab form used elsewhere.
                // All four lists are then refreshed.
                Common.reset_all();
                refresh_listview(true);
                toolbar.setVisibility(View.VISIBLE);
                backup.setImageDrawable(getResources().getDrawable(R.drawable.backup));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }


    @Override
    public void onPause() {
        // The banner is paused before the activity itself pauses.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh banner request is loaded on every resume while online, and the banner is hidden
        // when offline. The request registers one test device.
        if (Common.isOnline(getApplicationContext())) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("FB231840EB276A4E566F7C62CF7D2F67")
                    .build();
            mAdView.loadAd(adRequest);

            mAdView.setVisibility(View.VISIBLE);
            if (mAdView != null) {
                mAdView.resume();
            }
        } else {
            mAdView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity so it does not outlive it.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Handles the backup toolbar buttons and the floating button, chosen by view id.
        switch (v.getId()) {
            // This has the same effect as un_backup_mode, and then refreshes every tab's list.
            case R.id.backup_close:
                Statics.backup_mode = false;
                backup_toolbar.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
                Statics.is_select_all = false;
                Common.reset_all(viewPager.getCurrentItem());
                refresh_listview(true);
                backup.setImageDrawable(getResources().getDrawable(R.drawable.backup));
                break;
            case R.id.backup_selectall:
                // Flips select-all and checks or clears every row of the current tab only,
                // refreshing just that tab. While is_select_all is true, Backup copies every row
                // regardless of each row's own checked flag.
                if (Statics.is_select_all) {
                    Statics.is_select_all = false;
                    Common.reset_all(viewPager.getCurrentItem());
                    refresh_listview(false);
                } else {
                    Statics.is_select_all = true;
                    Common.set_all(viewPager.getCurrentItem());
                    refresh_listview(false);
                }
                break;
            // Copies the current tab's checked apps, and the completion dialog then offers only to
            // open the backup folder.
            case R.id.backup_ok:
                is_share = false;
                if (viewPager.getCurrentItem() == 0) {
                    new Backup().execute(Statics.load_data_all);
                } else if (viewPager.getCurrentItem() == 1) {
                    new Backup().execute(Statics.load_data_app);
                } else if (viewPager.getCurrentItem() == 2) {
                    new Backup().execute(Statics.load_data_games);
                } else {
                    new Backup().execute(Statics.load_data_sys);
                }
                break;
            // Copies exactly as Backup does, but sets is_share so the completion dialog also
            // offers to share the copied files.
            case R.id.backup_send:
                is_share = true;
                if (viewPager.getCurrentItem() == 0) {
                    new Backup().execute(Statics.load_data_all);
                } else if (viewPager.getCurrentItem() == 1) {
                    new Backup().execute(Statics.load_data_app);
                } else if (viewPager.getCurrentItem() == 2) {
                    new Backup().execute(Statics.load_data_games);
                } else {
                    new Backup().execute(Statics.load_data_sys);
                }
                break;
            // Toggles backup mode, then refreshes all four lists so every row redraws for the new
            // mode.
            case R.id.fab:
                if (Statics.backup_mode) {
                    un_backup_mode();
                } else {
                    backup_mode();
                }
                refresh_listview(true);
                break;
            default:
                break;
        }
    }

    /**
     * Swaps the tabs and main toolbar for the backup toolbar, and clears the current tab's
     * selections so the mode starts with nothing checked. The floating button's icon becomes a
     * close icon. It does not refresh the lists itself; callers do.
     */
    public void backup_mode() {
        Statics.backup_mode = true;
        backup_toolbar.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        Common.reset_all(viewPager.getCurrentItem());
        backup.setImageDrawable(getResources().getDrawable(R.drawable.close));
    }

    /**
     * Reverses backup_mode and also turns select-all off. The floating button, the backup
     * toolbar's Close button and the end of every Backup run all use this path.
     */
    public void un_backup_mode() {
        Statics.backup_mode = false;
        backup_toolbar.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        Statics.is_select_all = false;
        Common.reset_all(viewPager.getCurrentItem());
        backup.setImageDrawable(getResources().getDrawable(R.drawable.backup));
    }

    /**
     * true notifies all four Statics adapters, and false notifies only the current tab's. Every
     * adapter used must already be set in Statics, or this throws.
     */
    public void refresh_listview(boolean is_all) {
        if (is_all) {
            Statics.All_adapter.notifyDataSetChanged();
            Statics.App_adapter.notifyDataSetChanged();
            Statics.Games_adapter.notifyDataSetChanged();
            Statics.Sys_adapter.notifyDataSetChanged();
        } else if (viewPager.getCurrentItem() == 0) {
            Statics.All_adapter.notifyDataSetChanged();
        } else if (viewPager.getCurrentItem() == 1) {
            Statics.App_adapter.notifyDataSetChanged();
        } else if (viewPager.getCurrentItem() == 2) {
            Statics.Games_adapter.notifyDataSetChanged();
        } else {
            Statics.Sys_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks for any activity that can view the backup path as a folder. resolveActivityInfo checks
     * that one exists before startActivity, which would otherwise throw ActivityNotFoundException,
     * and shows an alert when none is found.
     */
    public void open_backup_folder(){
        Uri selectedUri = Uri.parse(Statics.backup_path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "resource/folder");

        if (intent.resolveActivityInfo(getPackageManager(), 0) != null)
        {
            startActivity(intent);
        }
        else
        {
            Common.alert(this, "Alert", "No File Explorer Found. Please install any File explorer and Try again", "Ok", "", 0);
            }
    }

    /**
     * The name of today's backup subfolder. "today" is kept as the folder name if formatting
     * fails. The pattern gives an abbreviated month, a two-digit day and a four-digit year.
     */
    private static String today() {
        String date = "today";
        try {
             date = new SimpleDateFormat("MMM dd, yyyy").format(Calendar.getInstance().getTime());
        }catch(Exception e){

        }
        return date;
    }

    /**
     * The folder that a backup on the given date writes to, and where the details dialog's Share
     * looks for the app's file.
     */
    private String backup_location(String date) {
        return Statics.backup_path + ((new Common(this).get_pref_bool("settings_date_folder")) ? date + "/" : "");
    }

    /**
     * Turns each queued path into a file Uri and offers them all through a chooser as APKs. With
     * nothing queued the chooser still opens, with an empty stream list.
     */
    public void send_multiple_files(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Backup Applications");
        intent.setType("application/vnd.android.package-archive");
        ArrayList<Uri> files = new ArrayList<Uri>();

        for (String path : filesToSend) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            files.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        startActivity(Intent.createChooser(intent, "Share Applications"));
        // Cleared after the chooser starts, so the next share cannot resend these paths.
        filesToSend=new ArrayList<>();
    }

    /**
     * Builds and shows the details dialog for one app. position is the app's index in the current
     * tab's list.
     */
    public void show_app_info(final viewItem info, final int position){
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Dashboard.this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.info_alert, null);

        ImageView close=(ImageView) dialogView.findViewById(R.id.alert_close);
        Button share = (Button) dialogView.findViewById(R.id.alert_share);
        final Button alert_backup=(Button) dialogView.findViewById(R.id.alert_backup);
        Button more_info=(Button) dialogView.findViewById(R.id.alert_more_info);
        TextView title=(TextView) dialogView.findViewById(R.id.alert_title);
        ImageView alert_icon=(ImageView) dialogView.findViewById(R.id.alert_icon);
        try {
            alert_icon.setImageDrawable(info.getAppIcon());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ListView app_details=(ListView) dialogView.findViewById(R.id.alert_message);
        // The dialog lists its rows in the order they are added here: package name, size, version
        // code, version name, category, installed date, modified date and install location. Each
        // lookup after the first two is done by package name through a new Common instance.
        ArrayList<viewItem> values_list=new ArrayList<>();

        viewItem app_items=new viewItem();
        app_items.setName("Package Name");
        app_items.setValues(info.getPackageName());
        values_list.add(app_items);

        viewItem app_items1=new viewItem();
        app_items1.setName("Size");
        try {
            // Sizes under 1024 bytes print as whole bytes.
            if (info.getSize() < 1024) {
                app_items1.setValues("Size: " + info.getSize() + " B");
            } else {
                // The power of 1024 picks the unit. For 1,536 bytes, log(1536)/log(1024) is about
                // 1.06, so exp is 1, the unit is "Ki", and 1536/1024 gives "1.5 KiB". An exp above
                // 6 runs past the unit string, and charAt throws into the catch.
                int exp = (int) (Math.log(info.getSize()) / Math.log(1024));
                String pre = "KMGTPE".charAt(exp - 1) + "i";
                app_items1.setValues(String.format("%.1f %sB", info.getSize() / Math.pow(1024, exp), pre));
            }
        }catch (Exception e){
            app_items1.setValues("Unable to calculate");
        }
        values_list.add(app_items1);

        viewItem app_items2=new viewItem();
        app_items2.setName("Version Code");
        // Concatenating with an empty string turns the version code into text.
        app_items2.setValues("" + new Common(this).getAppCode(info.getPackageName()));
        values_list.add(app_items2);

        viewItem app_items3=new viewItem();
        app_items3.setName("Version Name");
        app_items3.setValues(new Common(this).getAppVersion(info.getPackageName()));
        values_list.add(app_items3);

        viewItem app_items4=new viewItem();
        app_items4.setName("Category");
        app_items4.setValues(info.getCategory());
        values_list.add(app_items4);

        viewItem app_items5=new viewItem();
        app_items5.setName("Installed date");
        app_items5.setValues(new Common(this).getInstalleddate(info.getPackageName()));
        values_list.add(app_items5);

        viewItem app_items6=new viewItem();
        app_items6.setName("Modified date");
        app_items6.setValues(new Common(this).getModifiedDate(info.getPackageName()));
        values_list.add(app_items6);
        viewItem app_items7=new viewItem();
        app_items7.setName("Installed location");
        app_items7.setValues(new Common(this).getinstalledlocation(info.getPackageName()));
        values_list.add(app_items7);


        title.setText(info.getAppName());
        app_details.setAdapter(new AppDetailsAdapter(values_list));
        dialogBuilder.setView(dialogView);
        // The dialog is shown before its buttons are wired. The listeners still apply, because
        // they are set on views inside the dialog's layout.
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // Queues only this app's backup path for the dialog's Share button, in today's dated
        // subfolder when the "settings_date_folder" preference is set, as a backup names it.
        filesToSend = new ArrayList<>();
        filesToSend.add(backup_location(today()) + info.getAppName() + ".apk");


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_multiple_files();
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        // Each time the details dialog opens while online, a new interstitial is requested. The
        // listener shows it as soon as it has loaded, on top of the dialog.
        if (Common.isOnline(getApplicationContext())) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.ads_full_screen));
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("FB231840EB276A4E566F7C62CF7D2F67")
                    .build();
            mInterstitialAd.loadAd(adRequest);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            });
        }

        alert_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks the shown app as checked in the current tab's list, then backs up that
                // whole list. Any other checked rows, or all rows under select-all, are copied
                // too. position must index the list of the current tab.
                if (viewPager.getCurrentItem() == 0) {
                    Statics.load_data_all.get(position).setAppChecked(true);
                    new Backup().execute(Statics.load_data_all);
                } else if (viewPager.getCurrentItem() == 1) {
                    Statics.load_data_app.get(position).setAppChecked(true);
                    new Backup().execute(Statics.load_data_app);
                } else if (viewPager.getCurrentItem() == 2) {
                    Statics.load_data_games.get(position).setAppChecked(true);
                    new Backup().execute(Statics.load_data_games);
                } else {
                    Statics.load_data_sys.get(position).setAppChecked(true);
                    new Backup().execute(Statics.load_data_sys);
                }
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

        // Opens the system settings page for this package, built from a "package:" Uri. The flags
        // start it in a new task, keep it out of history and recents, and the dialog is then
        // dismissed.
        more_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.setData(Uri.parse("package:" + info.getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(i);
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });

    }

    /**
     * The order of these calls fixes the tab indices that every getCurrentItem branch relies on.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new AllFragment(), "All");
        adapter.addFrag(new AppFragment(), "Apps");
        adapter.addFrag(new GamesFragment(), "Games");
        adapter.addFrag(new SystemFragment(), "System");
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds two parallel lists that addFrag always appends to together, so index i gives both the
     * fragment and the title of tab i. getItem returns the same fragment instance each time it is
     * asked.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    /**
     * Copies the installed APK of each selected row in the given list into the backup folder. It
     * runs off the UI thread between a blocking progress dialog and a result dialog. app_count
     * belongs to each task and counts completed copies.
     */
    private class Backup extends AsyncTask<ArrayList<viewItem>, Integer, Integer> {
        int app_count = 0;
        private ProgressDialog mProgressDialog;
        @Override
        protected void onPreExecute() {
            // Paths queued before this backup are not part of its share.
            filesToSend = new ArrayList<>();
            // The progress dialog cannot be cancelled by Back or an outside touch, so the lists
            // cannot be changed while the copy runs.
            mProgressDialog = new ProgressDialog(Dashboard.this);
            mProgressDialog.setMessage("Creating backup....");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(ArrayList<viewItem>... apps_list) {
            // The date is taken once per run, so every copy in one run goes to the same dated
            // folder even if the day changes midway.
            String date = today();
            // Each item has its own try. A failure (lookup, folder or copy) skips only that item,
            // which is not counted.
            for (int i = 0; i < apps_list[0].size(); i++) {
                // A row is copied when it is checked, or when select-all is on.
                if (apps_list[0].get(i).getAppChecked() || Statics.is_select_all) {
                    try {
                        PackageManager pm = Dashboard.this.getPackageManager();
                        // sourceDir is the path of the installed APK. A package that is no longer
                        // installed throws NameNotFoundException, which is caught below and skips
                        // the row.
                        PackageInfo packinfo = pm.getPackageInfo(apps_list[0].get(i).getPackageName(), 0);
                        String source_dir = packinfo.applicationInfo.sourceDir;

                        String backup_location = backup_location(date);
                        File f = new File(backup_location);
                        if (!(f.exists())) {
                            // mkdir creates only the last folder level. If a parent is missing,
                            // opening the output file fails and the row is skipped.
                            f.mkdir();
                        }


                        // The input is opened outside the inner try. If opening it fails, the
                        // outer catch skips the row and there is nothing to close.
                        FileChannel input = new FileInputStream(source_dir).getChannel();
                        FileChannel output_file = null;
                        try {
                            // The output is named by the app's name. Two apps with the same name
                            // write to the same file, the later copy replacing the earlier one,
                            // and both are counted.
                            output_file = new FileOutputStream(backup_location + apps_list[0].get(i).appName + ".apk").getChannel();
                            input.transferTo(0, input.size(), output_file);
                            // A path is queued for sharing, and counted, only after its copy has
                            // finished without an exception.
                            app_count++;
                            filesToSend.add(backup_location + apps_list[0].get(i).appName + ".apk");
                        } finally {
                            if (input != null) {
                                input.close();
                            }
                            if (output_file != null) {
                                output_file.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Progress is reported after every row, selected or not, as the integer percentage
                // of rows passed. For example, at i = 1 of 4 rows it reports 25.
                publishProgress(i * 100 / (apps_list[0].size()));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread, so it can update the dialog's text directly.
            mProgressDialog.setMessage("Creating backup...\n\n" +progress[0] + "% is Completed");
        }


        @Override
        protected void onPostExecute(Integer result) {
            // The progress dialog is closed before the result dialog opens.
            mProgressDialog.dismiss();
            super.onPostExecute(result);
            // After a toolbar Share, a custom dialog offers Share, Open and Close. Share sends
            // exactly the paths this run copied.
            if(is_share) {
                is_share=false;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Dashboard.this);
                LayoutInflater inflater = Dashboard.this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.backup_alert, null);

                Button close = (Button) dialogView.findViewById(R.id.alert_close);
                Button share = (Button) dialogView.findViewById(R.id.alert_share);
                Button open = (Button) dialogView.findViewById(R.id.alert_open);
                TextView message = (TextView) dialogView.findViewById(R.id.alert_message);
                // The count covers only copies that finished without an exception, and it is 0
                // when nothing was copied.
                message.setText("Backup for " + app_count + " applications is Completed.");
                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });


                share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        send_multiple_files();
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });

                open.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open_backup_folder();
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                });
            }else{
                // After any other run, a standard alert offers to open the backup folder or close.
                AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle("Alert");
                builder.setMessage("Backup for " + app_count + " is Completed");
                builder.setPositiveButton("Open Backup Folder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        open_backup_folder();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("Close", null);
                builder.show();
            }

            // After the dialog is shown, selections are reset, backup mode and select-all are
            // turned off and all four lists are redrawn, so the next run starts from a clean
            // state.
            Common.reset_all();
            Dashboard.this.un_backup_mode();
            Dashboard.this.refresh_listview(true);
        }
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // The search item's action view is fetched through MenuItemCompat and cast to the support
        // SearchView.
        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to SearchView's default handling.
                return false;
            }

            // Filters the current tab's list by app name as the text changes.
            @Override
            public boolean onQueryTextChange(String newText) {
                if (viewPager.getCurrentItem() == 0) {
                    Statics.All_adapter.filter(newText);
                } else if (viewPager.getCurrentItem() == 1) {
                    Statics.App_adapter.filter(newText);
                } else if (viewPager.getCurrentItem() == 2) {
                    Statics.Games_adapter.filter(newText);
                } else {
                    Statics.Sys_adapter.filter(newText);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu actions are dispatched by item id. Any id not handled goes to the superclass.
        switch (item.getItemId()){
            case R.id.action_premium:
                // First tries the store app's market scheme. If no activity handles it,
                // ActivityNotFoundException falls back to opening the listing's web page in a
                // browser.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvera.appinfopro")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyvera.appinfopro")));
                }
                return true;
            case R.id.action_rateus:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyvera.appinfo&hl=en")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyvera.appinfo&hl=en")));
                }
                return true;
            case R.id.action_sortby:
                // Flips Statics.sort_by between 1 and 2, re-sorts through Common and redraws all
                // four lists. After switching to 2 the item reads "Sort by Name", and after
                // switching to 1 it reads "Sort by size".
                if (Statics.sort_by==1){
                    Statics.sort_by=2;
                    Common.sort_byfunction();
                    refresh_listview(true);
                    item.setTitle("Sort by Name");
                }else{
                    Statics.sort_by=1;
                    Common.sort_byfunction();
                    refresh_listview(true);
                    item.setTitle("Sort by size");
                }

                return true;
            case R.id.action_settings:
                Intent i = new Intent(this, AppSetting.class);

                startActivity(i);
                return true;
            case R.id.action_backupfol:

                open_backup_folder();
                return true;


            case R.id.search:
                // Returning false leaves the search item for the system to handle, so its action
                // view can expand.
                return false;
            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }



    /**
     * Shows the details dialog's label and value rows straight from the list passed in, without
     * copying it.
     */
    public class AppDetailsAdapter extends BaseAdapter {
        ArrayList<viewItem> data;

        public AppDetailsAdapter(ArrayList<viewItem> values) {
            data = values;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are never looked up by item or id. getView reads data by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, which suits the
            // dialog's short list of eight rows.
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.info_adapter, null);
            TextView name = (TextView) v.findViewById(R.id.item1);
            TextView value = (TextView) v.findViewById(R.id.item2);
            viewItem item = data.get(position);
            name.setText(item.getName());
            value.setText(item.getValues());

            return v;
        }

    }


}
