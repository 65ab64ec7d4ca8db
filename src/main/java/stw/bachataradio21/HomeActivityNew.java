/*
 * Main screen of a radio player: a tabbed pager of station lists, a side drawer, and a sliding-up
 * player panel with play, next, previous, favourite, record, share and sleep controls. A fragment
 * hands in a station list through SetList. SetList starts BassService if it is not running,
 * registers RefreshDataBroadCast for local "senddata" updates, and then plays the chosen station.
 * Commands go back to the service as numbered "activityMessage" codes, sent as ordinary broadcasts
 * on the one reused intentForService. Player state lives in view tags ("play"/"pause",
 * "start_rec"/"stop_rec") and in static fields shared with other classes. Because list, url and
 * intentForService are assigned only in SetList and StartService, the player controls depend on
 * SetList having run.
 */
package stw.bachataradio21;

import Adapters.SectionsPagerAdapter;

import Fragments.Fragment_Favourite;
import Fragments.Fragment_My_Stations;
import Fragments.Fragment_Popular;
import Fragments.Fragment_Recent;
import Fragments.Fragment_Recording;
import Fragments.Fragment_genre;

import Preferences.FavouritePreference;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.bean.CurrentPlayListBean;
import app.constant.Constant;
import app.database.DatabaseHelper;
import app.imageloader.ImageLoader;
import app.preference.MyPreference;
import app.radioservice.BassService;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.radio.maghreb.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.un4seen.bass.BASS;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each click, drawer row and seek-bar change lands here: views register this activity as their
 * listener, and the handlers switch on view id or row position.
 */
public class HomeActivityNew extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {


    ViewPager pager;
    TabLayout tabLayout;

    SectionsPagerAdapter pagerAdapter;
    Toolbar toolbar;
    ListView lv_drawer;
    private DrawerLayout drawerLayout;

    ActionBarDrawerToggle drawerToggle;

    TextView tv_toolbar_title, tv_radio_station_name, tv_title, tv_title_small;
    ImageView iv_playpause_small, iv_share, iv_sleep, iv_background;
    public ImageView iv_fav;
    ImageView getIv_background;
    TextView tv_start_time, tv_finish_time;

    DrawerAdapter drawerAdapter;
    public int position;
    ImageView btnBackward;
    ImageView btnForward;
    ImageView iv_station;
    RelativeLayout relative_chronometer,relative_duration;
    LinearLayout linearLayout;
    FrameLayout relative,fragment_container;
    FrameLayout relative_seek;
    SlidingUpPanelLayout slidingUpPanelLayout;
    ImageView iv_uparrow;

    public boolean click_check = false;

    /**
     * Public constants and statics here are shared across classes; the ones read in this file are
     * SLIDER_VALUE, TAG, the static play and record views and the chronometer.
     */
    public static final String COPA_MESSAGE = "main11";
    public static String RECIEVER_NOTI_CROSS = "com.sekhontech.noti.cross";

    MediaRecorder recorder;
    public int recording_state = 0;
    SeekBar seekBar;

    private ImageView ivImageView;

    private AudioManager audioManager;
    private long currentTime;
    private TextView tvSleeperTimeView;
    /**
     * Static so that other classes can reach the recording chronometer; it is visible and running
     * only between a record start and stop in onClick.
     */
    public static Chronometer chronometer;
    /**
     * Its tag is "start_rec" when idle and "stop_rec" while recording; PlayNext and PlayPrevious
     * refuse to change station while it reads "stop_rec".
     */
    public static ImageView iv_record;
    public static boolean is_recording = false;
    /**
     * Tag "play" means a stream or file is playing and a tap pauses it; "pause" means it is
     * paused. iv_playpause_small carries the same tag and selected state.
     */
    public static ImageView iv_playpause;
    /**
     * Mirrors the large play button's tag ("play" or "pause") and is set alongside it.
     */
    public static String TAG = "pause";
    public static String REC_TAG = "";
    InputStream is = null;
    /**
     * Both values are in seconds, as delivered by service message 15; they are multiplied by 1000
     * before formatting as mm:ss.
     */
    long total_duration = 0, current_duration = 0;
    /**
     * Holds at most one pending end-of-file task; message 15 cancels the old timer before
     * scheduling a new one.
     */
    Timer timer;
    MyTimerTask myTimerTask;
    Handler myHandler;
    int Counter = 1;
    private Handler handler = new Handler();

    /**
     * True while an error dialog from Error is on screen, so later errors are dropped instead of
     * stacking dialogs.
     */
    private boolean isErrorDialogShow;

    /**
     * Station list passed to SetList; position indexes into it, and every next, previous and
     * favourite action reads list.get(position).
     */
    private ArrayList<CurrentPlayListBean> list;


    /**
     * Stream link of the current station with every "url=" removed, matching what is saved as the
     * last album URL in MyPreference.
     */
    private String url;

    private ImageLoader mImageLoader;

    /**
     * A single Intent with action "send_to_service_data" is reused for every command. Extras
     * persist between sends, so a "recStatus" or "progress" put once rides along with every later
     * code.
     */
    private Intent intentForService;

    Animation anim;
    private DatabaseHelper mDBHelper;
    private TextView tvBufferStatus;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private boolean isReceiverRegistered = false;


    private static final String TAG1 = "MainActivity";

    /**
     * Request code passed to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private AudioManager mAudioManager;
    private boolean isRec;

    private  boolean permissionToRecordAccepted = false;
    private  boolean permissionToWriteAccepted = false;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as record audio and
     * grantResults[1] as external storage write.
     */
    private String[] permissions = {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};

    CurrentPlayListBean currentPlayListBean;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    private Intent getIntentForService_prev,intentForService_Next;
    private boolean isAdShown = true;

    private long prevTime=0;

    public static boolean Handler_Started=false;

    InterstitialAd interstitialAd;
    private AdRequest adRequest;
    AdRequest adRequest1;
    /**
     * Finishes the activity on a local "sleeper_time_broadcast"; registered in onCreate and
     * unregistered in onDestroy.
     */
    SleeperTimeBroadcast mSTimeBroadcast;
    private boolean isLoaded=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_new);

        // Runtime permission requests exist only from API 23 (M). The result arrives in
        // onRequestPermissionsResult under REQUEST_RECORD_AUDIO_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_RECORD_AUDIO_PERMISSION);
        }

        // init must run first, because SetupToolbar, SetupPager, SetupDrawer and the tag below all
        // use the views it looks up.
        init();
        myHandler = new Handler();
        // The player panel stays hidden until a station is chosen; SetList collapses it into view.
        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        SetupToolbar();

        SetupPager();
        SetupDrawer();

        // Starts as "pause", which onDestroy treats as "something is playing" when deciding
        // whether to free BASS.
        iv_playpause.setTag("pause");

        mSTimeBroadcast = new SleeperTimeBroadcast();
        // Local broadcasts only; a global broadcast with the same action does not reach this
        // receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast, new IntentFilter("sleeper_time_broadcast"));

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), this.getResources().getString(R.string.admov_id));

        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);

    }

    /**
     * Scans the running services for the fully qualified BassService class name. That name is a
     * string literal, so it must be updated if the service class is moved or renamed.
     */
    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("app.radioservice.BassService".equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("  MusicPlayer Service Is not running...");
        return false;
    }

    /**
     * Calls startService only when the scan finds no BassService, so repeated calls from SetList
     * and MyTimerTask start it at most once.
     */
    private void startAudioPlayService() {
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            startService(new Intent(this, BassService.class));
        }
    }

    /**
     * Once set, the two flags stay true across calls. Whatever the request code, the activity
     * finishes unless both record and write permission have been granted at some point.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionToRecordAccepted = true;
                }
                if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    permissionToWriteAccepted = true;
                }
                break;
        }
        if (!permissionToRecordAccepted) super.finish();
        if (!permissionToWriteAccepted) super.finish();

    }

    /**
     * Toggles only the seek bar itself; ShowSeekBar toggles the row with the time labels.
     */
    public void ShowSeek(boolean show) {
        if (show) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error shows the Play services dialog; any
     * other error ends the activity. Both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the toolbar's drawer icon matches whether the drawer is
        // open.
        drawerToggle.syncState();
    }

    /**
     * 1 when the player panel is fully expanded and 0 when it is fully collapsed; set by the slide
     * listener in AddListener and read by onBackPressed.
     */
    public static int SLIDER_VALUE=0;
    @Override
    public void onBackPressed() {
        if(SLIDER_VALUE==1) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            SLIDER_VALUE=0;
        }
        else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            SetFrameVisible(false);
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Prepares everything the player controls need: the service, the command intent, the database
     * helper and the image loader. It re-registers the refresh receiver after unregistering the
     * previous one, so calling SetList again does not stack receivers. It then resets the tags to
     * playing and not recording.
     */
    public void StartService() {

        startAudioPlayService();

        intentForService = new Intent("send_to_service_data");
        mDBHelper = new DatabaseHelper(getApplicationContext());
        mImageLoader = ImageLoader.getInstance(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
        refreshBroadCast = new RefreshDataBroadCast();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshBroadCast, new IntentFilter("senddata"));

        // "play" marks the stream as playing, so the first tap on either button sends pause code
        // 24.
        iv_playpause.setTag("play");
        iv_playpause_small.setTag("play");
        iv_playpause.setSelected(false);
        iv_playpause_small.setSelected(false);
        iv_record.setSelected(true);
        iv_record.setTag("start_rec");


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the drawer toggle can refresh its icon after rotation or other
        // configuration changes.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void init() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        pager = (ViewPager) findViewById(R.id.container);
        tabLayout = (TabLayout) findViewById(R.id.tabs);

        lv_drawer = (ListView) findViewById(R.id.lv_drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);

        relative = (FrameLayout) findViewById(R.id.relative);


        // These views live inside the player panel layout, so they are looked up from relative
        // rather than from the activity root.
        tv_radio_station_name = (TextView) relative.findViewById(R.id.tv_radiostationname);
        tv_title = (TextView) relative.findViewById(R.id.tv_title);

        tv_title.setSelected(true);

        iv_playpause = (ImageView) relative.findViewById(R.id.iv_playpause);
        iv_playpause_small = (ImageView) findViewById(R.id.iv_playpause_small);
        tv_title_small = (TextView) findViewById(R.id.tv_title_small);

        iv_station = (ImageView) relative.findViewById(R.id.iv_songimage);


        btnForward = (ImageView) relative.findViewById(R.id.btnForward);
        btnBackward = (ImageView) relative.findViewById(R.id.btnBackward);

        iv_fav = (ImageView) relative.findViewById(R.id.iv_fav);

        relative_chronometer = (RelativeLayout) findViewById(R.id.relative_chronometer);
        relative_duration = (RelativeLayout) findViewById(R.id.relative_duration);


        linearLayout = (LinearLayout) findViewById(R.id.linear);
        fragment_container = (FrameLayout) findViewById(R.id.fragment_container);

        slidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        iv_uparrow = (ImageView) findViewById(R.id.iv_up_arrow);
        iv_share = (ImageView) findViewById(R.id.iv_share);


        iv_sleep = (ImageView) findViewById(R.id.iv_sleep);

        tvBufferStatus = (TextView) findViewById(R.id.txtStreamStatus);



        iv_record = (ImageView) findViewById(R.id.iv_record);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        iv_background=(ImageView)findViewById(R.id.iv_background);

        tv_start_time = (TextView) relative.findViewById(R.id.tv_current_time);
        tv_finish_time = (TextView) relative.findViewById(R.id.tv_total_time);

        seekBar = (SeekBar) relative.findViewById(R.id.seekbar);
        // User drags reach onProgressChanged, which forwards them to the service as code 32.
        seekBar.setOnSeekBarChangeListener(this);

    }

    public void SetupToolbar() {

        // The title is set before the reflective lookup below, because the text view held in the
        // toolbar's private field is the one that displays it.
        setSupportActionBar(toolbar);

        // Set the toolbar title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        }

        // Restyles the title through getActionBarTextView, which returns null if the toolbar's
        // field cannot be read.
        tv_toolbar_title = getActionBarTextView();
        tv_toolbar_title.setTextColor(getResources().getColor(R.color.my_app_color));
        tv_toolbar_title.setTextSize(18);
        tv_toolbar_title.setPadding(15, 0, 0, 5);

    }

    /**
     * Exit confirmation. "Yes" cancels notification id 1 and then kills the whole process; "No"
     * only dismisses. Outside touches do not close it.
     */
    public void Showdialoge() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog);

        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.relative);
        TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
        TextView tv_no = (TextView) dialog.findViewById(R.id.tv_no);


        dialog.show();


        tv_yes.setOnClickListener(new View.OnClickListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onClick(View v) {
                dialog.dismiss();

                clearNotification();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Tab order equals pager index: four fixed tabs, plus a recording tab unless the string
     * resource Rec_Status is "false", compared case-insensitively. Constant.DEFAULT_POSITION must
     * therefore be below 4, or below 5 when recording is on.
     */
    public void SetupPager() {

        pagerAdapter = new SectionsPagerAdapter(getApplicationContext(), getSupportFragmentManager());

        pagerAdapter.AddFragment(new Fragment_Popular(), "Populaires");
        pagerAdapter.AddFragment(new Fragment_Recent(), "Nouvelles");
        pagerAdapter.AddFragment(new Fragment_genre(), "Pays");
        pagerAdapter.AddFragment(new Fragment_Favourite(), "Favorites");

        if(!getResources().getString(R.string.Rec_Status).equalsIgnoreCase("false")){
            pagerAdapter.AddFragment(new Fragment_Recording(), "Enregistrement");
        }
                pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(Constant.DEFAULT_POSITION);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.my_app_color));
        // Sets the unselected and the selected tab text colours, in that order.
        tabLayout.setTabTextColors(Color.parseColor("#b0b5ba"), Color.parseColor("#e7511d"));
        pagerAdapter.notifyDataSetChanged();

    }



    /**
     * Hiding also hides the chronometer; showing leaves it alone, since it appears only when
     * recording starts.
     */
    public void SetRecordVisible(boolean visible) {

        if (visible) {

            iv_record.setVisibility(View.VISIBLE);
            iv_fav.setVisibility(View.VISIBLE);

        } else {
            iv_record.setVisibility(View.GONE);
            iv_fav.setVisibility(View.GONE);
            chronometer.setVisibility(View.GONE);

        }

    }

    public void SetupDrawer() {

        // The toggle is created before AddListener, which registers it as the drawer listener.
        drawerToggle = setupDrawerToggle();
        AddListener();

        drawerAdapter = new DrawerAdapter(this);

        lv_drawer.setAdapter(drawerAdapter);
        drawerAdapter.notifyDataSetChanged();

    }

    private ActionBarDrawerToggle setupDrawerToggle() {
        return new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }

    private void AddListener() {

        drawerLayout.addDrawerListener(drawerToggle);
        lv_drawer.setOnItemClickListener(this);

        iv_playpause.setOnClickListener(this);
        iv_fav.setOnClickListener(this);
        iv_playpause_small.setOnClickListener(this);

        iv_share.setOnClickListener(this);
        iv_sleep.setOnClickListener(this);

        iv_record.setOnClickListener(this);

        btnForward.setOnClickListener(this);

        btnBackward.setOnClickListener(this);

        // Only exact offsets 1 (fully open) and 0 (fully closed) swap the arrow and update
        // SLIDER_VALUE; intermediate slide positions leave both unchanged.
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("offset", "onPanelSlide, offset " + slideOffset);
                if (slideOffset == 1) {
                    iv_uparrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
                    SLIDER_VALUE = 1;

                }

                if (slideOffset == 0) {

                    iv_uparrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_arrow));
                    SLIDER_VALUE = 0;

                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });


    }

    /**
     * Cancels the notification with id 1; Showdialoge calls this before killing the process.
     */
    public void clearNotification() {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(1);
    }


    /**
     * Shows the overlay container, then replaces its content and pushes one back-stack entry. That
     * single entry is what onBackPressed checks for when hiding the container. The same animation
     * is used for enter and exit.
     */
    public void CreateFragment(Fragment f) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SetFrameVisible(true);
        ft.setCustomAnimations(R.anim.enter_transition, R.anim.enter_transition);

        ft.replace(R.id.fragment_container, f);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void SetFrameVisible(boolean is_visible) {
        if (is_visible) {
            fragment_container.setVisibility(View.VISIBLE);
        } else {
            fragment_container.setVisibility(View.GONE);
        }
    }

    /**
     * Positions follow DrawerAdapter's list order: 0 "Mes Radios", 1 the app's store listing, 2
     * the partner listing, 3 settings. Each case closes the drawer first.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {

            case 0:
                drawerLayout.closeDrawer(Gravity.LEFT);
                CreateFragment(new Fragment_My_Stations());
                break;

            case 1:
                drawerLayout.closeDrawer(Gravity.LEFT);
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?"+"id=com.radio.maghreb");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market back stack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?"+"id=com.radio.maghreb")));
                }
                break;
            case 2:
                drawerLayout.closeDrawer(Gravity.LEFT);
                Uri uri_developer = Uri.parse("https://play.google.com/store/apps/developer?id="  +  "Sample+Studio");
                Intent goToDeveloper = new Intent(Intent.ACTION_VIEW, uri_developer);
                // To count with Play market back stack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToDeveloper.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToDeveloper);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/developer?id="  +  "Sample+Studio")));
                }
                break;
            case 3:
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(HomeActivityNew.this, SettingsActivity.class));
                break;
        }

    }

    /**
     * Carries one object into run for an anonymous subclass to use; Error passes its message this
     * way. The base run does nothing.
     */
    class RunnableParam implements Runnable {
        Object param;

        RunnableParam(Object p) {
            param = p;
        }

        public void run() {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The mini player shows on return only while the service reports music playing; otherwise
        // the panel is hidden.
        if (BassService.isMusicPlaying) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

    }

    /**
     * Moves to the next station unless a recording is running. Callers keep position below the
     * last index: the forward button is disabled on the last item, and message 13 checks for it.
     * For example, with 5 stations at position 3, position becomes 4, which equals size minus 1,
     * so forward is disabled and code 27 is sent.
     */
    public void PlayNext() {



        if (iv_record.getTag().toString().equalsIgnoreCase("stop_rec")) {
            Toast.makeText(getApplicationContext(), "Veuillez arrêter l'enregistrement avant!", Toast.LENGTH_SHORT).show();
        } else {

            // The position changes before checkStationIsFav and the text updates, so they all
            // refer to the new station.
            position++;
            iv_playpause.setSelected(false);
            iv_playpause_small.setSelected(false);
            iv_playpause_small.setTag("play");
            iv_playpause.setTag("play");
            TAG = "play";
            checkStationIsFav();

            tv_title.setText(list.get(position).getTitle());

            tv_radio_station_name.setText(list.get(position).getTitle());
            tv_title_small.setText(list.get(position).getTitle());

            // The title, URL and image are saved before code 21 is sent, so the saved last URL
            // matches the new url field that onBassServiceConnected compares against.
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle((list.get(position).getTitle()));
            url = list.get(position).getLink().replace("url=", "");
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(url);
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());

            startMusicPlayer();

            // On reaching the last station, this disables forward and sends code 27 so the
            // notification disables its Next too.
            if (position == list.size() - 1) {
                btnForward.setEnabled(false);
                intentForService.putExtra("activityMessage", 27);
                sendBroadcast(intentForService);

            }


            // Artwork is refreshed only when the station has an image name; otherwise the previous
            // station's artwork stays.
            if (list.get(position).getImage().length()>0) {

                iv_station.setImageDrawable(null);
                Glide.with(this).load(Constant.Radio_Image_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey).into(iv_station);
                Glide.with(this).load(Constant.Radio_Image_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey)
                        .bitmapTransform(new BlurTransformation(this)).into(iv_background);
                Constant.IMAGE = Constant.Radio_Image_URL + list.get(position).getImage();

            }

            btnBackward.setEnabled(true);
        }
    }

    /**
     * Mirror of PlayNext. Callers keep position above 0: back is disabled on the first item, and
     * message 14 checks for it. For example, from position 1 the position becomes 0, so back is
     * disabled and code 28 is sent.
     */
    public void PlayPrevious() {

        if (iv_record.getTag().toString().equalsIgnoreCase("stop_rec")) {
            Toast.makeText(getApplicationContext(), "Veuillez arrêter l'enregistrement avant!", Toast.LENGTH_SHORT).show();
        } else {
            position--;
            iv_playpause.setSelected(false);
            iv_playpause.setTag("play");
            iv_playpause_small.setSelected(false);
            iv_playpause_small.setTag("play");
            TAG = "play";
            tv_radio_station_name.setText(list.get(position).getTitle());
            tv_title_small.setText(list.get(position).getTitle());
            checkStationIsFav();
            tv_title.setText(list.get(position).getTitle());

            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle((list.get(position).getTitle()));
            url = list.get(position).getLink().replace("url=", "");
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(url);
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());

            startMusicPlayer();

            // On reaching the first station, this disables back and sends code 28 so the
            // notification disables its Previous too.
            if (position == 0) {

                btnBackward.setEnabled(false);
                intentForService.putExtra("activityMessage", 28);
                sendBroadcast(intentForService);
            }

            if (list.get(position).getImage().length()>0) {
                iv_station.setImageDrawable(null);
                Glide.with(this).load(Constant.Radio_Image_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey).into(iv_station);
                Glide.with(this).load(Constant.Radio_Image_URL + list.get(position).getImage()).placeholder(R.drawable.app_icon_grey)
                        .bitmapTransform(new BlurTransformation(this)).into(iv_background);
                Constant.IMAGE = Constant.Radio_Image_URL + list.get(position).getImage();

            }
            else
            {
                // Unlike PlayNext, a station without an image name shows the music icon instead of
                // keeping the old artwork.
                iv_station.setImageBitmap(null);

                iv_station.setImageDrawable(getResources().getDrawable(R.drawable.music_icon));
            }

            btnForward.setEnabled(true);
        }
    }


    /**
     * The tag "play" on a play button means a stream or file plays and a tap pauses it with code
     * 24; "pause" means it is paused and a tap resumes it with code 25. The tag then flips, and
     * the selected state shows it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_playpause:

                if (iv_playpause.getTag().toString().equalsIgnoreCase("play")) {

                    // While recording, the tap that would pause is refused with a toast, and the
                    // tag stays "play".
                    if(isRec) {
                        Toast.makeText(getApplicationContext(), "Veuillez arrêter l'enregistrement avant!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (url.startsWith("http://")) {

                            intentForService.putExtra("activityMessage", 24);
                            sendBroadcast(intentForService);

                            iv_playpause.setTag("pause");
                            iv_playpause_small.setTag("pause");
                            TAG = "pause";
                            iv_playpause.setSelected(true);
                            iv_playpause_small.setSelected(true);
                        } else {


                            intentForService.putExtra("activityMessage", 24);
                            sendBroadcast(intentForService);

                            iv_playpause.setTag("pause");
                            iv_playpause_small.setTag("pause");
                            TAG = "pause";
                            iv_playpause.setSelected(true);
                            iv_playpause_small.setSelected(true);

                        }
                    }

                } else {
                    if (url.startsWith("http://")) {

                        intentForService.putExtra("activityMessage", 25);
                        sendBroadcast(intentForService);
                        iv_playpause.setSelected(false);
                        iv_playpause_small.setSelected(false);
                        iv_playpause.setTag("play");
                        iv_playpause_small.setTag("play");
                        TAG = "play";
                    } else {

                        intentForService.putExtra("activityMessage", 25);
                        sendBroadcast(intentForService);
                        iv_playpause.setSelected(false);
                        iv_playpause_small.setSelected(false);
                        iv_playpause.setTag("play");
                        iv_playpause_small.setTag("play");
                        TAG = "play";


                    }
                }
                break;
            // Toggles the current station in FavouritePreference and mirrors the result in the
            // heart's selected state.
            case R.id.iv_fav:

                    if (FavouritePreference.getInstance(this).isFavorite(list.get(position))) {
                        FavouritePreference.getInstance(this).removeFavourite(this, list.get(position));
                        iv_fav.setSelected(false);
                    } else {
                        FavouritePreference.getInstance(this).addToFavourite(this, list.get(position));
                        iv_fav.setSelected(true);
                    }

                break;
            case R.id.btnForward:
                    PlayNext();
                break;
            case R.id.btnBackward:

                PlayPrevious();

                break;
            case R.id.iv_playpause_small:

                if ((iv_playpause_small.getTag().toString().equalsIgnoreCase("play"))) {

                    if(isRec) {
                        Toast.makeText(getApplicationContext(), "Veuillez arrêter l'enregistrement avant!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The small button sends the same codes as the large one and updates both
                        // buttons, so the two stay in step.
                        intentForService.putExtra("activityMessage", 24);
                        if (url.startsWith("http://")) {

                            sendBroadcast(intentForService);
                            iv_playpause.setTag("pause");
                            iv_playpause_small.setTag("pause");
                            iv_playpause.setSelected(true);
                            iv_playpause_small.setSelected(true);
                        } else {

                            sendBroadcast(intentForService);
                            iv_playpause.setTag("pause");
                            iv_playpause_small.setTag("pause");
                            iv_playpause.setSelected(true);
                            iv_playpause_small.setSelected(true);


                        }
                    }
                } else {
                    intentForService.putExtra("activityMessage", 25);


                    if (url.startsWith("http://")) {
                        sendBroadcast(intentForService);
                        iv_playpause.setSelected(false);
                        iv_playpause_small.setSelected(false);
                        iv_playpause.setTag("play");
                        iv_playpause_small.setTag("play");
                    } else {

                        sendBroadcast(intentForService);
                        iv_playpause.setSelected(false);
                        iv_playpause_small.setSelected(false);
                        iv_playpause.setTag("play");
                        iv_playpause_small.setTag("play");

                    }
                }

                break;
            case R.id.iv_record:

                // When recording is off in this build, only a toast appears and no code is sent to
                // the service.
                if(getResources().getString(R.string.Rec_Status).equalsIgnoreCase("false")) {
                    Toast.makeText(this, "L'enregistrement n'est pas disponible dans cette version", Toast.LENGTH_LONG).show();
                }
                else{
                    if (iv_record.getTag().toString().equalsIgnoreCase("start_rec")) {

                        iv_record.setSelected(false);
                        chronometer.setVisibility(View.VISIBLE);
                        // The chronometer base is reset to now, so it counts from 00:00 for each
                        // recording.
                        chronometer.setBase(SystemClock.elapsedRealtime());
                        chronometer.start();
                        iv_record.setTag("stop_rec");
                        isRec = true;

                    } else {
                        iv_record.setSelected(true);
                        isRec = false;
                        chronometer.setVisibility(View.GONE);
                        // The naming dialog is asynchronous: code 22 with recStatus false is sent
                        // below before the user answers, and the rename happens later, when "OK"
                        // is tapped.
                        setAudioName();
                        chronometer.stop();
                        iv_record.setTag("start_rec");
                    }
                    // One message covers both start and stop; the service tells them apart by the
                    // boolean "recStatus" extra.
                    intentForService.putExtra("activityMessage", 22);
                    intentForService.putExtra("recStatus", isRec);
                    sendBroadcast(intentForService);
                }
                break;

            case R.id.iv_share:

                // The share text is built from what the panel currently shows, not from list, with
                // the package name appended.
                String station_name=tv_radio_station_name.getText().toString();
                String song_title=tv_title.getText().toString();

                String link = getPackageName();

                String share_content =" Entrain d'écouter " +song_title +" sur "+ station_name;
                final String appName = ". Téléchargez l'application Radio Maghreb Live: ";
                share_content = share_content + appName + link;

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, share_content);
                startActivity(Intent.createChooser(sharingIntent, "Partager sur"));

                break;
            case R.id.iv_sleep:

                startActivity(new Intent(HomeActivityNew.this,TimerActivity.class));
                break;
        }

    }

    /**
     * Frees BASS and stops the service only when the tag is "pause", meaning something is playing.
     * mSTimeBroadcast is registered in onCreate.
     */
    @Override
    public void onDestroy() {

        if(iv_playpause.getTag().toString().equalsIgnoreCase("pause")){

            // Frees BASS and stops the service only when the play tag reads "pause".
            BASS.BASS_Free();
            stopService(new Intent(getApplicationContext(), BassService.class));
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(refreshBroadCast);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);

        super.onDestroy();


    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    public void StartAnimation() {

        // Rotates the station image once every 6 seconds, repeating forever; fillAfter keeps the
        // last rotation if the animation is stopped.
        anim = AnimationUtils.loadAnimation(this, R.anim.rotate_arround_center_point);
        anim.setDuration(6000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setFillAfter(true);
        iv_station.startAnimation(anim);

    }

    /**
     * Reads the toolbar's private title view by reflection. If the field is missing or cannot be
     * read, the exception is swallowed and null is returned.
     */
    private TextView getActionBarTextView() {
        TextView titleTextView = null;

        try {
            Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            titleTextView = (TextView) f.get(toolbar);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        return titleTextView;
    }

    /**
     * Toggles the row holding the elapsed and total time labels.
     */
    public void ShowSeekBar(boolean action) {
        if (action) {

            relative_duration.setVisibility(View.VISIBLE);

        } else {

            relative_duration.setVisibility(View.GONE);
        }

    }

    /**
     * Shows one error dialog at a time. The flag is cleared however the dialog closes.
     */
    void Error(String message) {
        // Posted to the UI thread because the receiver and other callers may reach it when a
        // dialog cannot be built directly.
        runOnUiThread(new RunnableParam(message) {
            public void run() {
                if (!isErrorDialogShow) {
                    isErrorDialogShow = true;
                    new AlertDialog.Builder(HomeActivityNew.this)
                            .setMessage((String) param)
                            .setPositiveButton("OK", null)
                            .show()
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    isErrorDialogShow = false;
                                }
                            });
                }
            }
        });

    }

    /**
     * If the saved last URL matches the selected station and the BASS channel reports
     * BASS_ACTIVE_PLAYING, this sends code 23 instead of restarting playback. Otherwise it starts the
     * stream. Both the saved URL and the one compared are the link without "url=".
     */
    private void onBassServiceConnected() {

        if((MyPreference.getInstance(getApplicationContext()).getLastAlbumURL()).equalsIgnoreCase(url)){

            Logger.error("Enter in the first condition");
            if((BASS.BASS_ACTIVE_PLAYING == BASS.BASS_ChannelIsActive(BassService.chan))){
                Logger.error("Enter in the first condition  MusicService.isMediaPlayerRunning()==1");
                tvBufferStatus.setVisibility(View.GONE);
                intentForService.putExtra("activityMessage", 23);
                sendBroadcast(intentForService);
                // Leaves the buttons unselected, in the playing look, since code 23 keeps the
                // stream that is already running.
                iv_playpause.setSelected(false);
                iv_playpause_small.setSelected(false);

            }else {

                startMusicPlayer();
            }

        }else {
            Logger.error("Enter in the else condition");

            // A different station is saved as the last album before playback starts, so a later
            // SetList for the same station takes the first branch.
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURL(url);
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLImage(list.get(position).getImage());
            MyPreference.getInstance(getApplicationContext()).setLastAlbumURLTitle(list.get(position).getTitle());

            startMusicPlayer();

        }

    }

    /**
     * Sends only code 21. Callers store the new URL in MyPreference before calling this, and no
     * URL is added to the intent here.
     */
    private void startMusicPlayer() {
        Log.e("player", "inside player");

        intentForService.putExtra("activityMessage", 21);

        sendBroadcast(intentForService);

        Logger.error("Play Stream");
    }

    /**
     * Reads FavouritePreference for list.get(position), so position must already point at the
     * station being shown.
     */
    private void checkStationIsFav() {
        if (FavouritePreference.getInstance(this).isFavorite(list.get(position))) {

            iv_fav.setSelected(true);
        } else {

            iv_fav.setSelected(false);
        }

    }

    /**
     * Asks for a file name after recording stops. "OK" renames temp_radio plus the current format
     * in DOWNLOAD_PATH to the entered name and resets the format to ".mp3". "Annuler" deletes that
     * temp_radio file.
     */
    private void setAudioName() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Enregistrer");
        alert.setMessage("Veuillez entrer le nom du fichier");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);

        alert.setView(input);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();

                File dir = new File(Constant.DOWNLOAD_PATH);
                File from = new File(dir, "temp_radio"+BassService.fileformat);
                File to = new File(dir, value+BassService.fileformat);
                // The rename and the format reset happen only if the temp file exists. An empty
                // name yields a file named just the extension, for example ".mp3".
                if (from.exists()) {
                    from.renameTo(to);
                    BassService.fileformat=".mp3";
                }
            }
        });

        alert.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Builds the same temp_radio path as the "OK" branch; cancelling discards the
                // recording.
                String filename = Constant.DOWNLOAD_PATH + "/temp_radio" + BassService.fileformat;
                if (new File(filename).isFile()) {
                    new File(filename).delete();
                }
            }
        });

        alert.show();
    }


    /**
     * A null list is ignored. p must be a valid index into list, since list.get(p) runs right
     * after. StartService runs before anything that sends to the service, because it creates
     * intentForService.
     */
    public void SetList(ArrayList<CurrentPlayListBean> list, int p) {


        if (list != null) {
            this.list = list;
            this.position = p;

            StartService();
            url = list.get(p).getLink().replace("url=", "");

            Log.e("url==", url);

            Glide.with(this).load(Constant.Radio_Image_URL + list.get(p).getImage()).placeholder(R.drawable.app_icon_grey).into(iv_station);
            Glide.with(this).load(Constant.Radio_Image_URL + list.get(p).getImage()).placeholder(R.drawable.app_icon_grey)
                    .bitmapTransform(new BlurTransformation(this)).into(iv_background);
            Constant.IMAGE = Constant.Radio_Image_URL + list.get(p).getImage();


            // Sets the forward and back buttons from the position. A single-item list disables
            // both; the first item disables back and the last disables forward, enabling the
            // other.
            if (this.list.size() == 1) {

                btnForward.setEnabled(false);
                btnBackward.setEnabled(false);

            } else if (position == 0) {

                btnBackward.setEnabled(false);
                btnForward.setEnabled(true);

            } else if (position == this.list.size() - 1) {
                btnForward.setEnabled(false);
                btnBackward.setEnabled(true);

            } else {
                btnBackward.setEnabled(true);
                btnForward.setEnabled(true);
            }

            // Decides between keeping the stream that is already playing (code 23) and starting a
            // new one (code 21), based on the saved last URL.
            onBassServiceConnected();
            checkStationIsFav();
            tv_title.setText(this.list.get(p).getTitle());
            tv_radio_station_name.setText(this.list.get(p).getTitle());
            tv_title_small.setText(this.list.get(p).getTitle());


            // Collapsing the panel makes the mini player visible once a station is chosen.
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        }
    }

    /**
     * Looks up album art for an artist and track. Both are trimmed and encoded as UTF-8 form data,
     * so "Foo Bar" becomes "Foo+Bar". The request is a POST to the track.getinfo JSON method, and
     * a failed request is ignored.
     */
    private  void AlbumArtParsing(String artist_name, String album_name) throws UnsupportedEncodingException {

        String artist = artist_name.trim();
        String album = album_name.trim();

        String artist_encoded=URLEncoder.encode(artist, "UTF-8");
        String album_encoded=URLEncoder.encode(album, "UTF-8");


        // This local url shadows the field, so the stream URL of the current station is not
        // touched.
        String url = "http://ws.audioscrobbler.com/2.0/?method=track.getinfo&api_key="+Constant.LAST_FM_KEY_NEW+"&artist="+artist_encoded+"&track="+album_encoded+"&format=json";
        // Log the query without the API key
        String loggedQuery = "artist="+artist_encoded+"&track="+album_encoded;
        System.out.println("---apiUrl----" +loggedQuery);
        Log.d("apiUrl", loggedQuery);

        AsyncHttpClient aClient = new AsyncHttpClient();
        aClient.post(url, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {

                System.out.println("----response album art----" +s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String track = jsonObject.getString("track");
                    JSONObject trackObject = new JSONObject(track);
                    // The album check is a substring test on the raw track JSON text. A missing
                    // "image" array, or one with fewer than three entries, throws a JSONException,
                    // which is caught and printed below.
                    if (track.contains("album")) {
                        String album_json = trackObject.getString("album");
                        JSONObject albumObject = new JSONObject(album_json);
                        JSONArray jsonArray = albumObject.getJSONArray("image");
                        // Index 2 of the image array is taken, and its "#text" holds the image
                        // URL.
                        JSONObject imageObject = jsonArray.getJSONObject(2);
                        String image_url =imageObject.getString("#text");

                        if(!image_url.isEmpty()) {
                            // A non-empty URL replaces the image of the station at the current
                            // position. It updates the panel artwork and Constant.IMAGE, then
                            // sends code 20 again.
                            list.get(position).setImage(image_url);
                            Glide.with(HomeActivityNew.this).load(image_url).placeholder(R.drawable.app_icon_grey).into(iv_station);

                            Constant.IMAGE = image_url;

                            intentForService.putExtra("activityMessage", 20);
                            sendBroadcast(intentForService);
                        }

                        System.out.println("----response album art----" +image_url);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Formats milliseconds as minutes and seconds, with minutes not capped at 60. For example,
     * 125000 ms gives 2 minutes and 125 minus 120 = 5 seconds, so "02:05"; 3725000 ms gives
     * "62:05".
     */
    public void SetTotalDuration(long milliseconds) {

        String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        tv_finish_time.setText(hms);

    }

    /**
     * Same formatting as SetTotalDuration, written to the elapsed-time label.
     */
    public void SetCurrentDuration(long milliseconds) {
        String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        tv_start_time.setText(hms);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags are forwarded. The setProgress calls in message 15 arrive with fromUser
        // false, so they do not echo back to the service as code 32.
        if (fromUser) {

            // Progress is in seconds, since message 15 sets the bar's max from total_duration in
            // seconds.
            intentForService.putExtra("progress", progress);
            intentForService.putExtra("activityMessage", 32);
            sendBroadcast(intentForService);

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {



    }

    /**
     * Fires when a non-http file is expected to end, as scheduled by message 15. It runs on a
     * timer thread, so all work is posted to the UI thread.
     */
    class MyTimerTask extends TimerTask {

        public MyTimerTask() {

        }

        @Override
        public void run() {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Compares the durations held at firing time. When the last update reported
                    // the end, it sends 21 and then 24 and sets both buttons to the "pause" state.
                    // The service is then restarted only if it is not running.
                    if (current_duration == total_duration) {
                        startMusicPlayer();
                        intentForService.putExtra("activityMessage", 24);
                        sendBroadcast(intentForService);

                        iv_playpause.setTag("pause");
                        iv_playpause_small.setTag("pause");
                        TAG = "pause";
                        iv_playpause.setSelected(true);
                        iv_playpause_small.setSelected(true);
                    }


                    startAudioPlayService();
                }
            });

        }
    }


    /**
     * Replaced on each StartService call; onDestroy unregisters the current one.
     */
    private RefreshDataBroadCast refreshBroadCast;

    /**
     * Receives local "senddata" broadcasts keyed by the int extra "serviceMessage"; an unknown or
     * missing code (default 0) matches no case and is ignored. Registered in StartService, which
     * first unregisters the one an earlier SetList registered.
     */
    public class
    RefreshDataBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            int msg = intent.getIntExtra("serviceMessage", 0);
            switch (msg) {

                case 1:

                    // Message 1 shows the service's buffering text.
                    tvBufferStatus.setText(intent.getExtras().getString("message"));

                    break;

                case 2:

                    // Message 2 marks the station offline. Error shows the dialog unless one is
                    // already open.
                    tvBufferStatus.setText("Not Playing");
                    Error("Cette Radio est hors ligne");
                    break;
                case 3:
                    // Message 3 carries the stream's now-playing title.
                    tv_title.setText(intent.getExtras().getString("message"));


                    String title=intent.getExtras().getString("message");
                    String artist="",album="";

                    // A title of the form "Artist - Track" is split at the first dash. The artist
                    // is what comes before the dash, trimmed, and the track starts just after it,
                    // keeping its leading space until AlbumArtParsing trims it. For "Foo - Bar",
                    // artist is "Foo" and album is " Bar"; "Foo-Bar" gives "Foo" and "Bar".
                    if(title.contains("-")){

                        try {
                            artist=title.substring(0, title.indexOf("-")).trim();
                            album=title.substring((title.indexOf("-")+1) ,title.length());
                        } catch (StringIndexOutOfBoundsException e) {
                            Log.d("title", title);
                            Log.d("artist",artist);
                        }


                        Log.d("title", title);
                        Log.d("artist", artist);

                        Constant.ARTIST = artist;
                        Constant.ALBUM = album;
                        // Code 20 goes out at once with the split names; AlbumArtParsing may send
                        // it again when artwork is found.
                        intentForService.putExtra("activityMessage", 20);

                        sendBroadcast(intentForService);

                        Log.d("album", album);

                        try {
                            AlbumArtParsing(artist, album);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    else {

                        // A title without a dash has no artist: "NA" is used, and the whole title
                        // becomes the album.
                        Constant.ARTIST = "NA";
                        Constant.ALBUM = title;
                        intentForService.putExtra("activityMessage", 20);
                        sendBroadcast(intentForService);
                    }


                    break;
                case 4:

                    // Message 4 writes the same text to both the buffer status and the title.
                    tvBufferStatus.setText(intent.getExtras().getString("message"));
                    tv_title.setText(intent.getExtras().getString("message"));
                    break;
                case 5:

                    iv_playpause.setSelected(false);
                    iv_playpause_small.setSelected(false);

                    break;
                case 9:


                    // Message 9 hides the buffer status, enables recording and puts both buttons
                    // in the playing look.
                    tvBufferStatus.setVisibility(View.GONE);
                    iv_record.setEnabled(true);
                    iv_playpause.setSelected(false);
                    iv_playpause_small.setSelected(false);

                    break;

                case 12:

                    // A "play" message shows the playing look and collapses the panel into view;
                    // any other text shows the paused look.
                    if (intent.getExtras().getString("message").equalsIgnoreCase("play")) {

                        iv_playpause.setSelected(false);
                        iv_playpause_small.setSelected(false);

                        slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    } else {
                        iv_playpause.setSelected(true);
                        iv_playpause_small.setSelected(true);
                    }

                    break;
                case 13:


                    if (intent.getExtras().getString("message").equalsIgnoreCase("next")) {
                        // A "next" request from the service is ignored on the last station, so
                        // PlayNext never moves past the end of the list.
                        if (position != list.size() - 1) {
                            iv_playpause.setSelected(false);
                            iv_playpause_small.setSelected(false);
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            PlayNext();
                        }
                    } else {
                        iv_playpause.setSelected(true);
                        iv_playpause_small.setSelected(true);

                    }

                    break;
                case 14:

                    if (intent.getExtras().getString("message").equalsIgnoreCase("prev")) {

                        Log.d("index", "" + position);
                        // A "prev" request is ignored on the first station, so PlayPrevious never
                        // moves below 0.
                        if (position != 0) {

                            iv_playpause.setSelected(false);
                            iv_playpause_small.setSelected(false);
                            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            PlayPrevious();
                        }
                    } else {
                        iv_playpause.setSelected(true);
                        iv_playpause_small.setSelected(true);
                    }



                    break;

                case 15:

                    // Both extras are strings of whole seconds; a non-numeric value throws
                    // NumberFormatException out of onReceive.
                    current_duration = Long.parseLong(intent.getExtras().getString("message"));
                    total_duration = Long.parseLong(intent.getExtras().getString("message_total"));

                    seekBar.setMax((int) total_duration);
                    seekBar.setProgress((int) current_duration);

                    SetTotalDuration(total_duration * 1000);
                    SetCurrentDuration(current_duration * 1000);

                    // Network streams only refresh the bar and labels; other URLs, such as local
                    // files, also get an end-of-file timer.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        current_duration = Long.parseLong(intent.getExtras().getString("message"));
                        total_duration = Long.parseLong(intent.getExtras().getString("message_total"));

                        seekBar.setMax((int) total_duration);
                        seekBar.setProgress((int) current_duration);

                        SetTotalDuration(total_duration * 1000);
                        SetCurrentDuration(current_duration * 1000);

                    } else {

                        current_duration = Long.parseLong(intent.getExtras().getString("message"));
                        total_duration = Long.parseLong(intent.getExtras().getString("message_total"));


                        seekBar.setMax((int) total_duration);
                        seekBar.setProgress((int) current_duration);

                        SetTotalDuration(total_duration * 1000);
                        SetCurrentDuration(current_duration * 1000);



                        // one timer, due when the file ends: each update replaces the last
                        if (timer != null) timer.cancel();
                        timer = new Timer();
                        myTimerTask = new MyTimerTask();
                        // The delay is the remaining seconds in milliseconds. For example, total
                        // 180 and current 30 gives (180 - 30) * 1000 = 150000 ms.
                        timer.schedule(myTimerTask, (total_duration - current_duration) * 1000);

                    }



                    break;

                case 16:

                    Log.d("finish", "yeh yeh yeh !!");
                  // The service has gone: the screen closes, and onDestroy tears it down.
                  finish();

                    break;
                case 20:

                    Logger.error("Songs Playing...");

                    break;
            }
        }
    }


    /**
     * Fixed four-row drawer. images and list are parallel arrays, so adding a row means adding to
     * both, in the order that onItemClick switches on.
     */
    public class DrawerAdapter extends BaseAdapter {

        int[] images = {R.drawable.chat, R.drawable.stars, R.drawable.playstore, R.drawable.settings};


        List<String> list;

        LayoutInflater inflater;

        Context context;

        public DrawerAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.context = context;
            Populate_List();
        }

        public void Populate_List() {
            list = new ArrayList<>();

            list.add("Mes Radios");
            list.add("Notez l'application");
            list.add("Partenaires");
            list.add("Paramètres");

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per row, because getItemViewType returns the position. A recycled view
            // is reused only for the same row, so the holder's views always match it.
            return getCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.drawer_list_item,
                        parent, false);

                holder = new ViewHolder();

                holder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);

                holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Text and icon are rebound on every call, since a recycled holder keeps the old row's
            // content.
            holder.tv_item.setText(list.get(position));
            holder.iv_item.setImageDrawable(getResources().getDrawable(
                    images[position]));
            return convertView;
        }

        public class ViewHolder {

            TextView tv_item;
            ImageView iv_item;
        }

    }

    /**
     * Any broadcast on "sleeper_time_broadcast" ends the activity; extras are ignored. onDestroy
     * then runs its usual teardown.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("broadcast", "ooooo");
           finish();
        }

    }


}
