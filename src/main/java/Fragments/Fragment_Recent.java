/*
 * Shows a three-column grid of radio stations fetched as JSON from stations_url, and keeps the
 * playback service and an interstitial ad ready. onActivityCreated, the reload icon and
 * swipe-to-refresh each call CallApi. Its success handler rebuilds list_stations, wraps it in a
 * new StationsListAdapter and switches between the loading indicator, the error panel and the
 * grid; a failure shows the error panel. The adapter keeps list_stations itself plus a snapshot
 * copy, so search text filters the shared list in place. A row tap hands that list and the tapped
 * position to HomeActivityNew, and even positions also show the interstitial.
 */
package Fragments;

import Preferences.AdPreference;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.radio.maghreb.R;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import notificationsfire.RegistrationIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stw.bachataradio21.HomeActivityNew;

/**
 * Implements OnRefreshListener so that a pull-down gesture on refreshLayout lands in onRefresh.
 */
public class Fragment_Recent extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    /**
     * Replaced with a new list on every successful answer and shared by reference with the current
     * adapter, so a search filter changes its contents too. It is null until the first answer
     * arrives.
     */
    List<CurrentPlayListBean> list_stations;
    AVLoadingIndicatorView avLoadingIndicatorView;
    /**
     * Error panel holding the reload icon; it is shown when a fetch fails or returns no stations.
     */
    RelativeLayout relative;
    ImageView iv_reload;
    StationsListAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Set in onAttach. It is the Context for the layout manager, Glide and the service calls, and
     * it is cast to HomeActivityNew on row taps.
     */
    FragmentActivity mactivity;
    /**
     * Request code handed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    InterstitialAd interstitialAd;
    /**
     * Time of the latest row tap in milliseconds, compared with the ad-open time stored in
     * AdPreference.
     */
    private long currentTime;
    AdRequest adRequest;
    public int AD_TYPE = 1;
    public int TYPE_ITEM = 0;
    private boolean isAdShown = true;
    private long prevTime = 0;
    /**
     * True after onAdLoaded and false again after a failed load; only the ad listener writes it.
     */
    private boolean isLoaded = false;
    // The stations' address; Fragment_Popular sets its own.
    String stations_url = Constant.RECENT_URL;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a FragmentActivity; any other host throws
        // ClassCastException here.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment, container, false);
        // Without this call the fragment's onCreateOptionsMenu is never run, so the search box
        // would not appear.
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        // Routes the pull-down gesture to onRefresh.
        refreshLayout.setOnRefreshListener(this);

        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the error panel and shows the loading indicator while the new request
                // runs; CallApi's success and failure handlers hide the indicator again.
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });
        // Three columns per row, so six stations fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(mactivity, 3);
        recyclerView.setLayoutManager(layoutManager);
        // Built while the view is created so that interstitialAd exists before any row can be
        // tapped.
        LoadInterstitial();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check the playback service after a 500ms delay
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Starts BassService only when the ActivityManager does not list it as running, so
                // repeated resumes do not start it twice.
                startAudioPlayService();
            }
        }, 500);
    }

    public void LoadInterstitial() {
        // Each call makes a new ad object with its own listener and queues its first load at the
        // end.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Queues the next ad as soon as one is dismissed, so a later tap has a loaded ad
                // ready.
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
                // The open time is saved through AdPreference, so it outlasts this fragment; row
                // taps compare the current time against it.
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

    public void requestNewInterstitial() {
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void startAudioPlayService() {
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service the system reports and matches on the fully qualified class
        // name, which must stay in step with BassService's package and name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("app.radioservice.BassService".equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }

    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        // Finds the SearchView's inner text field by the support library's search_src_text id,
        // then makes hint and text white at 16sp.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) viewGroup.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(Color.WHITE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        // The action bar's themed context makes the SearchView match the bar; this requires the
        // host to be HomeActivityNew with a support action bar.
        SearchView sv = new SearchView(((HomeActivityNew) getActivity()).getSupportActionBar().getThemedContext());
        sv.setQueryHint("Search Genre");
        changeSearchViewTextColor(sv);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, sv);
        // Replaces the hint set above with the action_search string drawn in grey.
        sv.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                System.out.println("tap");
                if (adapter != null) {
                    adapter.filter(s);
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
        // The first fetch waits until the activity exists, because the success handler reads
        // getActivity() for preferences and services.
        CallApi();
    }

    public void CallApi() {
        // A new client per call. Overlapping calls each replace list_stations and the adapter when
        // they answer, so the last answer to arrive is what the grid shows.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(stations_url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // The screen may have closed while the request ran.
                if (getActivity() == null) return;
                // A fresh list per answer, so the adapter from an earlier fetch keeps its own list
                // untouched.
                list_stations = new ArrayList<>();
                try {
                    // Expects an object whose jsonData key holds the station array; if the key is
                    // missing the list stays empty and the error panel appears.
                    JSONArray arr = response.getJSONArray("jsonData");
                    for (int i = 0; i < arr.length(); i++) {
                        // The per-entry try means an entry lacking any field read below is skipped
                        // while the rest still load; for example three entries where the second
                        // has no radio_url give two stations.
                        try {
                            JSONObject obj = arr.getJSONObject(i);
                            String radio_id = obj.getString("id");
                            String radio_name = obj.getString("radio_name");
                            // The value is not kept, yet an entry without category_id still throws
                            // and is skipped.
                            obj.getString("category_id");
                            String logo = obj.getString("radio_image");
                            String radio_url = obj.getString("radio_url");
                            CurrentPlayListBean model = new CurrentPlayListBean();
                            model.setImage(logo);
                            model.setLink(radio_url);
                            model.setTitle(radio_name);
                            model.setTrack_id(radio_id);
                            list_stations.add(model);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list_stations != null) {
                    if (list_stations.isEmpty()) {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.VISIBLE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        // An empty adapter is still set so that a grid from an earlier fetch is
                        // cleared.
                        adapter = new StationsListAdapter(list_stations);
                        recyclerView.setAdapter(adapter);
                    } else {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.GONE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        adapter = new StationsListAdapter(list_stations);
                        // Registration runs only after a non-empty answer and only while the login
                        // value in the logincheck preferences is not "true"; a missing value reads
                        // as "false".
                        SharedPreferences pref = getActivity().getSharedPreferences("logincheck", Context.MODE_PRIVATE);
                        String login = pref.getString("login", "false");
                        Log.d("checklogin", login);
                        if (login != null) {
                            if (login.equalsIgnoreCase("true")) {
                                Log.e("CHECK", "ALREADY REGISTERED");
                            } else {
                                Log.e("CHECK", "NEED TO BE REGISTERED");
                                // checkPlayServices may show a resolution dialog; the registration
                                // service starts only when Play services report SUCCESS.
                                if (checkPlayServices()) {
                                    Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getActivity().startService(intent);
                                }
                            }
                        }
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Stops the spinner, hides the loading indicator and shows the error panel; the
                // grid keeps whatever adapter it already had.
                refreshLayout.setRefreshing(false);
                relative.setVisibility(View.VISIBLE);
                avLoadingIndicatorView.setVisibility(View.GONE);
            }

            // An error answer that is not JSON fails the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Casting null selects the JSONObject overload above, so both error shapes end in
                // the same UI state.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Returns true only when Play services report SUCCESS. A resolvable problem shows the
     * library's error dialog tagged with PLAY_SERVICES_RESOLUTION_REQUEST; an unresolvable one is
     * only logged. Both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("GETCALL", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Sets the indicator explicitly so a programmatic call also shows progress. The answer,
        // or its failure, turns it off again.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Set to true on every row tap.
     */
    private boolean isTapSelected;

    boolean isOdd(int val) {
        // Tests the lowest bit: 5 gives true and 4 gives false; in two's complement an odd
        // negative like -3 also has that bit set, so it gives true.
        return (val & 0x01) != 0;
    }

    /**
     * Only StationViewHolder is created, so every row uses the radio_list_row layout.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<CurrentPlayListBean> list;
        /**
         * Snapshot of all stations taken at construction; filter always rebuilds list from it.
         */
        List<CurrentPlayListBean> temp;

        StationsListAdapter(List<CurrentPlayListBean> list_stations) {
            // Keeps the caller's list itself, not a copy, so filter rewrites list_stations and a
            // row tap passes the same filtered list and matching position to HomeActivityNew.
            this.list = list_stations;
            temp = new ArrayList<>();
            temp.addAll(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            return new StationViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            StationViewHolder svh = (StationViewHolder) holder;
            svh.tv_radio_name.setText(list.get(position).getTitle());
            // The stored image path is appended to Constant.Radio_Image_URL; the grey app icon
            // shows until the image loads.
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

        public void filter(String charText) {
            // Both query and titles are lowercased with the default locale, so matching ignores
            // case; for example "JA" keeps "Jazz FM" and "Bajas".
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing the shared list first means every result comes from temp, and an empty
            // query restores all of it. Each title must be non-null for the loop below.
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
            CardView cardView;
            ImageView iv_radio_image, iv_fav;
            TextView tv_radio_name, tv_category_name;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_station);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        CurrentPlayListBean bean = list_stations.get(pos);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This position indexes the possibly filtered list_stations, which is
                        // exactly the list SetList receives.
                        int position = getAdapterPosition();

                        currentTime = System.currentTimeMillis();

                        if (currentTime - AdPreference.getInstance(getActivity()).get_prev_time() >= Constant.REQUIRED_TIME) {
                        }


                        // Even positions also show the interstitial ad
                        if (position % 2 == 0) {
                            // All four branches make the same three HomeActivityNew calls; only
                            // the position's parity decides whether the ad runs.
                            if (position > 2) {
                                ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) mactivity).SetRecordVisible(true);
                                ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                isTapSelected = true;
                            } else {
                                ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) mactivity).SetRecordVisible(true);
                                ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                isTapSelected = true;
                            }
                            // Shows the current interstitial and queues another load at once, so
                            // the next even tap has a fresh ad.
                            interstitialAd.show();
                            requestNewInterstitial();
                            Log.d("MyAd", "show");

                        } else {
                            if (position > 2) {
                                ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) mactivity).SetRecordVisible(true);
                                ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                isTapSelected = true;
                            } else {

                                ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                ((HomeActivityNew) mactivity).SetRecordVisible(true);
                                ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                isTapSelected = true;

                            }
                        }
                    }
                });
            }
        }


        /**
         * Holds the NativeExpressAdView found at R.id.adView in its item view.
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
