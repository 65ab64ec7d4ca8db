/*
 * Shows the podcast stations of one category in a two-column grid, fetched as JSON from the radio
 * genre endpoint, and lets the user filter them by title from a search action. CallApi runs once
 * the activity is created, again on swipe-to-refresh and from the reload icon; its callbacks
 * either build a fresh StationsListAdapter or reveal the reload panel. Tapping a row hands the
 * station list and position to HomeActivityNew, and on even positions also shows an interstitial
 * ad that LoadInterstitial loads again after each close. On resume the fragment starts BassService
 * after a short delay if it is not already running.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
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
 * Registers itself as the swipe layout's refresh listener in onCreateView, so a pull-down gesture
 * lands in onRefresh.
 */
public class Fragment_podcast extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Starts true and is set to false once an interstitial has been closed.
     */
    private boolean isAdShown = true;

    /**
     * Time the last interstitial opened, also saved through AdPreference so it is kept beyond this
     * fragment.
     */
    private long prevTime = 0;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    /**
     * Set true by onAdLoaded and back to false by onAdFailedToLoad.
     */
    private boolean isLoaded = false;
    /**
     * Replaced by a new list on every successful response; the adapter built from it holds the
     * same list object, so filtering changes this list too.
     */
    List<CurrentPlayListBean> list_stations;

    RecyclerView recyclerView;
    AVLoadingIndicatorView avLoadingIndicatorView;
    RelativeLayout relative;
    ImageView iv_reload;
    SwipeRefreshLayout refreshLayout;
    FragmentActivity mactivity;
    private boolean isTapSelected;

    StationsListAdapter adapter;
    private long currentTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host is a FragmentActivity; the stored
        // reference serves later calls that need a Context or the host activity.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment, container, false);
        // Needed so onCreateOptionsMenu is called and the search action appears.
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) rootView.findViewById(R.id.avi);
        relative = (RelativeLayout) rootView.findViewById(R.id.relative);
        iv_reload = (ImageView) rootView.findViewById(R.id.iv_reload);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);


        // The reload icon lives inside the panel shown after an empty or failed load: hiding the
        // panel and showing the spinner restores the loading look while the new request runs
        // asynchronously.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);

            }
        });

        // Two stations per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mactivity, 2);
        recyclerView.setLayoutManager(layoutManager);

        // Starts loading the first interstitial now, so one may be ready by the time a row is
        // tapped.
        LoadInterstitial();

        return rootView;
    }

    public void LoadInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        // The listener keeps the ad cycle going: a closed ad triggers a new request, and the open
        // time is recorded for later timing checks.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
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
     * Builds a fresh request each time; called once at setup and again after every close.
     */
    public void requestNewInterstitial() {
        adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 500 ms delay runs the service check after onResume has returned; mactivity is used
        // inside, so it relies on the fragment still being attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAudioPlayService();
            }
        }, 500);
    }

    private void startAudioPlayService() {
        // Prevents a second startService call while BassService is already running.
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for Integer.MAX_VALUE entries scans every running service; a match is made on the
        // fully qualified class name string, so a rename of BassService must be reflected here.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if ("app.radioservice.BassService".equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;

            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }

    private void changeSearchViewTextColor(ViewGroup view) {
        // Looks up the text field inside the SearchView by the support library's search_src_text
        // id so its text and hint can be styled.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) view.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(Color.WHITE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // The SearchView takes the action bar's themed context, which needs the host to be
        // HomeActivityNew with a support action bar.
        SearchView sv = new SearchView(((HomeActivityNew) getActivity()).getSupportActionBar().getThemedContext());
        sv.setQueryHint("Search Genre");
        changeSearchViewTextColor(sv);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, sv);
        // Overrides the plain hint set above with the action_search string wrapped in a grey font
        // tag.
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

                if (adapter != null) {
                    adapter.filter(newText);
                }
                return false;
            }
        });

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views touched in the callbacks already exist.
        CallApi();
    }

    public void CallApi() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The request URL is the genre stations base URL with the podcast category id string
        // appended.
        client.get(Constant.Radio_GENRE_STATIONS_URL + (mactivity.getResources().getString(R.string.podcast_cat_id)), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A new list per response, so rows from an earlier fetch are never kept.
                list_stations = new ArrayList<>();
                try {
                    // If "jsonData" is missing the outer catch ends parsing with an empty list,
                    // which leads to the reload panel below.
                    JSONArray arr = response.getJSONArray("jsonData");
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            JSONObject obj = arr.getJSONObject(i);
                            // Each entry must have all five keys; a missing one throws and the
                            // inner catch skips just that entry, keeping the others. Only image,
                            // URL and name are stored.
                            String id = obj.getString("id");
                            String radio_name = obj.getString("radio_name");
                            String cat_id = obj.getString("category_id");
                            String logo = obj.getString("radio_image");
                            String radio_url = obj.getString("radio_url");
                            CurrentPlayListBean model = new CurrentPlayListBean();
                            model.setImage(logo);
                            model.setLink(radio_url);
                            model.setTitle(radio_name);
                            list_stations.add(model);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (list_stations != null) {
                    // An empty result still gets an adapter so the grid is cleared, but the reload
                    // panel is shown instead of a list.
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
                // Stops the refresh animation and spinner and shows the reload panel so the user
                // can try again.
                refreshLayout.setRefreshing(false);
                relative.setVisibility(View.VISIBLE);
                avLoadingIndicatorView.setVisibility(View.GONE);
            }

            // An error answer that is not JSON fails the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

        });

    }

    @Override
    public void onRefresh() {
        // CallApi's callbacks turn the indicator off again on both success and failure.
        refreshLayout.setRefreshing(true);
        CallApi();

    }

    public class StationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;

        /**
         * temp is a separate copy of all rows and is what filter searches; list is the live list
         * being shown.
         */
        StationsListAdapter(List<CurrentPlayListBean> list_stations) {
            this.list = list_stations;
            this.temp = new ArrayList<>();
            this.temp.addAll(list);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.radio_list_row, parent, false);
            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder returns a StationViewHolder for every view type, so this cast
            // always holds.
            StationViewHolder svh = (StationViewHolder) holder;

            svh.tv_radio_name.setText(list.get(position).getTitle());
            // The image path from the response is appended to the image base URL; the grey app
            // icon shows until Glide finishes loading.
            Glide.with(mactivity).load(Constant.Radio_Image_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey).into(svh.iv_radio_image);
        }


        @Override
        public int getItemCount() {
            return list.size();
        }


        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Rebuilds list from temp: an empty query restores every row, otherwise only titles
         * containing the query, both lowercased with the default locale. For example, with titles
         * "Jazz FM" and "Rock One", query "JA" becomes "ja" and keeps only "Jazz FM".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing list also clears list_stations, since the adapter holds that same list
            // object.
            list.clear();
            if (charText.length() == 0) {
                list.addAll(temp);
            } else {
                for (CurrentPlayListBean item : temp) {
                    if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        list.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }

        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name, tv_category_name;
            ImageView iv_radio_image, iv_fav;
            CardView cardView;

            /**
             * Binds the row's name and image views and attaches the click handlers; positions are
             * read at click time through getAdapterPosition.
             */
            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_station);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        // The position indexes the list as currently filtered.
                        final CurrentPlayListBean bean = list_stations.get(pos);
                    }
                });


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped row's position is handed to SetList.
                        int position = getAdapterPosition();
                        currentTime = System.currentTimeMillis();
                        if (currentTime - AdPreference.getInstance(getActivity()).get_prev_time() >= Constant.REQUIRED_TIME) {
                        }

                        // Every branch makes the same three HomeActivityNew calls; the only
                        // difference is that even positions such as 0, 2 and 4 also show the
                        // interstitial, while odd ones such as 1 and 3 do not.
                        if (position % 2 == 0) {

                            // Because list_stations is the filtered list, SetList receives only
                            // the rows on screen and a position within them.
                            if (position > 2) {
                                ((HomeActivityNew) (mactivity)).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) (mactivity)).SetRecordVisible(true);
                                ((HomeActivityNew) (mactivity)).ShowSeekBar(false);
                                isTapSelected = true;
                            } else {
                                ((HomeActivityNew) (mactivity)).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) (mactivity)).SetRecordVisible(true);
                                ((HomeActivityNew) (mactivity)).ShowSeekBar(false);
                                isTapSelected = true;

                            }
                            interstitialAd.show();
                            Log.d("MyAd", "show");

                        } else {

                            if (position > 2) {
                                ((HomeActivityNew) (mactivity)).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) (mactivity)).SetRecordVisible(true);
                                ((HomeActivityNew) (mactivity)).ShowSeekBar(false);
                                isTapSelected = true;
                            } else {

                                ((HomeActivityNew) (mactivity)).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) (mactivity)).SetRecordVisible(true);
                                ((HomeActivityNew) (mactivity)).ShowSeekBar(false);
                                isTapSelected = true;

                            }
                        }

                    }
                });

            }
        }

        /**
         * Holds a NativeExpressAdView found by R.id.adView; onCreateViewHolder only creates
         * StationViewHolder rows.
         */
        public class AdsViewHolder extends RecyclerView.ViewHolder {
            NativeExpressAdView adView;

            public AdsViewHolder(View itemView) {
                super(itemView);
                adView = (NativeExpressAdView) itemView.findViewById(R.id.adView);
            }
        }


    }
}
