/*
 * Shows the user's saved favourite stations in a three-column grid, reloading them from
 * FavouritePreference on activity creation, on pull-to-refresh and on a reload tap. Tapping a cell
 * hands the whole list and the tapped index to the hosting HomeActivityNew, and taps at even
 * indices also show an interstitial ad. The interstitial is first requested when the view is
 * created and is requested again each time one closes; its open time is saved in AdPreference. On
 * every resume, after half a second, the BassService playback service is started unless the
 * activity manager already lists it as running.
 */
package Fragments;

import Preferences.AdPreference;
import Preferences.FavouritePreference;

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
import com.google.android.gms.ads.NativeExpressAdView;
import com.radio.maghreb.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stw.bachataradio21.HomeActivityNew;

public class Fragment_Favourite extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    /**
     * Host activity, set in onAttach and used as the context for preferences, Glide and the
     * service check. Click handlers cast it to HomeActivityNew, so the fragment must be hosted by
     * that activity.
     */
    FragmentActivity mactivity;
    /**
     * Replaced on each CallApi. The adapter keeps this same object as its list, so filter and the
     * tap handler both read and change it.
     */
    List<CurrentPlayListBean> list_stations;
    StationsListAdapter adapter;
    AVLoadingIndicatorView avLoadingIndicatorView;
    RelativeLayout relative;
    ImageView iv_reload;
    TextView tv_nofav;
    SwipeRefreshLayout refreshLayout;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    private long prevTime = 0;
    /**
     * Becomes true when an ad finishes loading and false when a load fails.
     */
    private boolean isLoaded =false;
    private long currentTime;
    /**
     * Starts true and is cleared when an interstitial is closed.
     */
    private boolean isAdShown = true;
    private boolean isTapSelected;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a FragmentActivity.
        mactivity = (FragmentActivity) context;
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
        tv_nofav = (TextView) view.findViewById(R.id.tv_no_connection);
        avLoadingIndicatorView.setVisibility(View.GONE);
        iv_reload.setVisibility(View.GONE);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.md_deep_orange_600,
                R.color.md_green_600,
                R.color.md_red_600);
        refreshLayout.setOnRefreshListener(this);
        // The reload tap hides the no-favourites panel and then shows the loader. CallApi hides
        // the loader again only in its empty and non-empty branches, so a null result leaves it
        // spinning.
        iv_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relative.setVisibility(View.GONE);
                CallApi();
                avLoadingIndicatorView.setVisibility(View.VISIBLE);
            }
        });
        // Three stations per row.
        GridLayoutManager layoutManager = new GridLayoutManager(mactivity,3);

        // The ad request starts here, before onActivityCreated loads the list, so an ad can be
        // ready by the first tap.
        LoadInterstitial();

        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    /**
     * Builds a new InterstitialAd each time the view is created, wires its listener and sends the
     * first request. The listener callbacks update isLoaded, isAdShown and the saved open time.
     */
    public void LoadInterstitial()
    {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests the next ad as soon as one closes, so a later even-position tap has one
                // to show.
                requestNewInterstitial();
                isAdShown = false;

            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                isLoaded=false;

            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                prevTime = System.currentTimeMillis();
                // The open time is persisted so the elapsed-time check in the tap handler works
                // across fragment instances.
                AdPreference.getInstance(getActivity()).save_prev_time(prevTime);

            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                isLoaded=true;

            }
        });
        requestNewInterstitial();
    }
    public void requestNewInterstitial() {

        // A fresh AdRequest is built on every call, overwriting the field.
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on the main thread, so this Handler posts to the main looper. The 500 ms
        // delay defers the service check until after resume completes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAudioPlayService();
            }
        }, 500);
    }

    private void startAudioPlayService() {
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }
    }

    /**
     * Scans running services for the fully qualified class name given as a string literal.
     * Renaming or moving BassService requires changing this string too.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("app.radioservice.BassService".equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads here because the views found in onCreateView exist by this point.
        CallApi();
    }

    /**
     * Reads favourites synchronously from FavouritePreference; no request is made here. Every
     * branch stops the refresh spinner. Null and empty both show the no-favourites panel and
     * message, and a non-empty list gets a new adapter.
     */
    public void CallApi() {

        list_stations = FavouritePreference.getInstance(mactivity).getFavourites(mactivity);
        if (list_stations == null) {
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.VISIBLE);
            tv_nofav.setText("Vous n'avez pas encore de favoris");
        } else if (list_stations.isEmpty()) {
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.VISIBLE);
            tv_nofav.setText("Vous n'avez pas encore de favoris");
            avLoadingIndicatorView.setVisibility(View.GONE);
        } else {
            refreshLayout.setRefreshing(false);
            relative.setVisibility(View.GONE);
            avLoadingIndicatorView.setVisibility(View.GONE);
            // A new adapter replaces the old one, and with it the snapshot that filter restores
            // from.
            adapter = new StationsListAdapter(list_stations);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRefresh() {
        // CallApi runs synchronously and turns the spinner off before returning, so the spinner is
        // only on for the duration of the read.
        refreshLayout.setRefreshing(true);
        CallApi();
    }

    /**
     * Its list is the fragment's list_stations object. temp is a copy taken at construction so
     * that filter can restore the full set.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<CurrentPlayListBean> list;
        List<CurrentPlayListBean> temp;

        StationsListAdapter(List<CurrentPlayListBean> list_stations) {
            list = list_stations;
            temp = new ArrayList();
            // The snapshot is fixed at construction, so favourites changed later are only seen
            // through a new adapter from CallApi.
            temp.addAll(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.radio_list_row,parent,false);
            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            StationViewHolder svh = (StationViewHolder) holder;
            svh.tv_radio_name.setText(list.get(position).getTitle());
            // The image URL is Constant.Radio_Image_URL followed by the bean's image value. The
            // grey app icon shows while Glide loads.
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
         * Listeners are attached once per holder and read getAdapterPosition at click time, so a
         * recycled holder reports the row it currently shows.
         */
        public class StationViewHolder extends RecyclerView.ViewHolder {
            TextView tv_radio_name,tv_category_name;
            ImageView iv_radio_image,iv_fav;
            CardView cardView;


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
                        int position = getAdapterPosition();
                        currentTime = System.currentTimeMillis();
                        // This is the time in milliseconds since an interstitial was last opened.
                        // The start time is read from AdPreference, so it survives the fragment
                        // being recreated. Constant.REQUIRED_TIME below is 10 minutes.
                        long respTime = currentTime - AdPreference.getInstance(getActivity()).get_prev_time();
                        if (respTime >= Constant.REQUIRED_TIME)
                        {

                        }

                        // Even positions show the interstitial after the list is handed over; odd
                        // positions never do. Both hand over the tapped position.
                        if(position%2==0)
                            {
                                // Casting to ArrayList throws ClassCastException if the list is
                                // another List type. For example, tapping index 4 is even, so the
                                // activity receives the list with index 4, the record control is
                                // shown, the seek bar is hidden, and then the ad is shown. Tapping
                                // index 3 does the same without the ad.
                                if(position>2) {
                                    ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                    ((HomeActivityNew) mactivity).SetRecordVisible(true);
                                    ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                    isTapSelected = true;
                                }
                                else {
                                    ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations, position);
                                    ((HomeActivityNew) mactivity).SetRecordVisible(true);
                                    ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                    isTapSelected = true;
                                }
                                // On opening, the listener stores the open time; on closing, it
                                // requests the next ad.
                                interstitialAd.show();
                                Log.d("MyAd","show");
                            }
                        else
                        {
                            if(position>2)
                            {
                                ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations,position );
                                ((HomeActivityNew) mactivity).SetRecordVisible(true);
                                ((HomeActivityNew) mactivity).ShowSeekBar(false);
                                isTapSelected = true;
                            }
                            else
                            {
                                ((HomeActivityNew) mactivity).SetList((ArrayList<CurrentPlayListBean>) list_stations,position );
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
         * Finds a NativeExpressAdView under R.id.adView in its row view.
         */
        public class AdsViewHolder extends RecyclerView.ViewHolder {
            NativeExpressAdView adView;

            public AdsViewHolder(View itemView) {
                super(itemView);
                adView = (NativeExpressAdView) itemView.findViewById(R.id.adView);
            }
        }

        /**
         * Lowercases the query with the default locale and rebuilds list from temp. An empty query
         * restores every station, and otherwise titles containing the query are kept, so "ra"
         * keeps "Radio One". Because list is also list_stations, taps afterwards index the
         * filtered list the user sees.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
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
            // A full refresh, because any set of items may have been removed.
            notifyDataSetChanged();
        }

    }
}
