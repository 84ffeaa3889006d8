package com.cyvera.appinfo.Fragment;

import com.cyvera.appinfo.Adapter.ListAdapter;
import com.cyvera.appinfo.Helper.viewItem;
import com.cyvera.appinfo.Support.Statics;

import java.util.ArrayList;

/**
 * The Games tab: user apps whose category is a game.
 */
public class GamesFragment extends AppFragment {

    @Override
    ArrayList<viewItem> items() {
        return Statics.load_data_games;
    }

    @Override
    void keep(ListAdapter adapter) {
        Statics.Games_adapter = adapter;
    }
}
