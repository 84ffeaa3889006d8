/*
 * Hands AppFragment the All list to show, and stores each adapter built from it in
 * Statics.All_adapter, which replaces the one kept before.
 */
package com.cyvera.appinfo.Fragment;

import com.cyvera.appinfo.Adapter.ListAdapter;
import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.Support.Statics;

import java.util.ArrayList;

/**
 * The All tab: every user app, games included.
 */
public class AllFragment extends AppFragment {

    @Override
    ArrayList<viewItem> items() {
        // This list object is the one search filters in place, so the tab shows whatever that list
        // holds when it is bound.
        return Statics.load_data_all;
    }

    @Override
    void keep(ListAdapter adapter) {
        Statics.All_adapter = adapter;
    }
}
