package Fragments;

import app.constant.Constant;

/**
 * The "Populaires" tab: the most played stations, shown and handled as Fragment_Recent shows the
 * recent ones.
 */
public class Fragment_Popular extends Fragment_Recent {

    public Fragment_Popular() {
        // Only the list address differs from Fragment_Recent; everything else is inherited.
        stations_url = Constant.POPULAR_STATIONS_URL;
    }
}
