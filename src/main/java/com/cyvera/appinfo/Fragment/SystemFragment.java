/*
 * Hands AppFragment the system-app list and stores each adapter built from it in
 * Statics.Sys_adapter, replacing the previous one.
 */
package com.cyvera.appinfo.Fragment;

import com.cyvera.appinfo.Adapter.ListAdapter;
import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.Support.Statics;

import java.util.ArrayList;

/**
 * The System tab: system apps only.
 */
public class SystemFragment extends AppFragment {

    @Override
    ArrayList<viewItem> items() {
        // This is the same list Common.tab_list returns for any tab number other than 0, 1 or 2.
        return Statics.load_data_sys;
    }

    @Override
    void keep(ListAdapter adapter) {
        Statics.Sys_adapter = adapter;
    }
}
