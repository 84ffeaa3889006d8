package com.cyvera.appinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvera.appinfo.Adapter.ListAdapter;
import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.Support.Statics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    Dashboard dashboard;

    @Before
    public void start() throws Exception {
        Launch.serve();
        Launch.install_examples();
        dashboard = Launch.dashboard(Launch.start_main(true));
    }

    /** The row that tab's list binds for the named app. */
    View row(int tab, String name) {
        RecyclerView list = (RecyclerView) dashboard.getSupportFragmentManager().getFragments().get(tab).getView();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        ArrayList<viewItem> items = tab == 0 ? Statics.load_data_all : tab == 1 ? Statics.load_data_app
                : tab == 2 ? Statics.load_data_games : Statics.load_data_sys;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAppName().equals(name)) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                return holder.itemView;
            }
        }
        throw new AssertionError(name + " is not in tab " + tab);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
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
        assertEquals("Puzzle  v-1.3000", text(puzzle, R.id.first_line));
        assertEquals("com.example.puzzle", text(puzzle, R.id.second_line));
        assertEquals("Size: 2.9 KiB", text(puzzle, R.id.third_line));
        assertEquals("Games", text(puzzle, R.id.frth_th_line));

        View banner = dashboard.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        dashboard.onResume();
        assertEquals(View.GONE, banner.getVisibility());
    }
}
