package com.cyvera.appinfo.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvera.appinfo.Adapter.ListAdapter;
import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.R;
import com.cyvera.appinfo.Support.Statics;

import java.util.ArrayList;

/**
 * The Apps tab: user apps that are not games. The other tabs extend it, each naming its own
 * Statics list and the Statics field that keeps its adapter for Dashboard.
 */
public class AppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.app_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        ListAdapter adapter = new ListAdapter(getActivity(), items(), false);
        keep(adapter);
        list.setAdapter(adapter);
        return list;
    }

    ArrayList<viewItem> items() {
        return Statics.load_data_app;
    }

    void keep(ListAdapter adapter) {
        Statics.App_adapter = adapter;
    }
}
