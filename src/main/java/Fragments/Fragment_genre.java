/*
 * Shows a two-column grid of music genres loaded from a JSON web request, lets the user filter
 * them by name from a search action, and opens a genre's station list when a cell is tapped.
 * CallApi runs when the activity is created, on swipe refresh and from the reload icon. Its
 * callback builds a fresh list_stations and a new adapter, and switches between the loader, the
 * refresh indicator and the reload layout. The adapter displays that same list object, so
 * filtering also changes what a tap reads from list_stations. An interstitial ad is loaded with
 * the view, reloaded after each close and shown on taps at even positions, while onResume starts
 * BassService after a short delay if it is not already running.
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
 * Implements the swipe listener so that a pull-down gesture runs onRefresh, which repeats the
 * genre request.
 */
public class Fragment_genre extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    FragmentActivity mactivity;
    AVLoadingIndicatorView avLoadingIndicatorView;
    StationsListAdapter adapter;
    /**
     * Replaced by a new list on each successful response and passed by reference to the adapter,
     * so the adapter's filter empties and refills this same list.
     */
    List<CurrentPlayListBean> list_stations;
    RelativeLayout relative;
    ImageView iv_reload;
    InterstitialAd interstitialAd;
    /**
     * Set to false when an ad closes.
     */
    private boolean isAdShown = true;
    /**
     * Time of the latest tap, compared with the stored ad-opening time.
     */
    private long currentTime;
    /**
     * Time the last interstitial opened; it is also written to AdPreference.
     */
    private long prevTime = 0;

    /**
     * Mirrors the ad state: true after a load succeeds, false after a load fails.
     */
    private boolean isLoaded = false;
    /**
     * Set to true on every genre tap.
     */
    private boolean isTapSelected;
       AdRequest adRequest;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host is a FragmentActivity; any other host makes this cast throw
        // ClassCastException.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment, container, false);
        // Without this call onCreateOptionsMenu is never invoked, and the search action does not
        // appear.
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        relative = (RelativeLayout) view.findViewById(R.id.relative);
        iv_reload = (ImageView) view.findViewById(R.id.iv_reload);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600, R.color.md_green_600, R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        // Reload hides the error layout, repeats the request and shows the loader until the
        // callback hides it again.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);

            }
        });

        // Two cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mactivity, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The ad is requested as soon as the view exists, so it can finish loading before the
        // first tap.
        LoadInterstitial();
        return view;
    }
    /**
     * Builds the interstitial with the unit id from string resources, installs a listener that
     * tracks load state and opening time, then asks for the first ad.
     */
    public void LoadInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A shown interstitial is used up, so a new one is requested at once for the next
                // even-position tap.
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
                // The opening time is saved both in the field and in preferences, and taps read it
                // back from preferences, so the value outlasts this fragment instance.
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
     * Request New Interstitial Ads for Cached Ads
     */
    public void requestNewInterstitial() {
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service check runs 500 ms after resume on the main looper rather than inside
        // onResume itself.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                startAudioPlayService();

            }
        }, 500);
    }

    /**
     * Calls startService only when the scan finds no running BassService, so a service that is
     * already running gets no extra start command.
     */
    private void startAudioPlayService() {
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE requests the full list of running services; the first entry whose
        // class name matches BassService ends the scan with true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BassService.class.getName().equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }

    /**
     * Finds the SearchView's inner text field through the support library id, then makes the hint
     * and the typed text white at 16 sp.
     */
    private void changeSearchViewTextColor(ViewGroup viewGroup) {
        SearchView.SearchAutoComplete search = (SearchView.SearchAutoComplete) viewGroup.findViewById(R.id.search_src_text);
        search.setHintTextColor(getResources().getColor(android.R.color.white));
        search.setTextSize(16);
        search.setTextColor(Color.WHITE);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // Uses the action bar's themed context, which requires the host to be HomeActivityNew with
        // a support action bar.
        SearchView sv = new SearchView(((HomeActivityNew) getActivity()).getSupportActionBar().getThemedContext());
        sv.setQueryHint("Search Genre");
        changeSearchViewTextColor(sv);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, sv);
        // Replaces the "Search Genre" hint set above with the string resource shown in grey.
        sv.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
        // Submitting only logs. Each text change runs the adapter filter, and returning false
        // leaves the SearchView's default handling in place.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("tap");
                // The adapter is null until the first successful response, so typing before then
                // filters nothing.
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
        // The first request is made once the host activity has finished onCreate.
        CallApi();
    }

    /**
     * Sends a GET to the genre URL; the callbacks below update views directly.
     */
    public void CallApi() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(Constant.Radio_GENRE_URL, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A new list is built on each success, so an older adapter keeps its own list
                // untouched.
                list_stations = new ArrayList<CurrentPlayListBean>();
                try {
                    // If "jsonData" is missing, the outer catch leaves the list empty and the
                    // reload layout is shown. An entry that lacks any of the three keys is skipped
                    // by the inner catch while the rest are kept: with three entries where the
                    // second has no "cid", two genres appear.
                    JSONArray arr = response.getJSONArray("jsonData");
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            JSONObject obj = arr.getJSONObject(i);
                            String genre_name = obj.getString("category_name");
                            String genre_image = obj.getString("category_image");
                            String genre_id = obj.getString("cid");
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
                // Always true here, because the list is assigned just above.
                if (list_stations != null) {
                    // An empty list shows the reload layout and hides the loader and the swipe
                    // indicator.
                    if (list_stations.isEmpty()) {
                        refreshLayout.setRefreshing(false);
                        relative.setVisibility(View.VISIBLE);
                        avLoadingIndicatorView.setVisibility(View.GONE);
                        // An adapter is set even for an empty list, so the grid drops any rows
                        // from an earlier load.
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

            // On failure the reload layout replaces the loader and the refresh indicator.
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
                // The cast selects the JSONObject overload, so this call does not recurse into
                // itself.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Keeps the indicator visible until a callback turns it off.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Shows the genres in list, which is the same object as list_stations, and keeps temp as a
     * full copy for filtering.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;

        StationsListAdapter(List<CurrentPlayListBean> list_stations) {
            list = list_stations;
            temp = new ArrayList<CurrentPlayListBean>();
            // The copy is taken before any filtering, so it holds every genre from the response.
            temp.addAll(list);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row, parent, false);
            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final StationViewHolder svh = (StationViewHolder) holder;
            svh.tv_radio_name.setText(list.get(position).getTitle());

            // The image URL is the fixed base from Constant plus the image name from the JSON; a
            // grey icon shows until the image has loaded.
            Glide.with(mactivity).load(Constant.Radio_GENRE_IMAGE_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey).into(svh.iv_radio_image);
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
            TextView tv_radio_name;
            TextView tv_category_name;
            ImageView iv_radio_image;
            CardView cardView;
            ImageView iv_fav;

            public StationViewHolder(View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_station);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
                // Genre cells have no favourite action, so the icon is always hidden.
                iv_fav.setVisibility(View.GONE);
                // getAdapterPosition gives the cell's place among the rows currently shown.
                // Because list_stations is the filtered list, after searching "ro" over Pop, Rock,
                // Retro a tap at position 1 opens Retro.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        int position;
                        currentTime = System.currentTimeMillis();
                        // The selection and ad steps below run whatever this comparison returns.
                        if(currentTime-AdPreference.getInstance(getActivity()).get_prev_time()>=Constant.REQUIRED_TIME)
                        {

                        }
                                // Even positions also show the interstitial ad
                                if (getAdapterPosition() % 2 == 0) {
                                    // Under each parity both branches set the same globals from
                                    // the same index, so positions above 2 and those at or below
                                    // it behave alike.
                                    if (getAdapterPosition() > 2) {
                                        // The genre id and title are stored in Constant before
                                        // Fragment_genre_stations is created and handed to the
                                        // activity.
                                        Constant.GENRE_ID = list_stations.get(getAdapterPosition()).getGenre_id();
                                        Constant.STATION_LIST_TITLE = list_stations.get(getAdapterPosition()).getTitle();
                                        ((HomeActivityNew) mactivity).CreateFragment(new Fragment_genre_stations());
                                        isTapSelected = true;
                                    } else {
                                        position = getAdapterPosition();
                                        Constant.GENRE_ID = list_stations.get(position).getGenre_id();
                                        Constant.STATION_LIST_TITLE = list_stations.get(position).getTitle();
                                        ((HomeActivityNew) mactivity).CreateFragment(new Fragment_genre_stations());
                                        isTapSelected = true;
                                    }
                                    // Reached only for even positions such as 0, 2 and 4; odd
                                    // positions open the station list without an ad.
                                    interstitialAd.show();
                                    Log.d("MyAd", "show");
                                } else {
                                    if (getAdapterPosition() > 2) {
                                        Constant.GENRE_ID = list_stations.get(getAdapterPosition()).getGenre_id();
                                        Constant.STATION_LIST_TITLE = list_stations.get(getAdapterPosition()).getTitle();
                                        ((HomeActivityNew) mactivity).CreateFragment(new Fragment_genre_stations());
                                        isTapSelected = true;
                                    } else {
                                        position = getAdapterPosition();
                                        Constant.GENRE_ID = list_stations.get(position).getGenre_id();
                                        Constant.STATION_LIST_TITLE = list_stations.get(position).getTitle();
                                        ((HomeActivityNew) mactivity).CreateFragment(new Fragment_genre_stations());
                                        isTapSelected = true;
                                    }
                                }
                    }
                });
            }
        }

        /**
         * Lowercases the query with the default locale, then rebuilds list from temp: an empty
         * query restores every genre, and otherwise only titles containing the query stay. For
         * example, "ro" over Rock, Pop, Retro keeps Rock and Retro.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing list also clears list_stations, since they are one object, while temp still
            // holds the full set.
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
            // The whole grid is redrawn, since rows may have been both removed and restored.
            notifyDataSetChanged();
        }
    }

}
