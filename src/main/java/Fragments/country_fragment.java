/*
 * Shows a searchable single-column list of genres loaded as JSON from Constant.COUNTRY_API_URL,
 * and opens a station-list fragment for the genre a user taps. The load runs once the host
 * activity is created, and again on swipe-to-refresh or a tap on the reload icon. Each successful
 * answer builds a new StationsListAdapter over a fresh list, while a failure or an empty result
 * reveals the reload panel. A row tap writes the genre id and title into static Constant fields,
 * then asks HomeActivityNew to show the next fragment; even-numbered rows also show an
 * interstitial ad, which requests a new ad after it closes. On resume the fragment starts
 * BassService if that service is not already running.
 */
package Fragments;

import Preferences.AdPreference;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.constant.Constant;
import app.radioservice.BassService;
import app.util.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.radio.maghreb.R;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stw.bachataradio21.HomeActivityNew;

/**
 * The host must be HomeActivityNew, because the options menu and row taps cast the activity to it.
 */
public class country_fragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    StationsListAdapter adapter;
    /**
     * Holds the same list object that the current adapter displays, so the adapter's filter
     * changes it too, and row taps index into it with the adapter position.
     */
    List<CurrentPlayListBean> list_stations;
    android.support.v4.app.FragmentActivity mactivity;
    AVLoadingIndicatorView avLoadingIndicatorView;
    /**
     * Reload panel holding iv_reload; it is shown after a failed load or an empty result.
     */
    RelativeLayout relative;
    ImageView iv_reload;
    SwipeRefreshLayout refreshLayout;
    InterstitialAd interstitialAd;
    private boolean isTapSelected;
    private long currentTime;
    private boolean isAdShown = true;
    private long prevTime = 0;
    private boolean isLoaded = false;
    AdRequest adRequest;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every later use of mactivity (layout manager, service start, fragment switch) depends on
        // this assignment, so those calls must come after onAttach.
        mactivity = (android.support.v4.app.FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment, container, false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel and starts a new load, showing the spinner until CallApi's
                // handler hides it again.
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });
        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager layoutManager = new GridLayoutManager(mactivity, 1);
        recyclerView.setLayoutManager(layoutManager);
        // Each new view creates a new InterstitialAd and starts loading it.
        LoadInterstitial();
        return view;
    }

    public void LoadInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requesting again right after a close keeps an ad loading for the next even-row
                // tap.
                requestNewInterstitial();
                isAdShown = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                isLoaded = false;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The time the ad opened is stored through AdPreference so it persists beyond this
                // fragment. Row taps compare it with the current time against Constant.REQUIRED_TIME,
                // ten minutes.
                prevTime = System.currentTimeMillis();
                AdPreference.getInstance(getActivity()).save_prev_time(prevTime);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoaded = true;
            }
        });
        requestNewInterstitial();
    }

    /**
     * Each call replaces adRequest and starts a new load on the same InterstitialAd.
     */
    public void requestNewInterstitial() {
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    /**
     * Check IF Music PlayService running or not.
     */
    @Override
    public void onResume() {
        // The service check does not run inside onResume; a Handler created on the main thread
        // posts it 500 ms later.
        super.onResume();
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startAudioPlayService();
            }
        }, 500);
    }

    private void startAudioPlayService() {
        // A start is sent only when BassService is not found among the running services.
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; the loop returns true at the first
        // entry whose class name equals BassService's full name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BassService.class.getName().equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }

    private void changeSearchViewTextColor(ViewGroup view) {
        // search_src_text is the id of the text field inside the support SearchView; it is cast so
        // its hint and text can be recoloured white at 16sp.
        SearchView.SearchAutoComplete SearchTextView = (SearchView.SearchAutoComplete) view
                .findViewById(R.id.search_src_text);
        SearchTextView.setHintTextColor(getResources().getColor(
                android.R.color.white));
        SearchTextView.setTextSize(16.0f);
        SearchTextView.setTextColor(Color.WHITE);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // The action bar's themed context gives the SearchView the bar's styling; this requires
        // HomeActivityNew to have a support action bar.
        SearchView sv = new SearchView(((HomeActivityNew) getActivity()).getSupportActionBar().getThemedContext());
        sv.setQueryHint("Search Genre");
        changeSearchViewTextColor(sv);
        // Collapse-action-view lets the menu item expand into the SearchView and fold back into an
        // icon.
        MenuItemCompat.setShowAsAction(item,  MenuItemCompat.SHOW_AS_ACTION_IF_ROOM |
                MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, sv);
        // This grey hint, built from the action_search string, replaces the hint set a few lines
        // above.
        sv.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                // Every keystroke filters the list; before the first load finishes there is no
                // adapter, so typing has no effect. Returning false leaves the default handling to
                // SearchView.
                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }

        });

    }

    @Override
    public void onViewCreated(View view, final @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has assigned the views the response handler
        // uses.
        CallApi();
    }

    /***********************************
     * Loads the genre list from the country api
     *************************************/
    public void CallApi() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant.COUNTRY_API_URL, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Each answer builds a new list, so rows are replaced rather than appended to.
                list_stations = new ArrayList<CurrentPlayListBean>();
                JSONArray arr = null;
                try {
                    // If "jsonData" is missing or is not an array, the outer catch leaves the list
                    // empty. An entry that lacks one of the three keys is skipped by the inner
                    // catch and the rest are kept: three entries where the second has no genre_id
                    // give a list of two.
                    arr = response.getJSONArray("jsonData");
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            JSONObject obj = arr.getJSONObject(i);
                            String genre_name = obj.getString("genre_name");
                            String genre_image = obj.getString("genre_image");
                            String genre_id = obj.getString("genre_id");
                            CurrentPlayListBean model = new CurrentPlayListBean();
                            model.setImage(genre_image);
                            model.setTitle(genre_name);
                            model.setGenre_id(genre_id);
                            list_stations.add(model);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list_stations != null) {
                    // An empty result still gets an adapter, which clears rows from an earlier
                    // load, and the reload panel is shown.
                    if (list_stations.isEmpty()) {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.VISIBLE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        adapter = new StationsListAdapter(list_stations);
                        recyclerView.setAdapter(adapter);
                    } else {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.GONE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        adapter = new StationsListAdapter(list_stations);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failure stops the refresh spinner, hides the loading indicator and shows the
                // reload panel; the previous adapter and its rows stay in place.
                refreshLayout.setRefreshing(false);
                relative.setVisibility(View.VISIBLE);
                avLoadingIndicatorView.setVisibility(View.GONE);
            }

            // An error answer that is not JSON fails the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Passing a null JSON body sends this case down the same path as a failed JSON
                // answer.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is stopped when the load answers or fails.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Shows the rows in list, and keeps temp, a copy taken at construction, as the unfiltered
     * source that filter rebuilds list from.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;

        StationsListAdapter(List<CurrentPlayListBean> list_stations) {
            // The list is held, not copied: it is the fragment's list_stations, so filter's clear
            // and add also change list_stations.
            this.list = list_stations;
            temp = new ArrayList<CurrentPlayListBean>();
            temp.addAll(list);
        }
        @Override
        public StationViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.linear_list_row, parent, false);
            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {

            // A row binds only the title; the image and genre id stay in the bean.
            holder.tv_country_name.setText(list.get(position).getTitle());
        }
        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_country_name;
            CardView cardView;


            public StationViewHolder(View itemView) {
                super(itemView);
                tv_country_name = (TextView) itemView.findViewById(R.id.tv_country_name);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int position = getAdapterPosition();
                        // A tap that arrives while the adapter is changing has no position and is
                        // ignored.
                        if (position == RecyclerView.NO_POSITION) return;
                        currentTime = System.currentTimeMillis();
                        if ((currentTime - AdPreference.getInstance(getActivity()).get_prev_time()) >= Constant.REQUIRED_TIME) {
                        }

                        // Every other row also shows the interstitial ad
                        if (position % 2 == 0) {
                            // Because list_stations is the filtered list, the position matches the
                            // visible row. For example, if the filter "ro" leaves two rows,
                            // tapping the second reads index 1, the second matching genre. The
                            // static Constant values are set before the new fragment is created.
                            Constant.GENRE_ID = list_stations.get(position).getGenre_id();
                            Constant.STATION_LIST_TITLE = list_stations.get(position).getTitle();
                            ((HomeActivityNew) mactivity).CreateFragment(new Fragment_Country_Stations());
                            isTapSelected = true;
                            // Positions count from zero, so taps on positions 0, 2 and 4 (the
                            // first, third and fifth visible rows) show the ad after the fragment
                            // switch; position 3 takes the else branch and shows no ad.
                            interstitialAd.show();

                            Log.d("MyAd", "show");
                        } else {
                            Constant.GENRE_ID = list_stations.get(position).getGenre_id();
                            Constant.STATION_LIST_TITLE = list_stations.get(position).getTitle();
                            ((HomeActivityNew) mactivity).CreateFragment(new Fragment_Country_Stations());
                            isTapSelected = true;
                        }
                    }
                });
            }
        }

        public void filter(String charText) {
            // The query and each title are both lowercased with the default locale, so matching
            // ignores case.
            charText = charText.toLowerCase(Locale.getDefault());
            list.clear();
            // An empty query restores every row from temp. Any other query keeps the titles that
            // contain it as a substring: "jaz" keeps both "Jazz" and "Acid Jazz".
            if (charText.length() == 0) {
                list.addAll(temp);
            } else {
                for (CurrentPlayListBean item : temp) {
                    if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        list.add(item);
                    }
                }
            }
            // The whole list is redrawn, because any number of rows may have been removed or
            // restored.
            notifyDataSetChanged();
        }

    }
}
