/*
 * Shows a three-column, searchable grid of radio stations for the genre id in Constant.GENRE_ID.
 * The list is loaded as JSON when the activity is created, and again on pull-to-refresh or the
 * reload button. A successful response is parsed into CurrentPlayListBean items held in
 * list_stations, which the inner adapter both displays and filters in place. Tapping a station
 * hands that list and the tapped position to the HomeActivityNew host, and even positions also
 * show an interstitial ad that is loaded when the view is built. On resume the playback service is
 * started after a short delay if it is not already running.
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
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

public class Fragment_Country_Stations extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * Holds the no-data/reload panel; shown on failure or an empty result, hidden when stations
     * arrive or reload is tapped.
     */
    RelativeLayout relative;
    TextView tv_title, tv_no_data;
    ImageView iv_reload, iv_back;
    AVLoadingIndicatorView avLoadingIndicatorView;
    StationsListAdapter adapter;
    FragmentActivity mactivity;
    /**
     * Replaced by a new ArrayList on every successful response; the adapter holds this same
     * object, so filtering changes it too.
     */
    List<CurrentPlayListBean> list_stations;


    AdRequest adRequest;
    InterstitialAd interstitialAd;
    private long currentTime;
    private boolean isAdShown = true;
    /**
     * Time the last interstitial opened, also persisted through AdPreference so the click handler
     * can read it.
     */
    private long prevTime = 0;
    private boolean isLoaded = false;
    private boolean isTapSelected;

    SwipeRefreshLayout refreshLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for later casts; the click handlers cast it to HomeActivityNew, so the fragment
        // requires that host.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_stations, container, false);
        setHasOptionsMenu(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);

        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);

        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_connection);
        tv_title.setText(Constant.STATION_LIST_TITLE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivityNew) mactivity).getSupportFragmentManager().popBackStack();
                ((HomeActivityNew) mactivity).SetFrameVisible(false);
            }
        });
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload hides the panel and shows the spinner around a fresh CallApi; the
                // callbacks hide the spinner again.
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });

        // Three columns: with seven stations the grid has rows of 3, 3 and 1.
        GridLayoutManager layoutManager = new GridLayoutManager(mactivity, 3);
        recyclerView.setLayoutManager(layoutManager);
        SearchView simpleSearchView = (SearchView) view.findViewById(R.id.searchview);

// change hint color
        simpleSearchView.setQueryHint("Search Genre");
        changeSearchViewTextColor(simpleSearchView);
        // Replaces the plain hint set above with the localized search string, wrapped in its own
        // grey font span.
        simpleSearchView.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
        simpleSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap11");
                // Each keystroke refilters the current adapter; before the first response there is
                // no adapter and typing does nothing.
                if (adapter != null)
                    adapter.filter(newText);
                return false;
            }
        });

        // The ad is requested here so it can be ready by the time a station is tapped.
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

                // A shown interstitial cannot be shown again, so a fresh one is requested as soon
                // as it closes.
                requestNewInterstitial();
                isAdShown = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                isLoaded = false;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                prevTime = System.currentTimeMillis();

                // Saving the open time lets the click handler measure the gap since the last ad,
                // even after this fragment is recreated.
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

    public void requestNewInterstitial() {
        // A new AdRequest is built on each call rather than reusing the stored one.
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();


        final Handler handler = new Handler();
        // Starting the service is deferred by 500 ms so that it runs after resume has finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAudioPlayService();
            }
        }, 500);
    }

    private void startAudioPlayService() {
        // Guards against a second start call while BassService is already listed as running.
        if (!this.isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the limit, so every running service is checked by class name.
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
        // Reaches the SearchView's inner text field by the id search_src_text and restyles it:
        // white text and hint, size 16.
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) view.findViewById(R.id.search_src_text);
        textView.setHintTextColor(getResources().getColor(android.R.color.white));
        textView.setTextSize(16);
        textView.setTextColor(Color.WHITE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load happens here, after onCreateView has bound every view that the response
        // callbacks touch.
        CallApi();

    }

    public void CallApi() {

        final AsyncHttpClient client = new AsyncHttpClient();
        Log.d("genre_id", Constant.GENRE_ID);

        // The genre id is appended directly to the base URL, e.g. a base ending in "?id=" with
        // GENRE_ID "5" requests "?id=5".
        client.get(Constant.Radio_COUNTRY_STATIONS_URL + Constant.GENRE_ID, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                list_stations = new ArrayList<CurrentPlayListBean>();



                try {

                    JSONArray arr = response.getJSONArray("jsonData");
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            JSONObject obj = arr.getJSONObject(i);

                            // getString throws if a key is missing, so an entry lacking any of
                            // these five keys is skipped by the inner catch while the rest are
                            // still added.
                            String id = obj.getString("id");
                            String category_name = obj.getString("radio_name");
                            String cat_id = obj.getString("category_id");
                            String image_url = obj.getString("radio_image");
                            String radio_url = obj.getString("radio_url");
                            CurrentPlayListBean model = new CurrentPlayListBean();
                            model.setImage(image_url);
                            model.setLink(radio_url);
                            model.setTitle(category_name);
                            list_stations.add(model);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // A response without "jsonData" lands here with list_stations still empty,
                    // which leads to the "No Data Found" branch below.
                    e.printStackTrace();
                }
                if (list_stations == null) {
                    relative.setVisibility(View.VISIBLE);
                    tv_no_data.setText("No Data Found");

                } else if (list_stations.isEmpty()) {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.VISIBLE);
                    tv_no_data.setText("No Data Found");
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    // The list shown is list_stations too, so a row can't outlive its data.
                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                } else {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.GONE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    // A new adapter is built per response, so its temp copy always snapshots the
                    // latest full list.
                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            // On failure the reload panel replaces the loading indicator and refresh spinner.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                refreshLayout.setRefreshing(false);
                relative.setVisibility(View.VISIBLE);
                avLoadingIndicatorView.setVisibility(View.GONE);
            }

            // An error answer that is not JSON fails the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Delegating keeps a single failure path whatever form the error body takes.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Calling setRefreshing here keeps the spinner visible until CallApi reaches one of its
        // callbacks.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<CurrentPlayListBean> list;

        /**
         * Unfiltered snapshot taken at construction; every filter rebuilds list from it, so an
         * earlier query never narrows a later one.
         */
        List<CurrentPlayListBean> temp;

        StationsListAdapter(List<CurrentPlayListBean> list_stations) {
            this.list = list_stations;
            temp = new ArrayList<CurrentPlayListBean>();
            temp.addAll(list);
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            holder.tv_radio_name.setText(list.get(position).getTitle());
            // The image field from the response is only a file name, so it is prefixed with
            // Constant.Radio_Image_URL; the grey icon shows until it loads.
            Glide.with(mactivity)
                    .load(Constant.Radio_Image_URL + list.get(position).getImage())
                    .placeholder(R.drawable.app_icon_grey)
                    .into(holder.iv_radio_image);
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

            TextView tv_category_name, tv_radio_name;
            CardView cardView;
            ImageView iv_radio_image, iv_fav;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_station_name);

                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_station);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);

                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int pos = getAdapterPosition();
                        // NO_POSITION means the row is being removed or laid out, and there is no
                        // valid index to act on.
                        if (pos == RecyclerView.NO_POSITION) return;

                        CurrentPlayListBean bean = list_stations.get(pos);


                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        // Same guard: a tap during a pending layout is ignored.
                        if (position == RecyclerView.NO_POSITION) return;

                        currentTime = System.currentTimeMillis();
                        // The time since the last ad opened comes from the saved preference, so it
                        // spans fragment instances; Constant.REQUIRED_TIME is ten minutes.
                        long dif = currentTime - AdPreference.getInstance(getActivity()).get_prev_time();


                        if (dif >= Constant.REQUIRED_TIME) {

                        }
                        // the interstitial is shown on every other (even) position
                        if (position % 2 == 0) {
                            ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                            ((HomeActivityNew) mactivity).SetRecordVisible(true);
                            ((HomeActivityNew) mactivity).ShowSeekBar(false);
                            isTapSelected = true;
                            // Taps on rows 0, 2, 4… show the ad; row 1 or 3 only starts the
                            // station.
                            interstitialAd.show();
                            Log.d("MyAd", "show");
                        } else {
                            ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);

                            ((HomeActivityNew) mactivity).SetRecordVisible(true);
                            ((HomeActivityNew) mactivity).ShowSeekBar(false);
                            isTapSelected = true;
                        }


                    }
                });
            }
        }

        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing and refilling list empties and refills list_stations too, because both
            // refer to the same object.
            list.clear();
            if (charText.length() == 0) {

                // An empty query restores the full snapshot in its original order.
                list.addAll(temp);

            } else {
                for (CurrentPlayListBean item : temp) {
                    // Matching is case-insensitive substring: "FM" and "fm" both match "Atlas fm
                    // Radio".
                    if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                        list.add(item);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
}
