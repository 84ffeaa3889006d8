/*
 * Binds a RecyclerView of installed-app rows, one viewItem per row, and narrows the shown rows by
 * app name. onCreateViewHolder inflates applist_row into a MyViewHolder. onBindViewHolder fills in
 * the icon, the name with its version, the package, the formatted size and the category, and shows
 * the checkbox only while Statics.backup_mode is set. Checkbox clicks write back into the item,
 * and row taps pass the item and its position to the hosting Dashboard. filter() rebuilds the
 * caller's list from the snapshot taken in the constructor, so items added to that list later are
 * dropped by the next filter call.
 */
package com.cyvera.appinfo.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvera.appinfo.Dashboard;
import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.R;
import com.cyvera.appinfo.Support.CircleTransform;
import com.cyvera.appinfo.Support.Statics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows for a list of viewItem. itemList is the caller's own list and is shown directly, so
 * filter() clears and refills that same list. allItems keeps every item so filtering can be
 * undone.
 */
public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Must be a Dashboard, because row taps cast it to one; any other Activity throws
     * ClassCastException on the first tap. It also supplies the PackageManager for version lookups
     * and the context for Picasso.
     */
    private Activity context;
    private ArrayList<viewItem> itemList;
    private ArrayList<viewItem> allItems;

    private static final int MENU_ITEM_VIEW_TYPE = 0;

    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;


    private static final String ADMOB_PUBLISHER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * objects is kept by reference, so filter() and checkbox clicks change the caller's own list,
     * while allItems gets its own list of the same element references as they stand at this
     * moment.
     */
    public ListAdapter(Activity act, ArrayList<viewItem> objects, boolean show_checkbox) {
        context = act;
        this.itemList = objects;

        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        allItems = new ArrayList<>();
        allItems.addAll(itemList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same applist_row layout, so onBindViewHolder can always
        // cast to MyViewHolder.
        View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.applist_row, parent, false);
        return new MyViewHolder(menuItemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder hol, final int position) {
        // getItemViewType is not overridden here, so RecyclerView's default of 0 sends every row
        // to the first case.
        switch (getItemViewType(position)) {

            case MENU_ITEM_VIEW_TYPE:
            default:
                MyViewHolder holder = (MyViewHolder) hol;
                final viewItem bean = itemList.get(position);
                Picasso.with(context)
                        .load(String.valueOf(bean.getAppIcon()))
                        .transform(new CircleTransform())
                        .into(holder.imgViewLogo);
                holder.imgViewLogo.setImageDrawable(bean.getAppIcon());
                // The title is the app name, two spaces, then "v-" and the installed version, e.g.
                // "Camera  v-2.1"; a package that is not installed shows "v-1.0" from
                // getAppVersion.
                holder.first_line.setText(bean.getAppName() + "  v-" + getAppVersion(bean.getPackageName()));
                holder.second_line.setText(bean.getPackageName());

                try {
                    if (bean.getSize() < 1024) {
                        holder.third_line.setText("Size: " + bean.getSize() + " B");
                    } else {

                        // exp is the whole power of 1024 that the size reaches, and it picks both
                        // the unit letter and the divisor. For 1536 bytes, log(1536)/log(1024) is
                        // about 1.06, so exp is 1, the prefix is "Ki" and the text reads "Size:
                        // 1.5 KiB". For 5,000,000 bytes exp is 2 and the text reads "4.8 MiB".
                        int exp = (int) (Math.log(bean.getSize()) / Math.log(1024));
                        String pre = ("KMGTPE").charAt(exp - 1) + "i";
                        holder.third_line.setText("Size: " + String.format("%.1f %sB", bean.getSize() / Math.pow(1024, exp), pre));
                    }
                } catch (Exception exception) {
                    // Any exception while formatting leaves this fallback text on the row instead
                    // of ending the bind.
                    holder.third_line.setText("Size: " + "Unable to calculate");
                }

        holder.fourth_line.setText(bean.getCategory());
        // Recycled rows are reset on every bind, and the two spare lines are always hidden.
        holder.fifth_line.setVisibility(View.GONE);
        holder.sixth_line.setVisibility(View.GONE);

        if (Statics.backup_mode) {
            holder.chkAppChecked.setVisibility(View.VISIBLE);
        } else {
            holder.chkAppChecked.setVisibility(View.GONE);
        }

        // Both branches set the state explicitly because the holder is recycled and would
        // otherwise keep the previous row's tick. Select-all makes every row show as checked
        // without changing the items' own flags.
        if (Statics.is_select_all || itemList.get(position).getAppChecked()) {
            holder.chkAppChecked.setChecked(true);
        }else{
            holder.chkAppChecked.setChecked(false);
        }

        holder.chkAppChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v.findViewById(R.id.chkAppSelected);
                // v is the clicked checkbox itself, already toggled, and its new state is stored
                // in the item so that it survives rebinding.
                itemList.get(position).setAppChecked(cb.isChecked());
            }
        });

        // A tap on the row opens the app's details in Dashboard.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dashboard) context).show_app_info(bean, position);
            }
        });

        holder.target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        }
    }




    /**
     * Looks up the installed package's versionName. If the package is not installed, the exception
     * is logged and the default "1.0" is returned.
     */
    public String getAppVersion(String packagename) {
        String versionName = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packagename, 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionName;
        }
        return versionName;
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public void filter(String charText) {
        // Lower-cases both the query and the names with the default locale, so "CAM" and "cam"
        // both match "Camera". A null argument throws here, before the list is touched.
        charText = charText.toLowerCase(Locale.getDefault());
        // The caller's list is emptied first and then refilled. An empty query restores every
        // snapshot item in its original order.
        itemList.clear();
        if (charText.length() == 0) {
            itemList.addAll(allItems);
        } else {
            for (viewItem item : allItems) {
                if (charText.length() != 0 && item.getAppName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    itemList.add(item);
                } else if (charText.length() != 0 && item.getAppName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    itemList.add(item);
                }
            }
        }
        // Refreshes the whole list, because rows may be removed and re-added in one call.
        notifyDataSetChanged();
    }


    /**
     * Holds the row's views, which are found once per inflated layout so that binding does not
     * search the view tree each time. target is filled in by onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgViewLogo;
        TextView first_line, second_line, third_line;
        TextView fourth_line;
        TextView fifth_line;
        TextView sixth_line;
        CheckBox chkAppChecked;

        Target target;


        public MyViewHolder(View convertView) {
            super(convertView);

            imgViewLogo = (ImageView) convertView.findViewById(R.id.list_image);
            first_line = (TextView) convertView.findViewById(R.id.first_line);
            second_line = (TextView) convertView.findViewById(R.id.second_line);
            third_line = (TextView) convertView.findViewById(R.id.third_line);
            fourth_line = (TextView) convertView.findViewById(R.id.frth_th_line);
            fifth_line = (TextView) convertView.findViewById(R.id.fifth_line);
            sixth_line = (TextView) convertView.findViewById(R.id.sixth_line);

            chkAppChecked = (CheckBox) convertView.findViewById(R.id.chkAppSelected);
        }
    }


}
