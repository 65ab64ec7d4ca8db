/*
 * Fetches the radio stations of one genre from a web endpoint, shows them in a three-column
 * searchable grid, and passes the tapped station and its list to the host activity for playback.
 * The fragment must be attached first, because onAttach stores the activity that views, image
 * loading and service checks use. onCreateView then builds the views and starts loading an
 * interstitial ad, and onActivityCreated makes the first request. Each successful response
 * replaces the adapter, whose filter edits the same list that row taps hand to the activity.
 * onResume makes sure the playback service is running.
 */
package Fragments;

import Preferences.AdPreference;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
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

/**
 * Screen for one genre's stations; also acts as the pull-to-refresh listener, so a swipe calls
 * onRefresh, which re-runs the same request.
 */
public class Fragment_genre_stations extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created anew on each successful response. The adapter holds this very object as its
     * displayed list, so a search narrows it in place.
     */
    List<CurrentPlayListBean> list_stations;
    StationsListAdapter adapter;
    TextView tv_no_data;
    RecyclerView recyclerView;
    TextView tv_title;
    AVLoadingIndicatorView avLoadingIndicatorView;
    RelativeLayout relative;
    ImageView iv_reload, iv_back;
    /**
     * Set to true on every row tap.
     */
    private boolean isTapSelected;
    private boolean isAdShown = true;
    /**
     * Time the last interstitial opened; onAdOpened also saves it to AdPreference, where row taps
     * read it back.
     */
    private long prevTime = 0;
    private long currentTime;
    /**
     * True after an ad finishes loading, false after a load fails.
     */
    private boolean isLoaded = false;
    AdRequest adRequest;
    InterstitialAd interstitialAd;
    SwipeRefreshLayout refreshLayout;
      /**
       * Set in onAttach. Each cast to HomeActivityNew assumes the host is that activity.
       */
      FragmentActivity mactivity;

    public Fragment_genre_stations() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a FragmentActivity host. The grid, Glide and service checks all use
        // this field, so it must be set before onCreateView runs.
        mactivity=(FragmentActivity)context;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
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
        // Leaves the screen by popping this fragment off the back stack, then asks the activity to
        // hide its frame.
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

                // Hides the error panel and shows the spinner while the request runs; both
                // response paths hide the spinner again.
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });
        // Three stations per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mactivity, 3);
        recyclerView.setLayoutManager(layoutManager);
        SearchView simpleSearchView = (SearchView) view.findViewById(R.id.searchview);
        simpleSearchView.setQueryHint("Search Genre");
        changeSearchViewTextColor(simpleSearchView);
        // Replaces the hint set two lines above with the search string resource drawn in grey.
        simpleSearchView.setQueryHint(Html.fromHtml("<font color = #757575>" + getResources().getString(R.string.action_search) + "</font>"));
        simpleSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                System.out.println("search query submit");
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                System.out.println("tap11");
                // The adapter exists only after the first successful response, so typing before
                // then has no effect.
                if (adapter != null)
                    adapter.filter(s);
                return false;
            }
        });
        // Loading starts when the view is built, so an ad may be ready by the first even-position
        // tap.
        LoadInterstitial();

        return view;
    }

    /**
     * Creates the interstitial with its unit id from resources. The listener keeps a fresh ad
     * coming: each close requests the next one. Each opening records its time for later taps to
     * measure against.
     */
    public void LoadInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));

        // Set an AdListener.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A new request is made after each close, so the following show has a new ad to
                // display.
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
                AdPreference.getInstance(getActivity()).save_prev_time(prevTime);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoaded = true;
            }
        });
        // First load request, made after the listener is set so its callbacks are not missed.
        requestNewInterstitial();
    }

    public void requestNewInterstitial() {
        // A default request with no targeting is rebuilt for every load.
        adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Waits 500 ms after resuming before checking the service; the Handler posts to the looper
        // of the thread that calls onResume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAudioPlayService();
            }
        }, 500);

    }

    private void startAudioPlayService() {


        // Starts BassService only when it is not already running, so repeated resumes do not start
        // it again.
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }
    }

    /**
     * Scans every running service that the system reports (Integer.MAX_VALUE means no cap) and
     * compares class names with BassService.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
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
        // Reaches the SearchView's inner text field through the appcompat id search_src_text. In
        // setTextColor, -1 is the ARGB value 0xFFFFFFFF, opaque white. The size 16 is in scaled
        // pixels.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) view.findViewById(R.id.search_src_text);
        searchAutoComplete.setHintTextColor(getResources().getColor(android.R.color.white));
        searchAutoComplete.setTextSize(16);
        searchAutoComplete.setTextColor(-1);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First request, made once the activity exists and the views from onCreateView are in
        // place.
        CallApi();
    }

    /**
     * Requests the station list with Constant.GENRE_ID appended to the URL. The handler methods
     * below update the views directly.
     */
    public void CallApi() {

        AsyncHttpClient client = new AsyncHttpClient();
        Log.d("genre_id", Constant.GENRE_ID);
        client.get(Constant.Radio_GENRE_STATIONS_URL + Constant.GENRE_ID, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // A new list is built on each success, so the current adapter keeps its old data
                // until it is replaced below.
                list_stations = new ArrayList<>();


                try {
                    // If "jsonData" is missing, the outer catch runs and the list stays empty,
                    // which leads to the "No Data Found" branch.
                    JSONArray arr = response.getJSONArray("jsonData");
                    for (int i = 0; i < arr.length(); i++) {

                        JSONObject obj = null;
                        // The per-entry try skips only a broken entry. For example, if five
                        // entries arrive and one lacks "radio_url", four stations are shown.
                        try {
                            obj = arr.getJSONObject(i);
                            String id = obj.getString("id");

                            String radio_name = obj.getString("radio_name");
                            // "id" and "category_id" are not stored. Because getString throws when
                            // a key is absent, an entry without them is still skipped.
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

                if (list_stations == null) {
                    relative.setVisibility(View.VISIBLE);
                    tv_no_data.setText("No Data Found");
                } else if (list_stations.isEmpty()) {
                    refreshLayout.setRefreshing(false);
                    relative.setVisibility(View.VISIBLE);
                    tv_no_data.setText("No Data Found");
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                } else {
                    // If we have items add data
                    refreshLayout.setRefreshing(false);
                    // Stations found: the panel and spinner are hidden and a new adapter is set
                    // over the new list.
                    relative.setVisibility(View.GONE);
                    avLoadingIndicatorView.setVisibility(View.GONE);
                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Stops both spinners and shows the panel with the reload button. The panel's text
                // is left as it was.
                super.onFailure(statusCode, headers, throwable, errorResponse);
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
        // Keeps the spinner on during the request; the answer, or its failure, turns it off.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Displays list. temp is a copy of the full result taken when the adapter is built, and filter
     * rebuilds list from that copy.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder> {
        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;

        StationsListAdapter(List<CurrentPlayListBean> list_stations) {
            this.list = list_stations;
            temp = new ArrayList<>();
            // The copy lets filter clear list and still restore every station when the query is
            // emptied.
            temp.addAll(list);


        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.radio_list_row, parent, false);
            return new StationViewHolder(view);

        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            holder.tv_radio_name.setText(list.get(position).getTitle());
            // Image URL is Constant.Radio_Image_URL followed by the station's image value. The
            // grey app icon shows until the image loads or if it fails.
            Glide.with(mactivity).load(Constant.Radio_Image_URL + list.get(position).getImage()).
                    placeholder(R.drawable.app_icon_grey).into(holder.iv_radio_image);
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
         * Case-insensitive substring match in the default locale. For example, the query "FM"
         * becomes "fm"; from "Rock FM" and "Jazz", only "Rock FM" stays. An empty query restores
         * everything from temp.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // list is the same object as the fragment's list_stations, so clearing it here also
            // changes what row taps pass to the activity.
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
            TextView tv_radio_name;
            TextView tv_category_name;
            ImageView iv_radio_image;
            ImageView iv_fav;
            CardView cardView;

            public StationViewHolder(final View itemView) {
                super(itemView);
                tv_radio_name = (TextView) itemView.findViewById(R.id.tv_station_name);
                iv_radio_image = (ImageView) itemView.findViewById(R.id.iv_station);
                iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);

                iv_fav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        // Ignores taps on a row whose position is not known, such as during a data
                        // change.
                        if (pos == RecyclerView.NO_POSITION) return;
                        CurrentPlayListBean bean = list_stations.get(pos);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION) return;

                        // Saved to the field so the gap since the last ad can be computed from it.
                        currentTime = System.currentTimeMillis();
                        // Milliseconds since the last interstitial was opened, read from
                        // AdPreference where onAdOpened stores it; Constant.REQUIRED_TIME is ten minutes.
                        long time_duration = currentTime - AdPreference.getInstance(getActivity()).get_prev_time();
                        if (time_duration >= Constant.REQUIRED_TIME) {
                        }

                        // Stations at even positions also show the interstitial
                        if (position % 2 == 0) {
                            // position indexes the displayed list, which is list_stations itself,
                            // so SetList gets the filtered list and the index within it. The
                            // ArrayList cast holds because CallApi always builds an ArrayList.
                            String link = list.get(position).getLink();
                            ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                            ((HomeActivityNew) mactivity).SetRecordVisible(true);
                            ((HomeActivityNew) mactivity).ShowSeekBar(false);

                            isTapSelected = true;
                            // Showing the ad fires onAdOpened, which stores a new open time, and
                            // closing it fires a new load request.
                            interstitialAd.show();
                            Log.d("MyAd", "show");


                        } else {
                            // Odd positions get the same hand-off to the activity without an ad.
                            // For example, taps at 1 or 3 show no ad, while taps at 0 or 2 do.
                            String link = list.get(position).getLink();
                            ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                            ((HomeActivityNew) mactivity).SetRecordVisible(true);
                            ((HomeActivityNew) mactivity).ShowSeekBar(false);

                            isTapSelected = true;

                        }

                    }
                });

            }
        }
    }




}
