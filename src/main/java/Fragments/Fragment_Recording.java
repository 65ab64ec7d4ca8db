/*
 * Lists the files in the download folder as rows that show a title, an image and a playing time,
 * each with a delete button. Two parallel lists, list for the beans and files for the File
 * objects, are filled in the same order so that a row position indexes both. Setup runs in
 * lifecycle order: onAttach stores the activity, onCreateView builds the ListView and starts
 * loading an interstitial ad, and onActivityCreated fills the lists and sets the adapter. Tapping
 * a row passes the whole list and the position to HomeActivityNew, and onResume starts the
 * playback service if it is not already running.
 */
package Fragments;

import Preferences.AdPreference;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bean.CurrentPlayListBean;
import app.constant.Constant;
import app.imageloader.ImageLoader;
import app.radioservice.BassService;
import app.util.CheapSoundFile;
import app.util.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.radio.maghreb.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import stw.bachataradio21.HomeActivityNew;

public class Fragment_Recording extends Fragment implements AdapterView.OnItemClickListener {

    public ListView lv_recording;
    File directory;
    private boolean isTapSelected;
    private TextView genre;
    private TextView location;
    private TextView textView;
    private TextView linkView;
    private ImageView iv_delete;
    private ImageView iv_station;
    private ProgressDialog mProgressDialog;
    private RelativeLayout layInviteItem;
    /**
     * Set in onAttach, so it can be used from onCreateView onward; every call into HomeActivityNew
     * casts this field.
     */
    private FragmentActivity mactivity;
    private ArrayList<CurrentPlayListBean> list;
    private CreateItemList mCreateItemList;
    /**
     * Kept index-aligned with list: getView reads files.get(position) to measure the duration of
     * the row at that position.
     */
    private ArrayList<File> files=new ArrayList<>();
    InterstitialAd interstitialAd;

    private long currentTime;
    private boolean isAdShown=true;
    private long prevTime=0;
    AdRequest adRequest;
    private boolean isLoaded=false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails unless the fragment is hosted by a FragmentActivity, and onItemClick
        // further requires HomeActivityNew.
        mactivity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_recording_delete_list, container, false);

        mProgressDialog = new ProgressDialog(mactivity);
        mProgressDialog.setMessage("Chargement...");

        lv_recording = view.findViewById(R.id.mList);
        lv_recording.setOnItemClickListener(this);
        list = new ArrayList<>();

        // Starting the load here gives the ad time to arrive before the first row tap can show it.
        LoadInterstitial();

        return view;
    }

    public void LoadInterstitial() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ads));
        // Each callback updates shared ad state: opening records the time, closing queues the next
        // ad, and loading or failing sets isLoaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // A shown interstitial cannot be shown again, so a fresh request is made at once
                // for the next tap.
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
                // The stored time is what onItemClick later subtracts from the current time.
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
        adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Needs lv_recording to exist, which is why it is called from onActivityCreated, after
     * onCreateView.
     */
    public void SetList() throws MalformedURLException, UnsupportedEncodingException {
        list = new ArrayList<CurrentPlayListBean>();
        directory = new File(Constant.DOWNLOAD_PATH);
        Log.d("directory", directory.getName());
        // listFiles returns null when the path is not a readable directory, and in that case
        // nothing is built.
        File[] fList = directory.listFiles();
        if (fList != null) {
            for (File file : fList) {
                if (file.isFile()) {
                    CurrentPlayListBean model = new CurrentPlayListBean();
                    model.setLink(file.getAbsolutePath());
                    model.setTitle(file.getName());
                    model.setImage("tyr.png");
                    // Inserting at index 0 in both lists reverses the listing order but keeps list
                    // and files matched position by position.
                    list.add(0, model);
                    files.add(0,file);
                }
            }
            // An empty folder leaves the ListView with no adapter, so no rows appear.
            if (list == null || list.isEmpty()) {

            } else {
                SetListAdapter();
            }
        }
    }

    /**
     * Uses the directory field set by SetList, appends that folder's files to files, then rebuilds
     * list from everything in files with an empty image.
     */
    private void readFilesFromDirectory() {
        File[] fList = directory.listFiles();
        if (fList != null) {
            for (File file : fList) {
                if (file.isFile()) {
                    files.add(file);
                }
            }

            if (files != null) {
                list.clear();
                for (int i = 0; i < files.size(); i++) {
                    Logger.error("Path:-- " + files.get(i).getAbsolutePath());
                    list.add(new CurrentPlayListBean(files.get(i).getAbsolutePath(), files.get(i).getName(), "", null, null));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 500 ms delay puts the service check after the current resume work has finished, on
        // the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAudioPlayService();
            }
        },500);

    }

    public void SetListAdapter() {
        mCreateItemList = new CreateItemList();
        lv_recording.setAdapter(mCreateItemList);
        // The newest entries are at index 0, so scrolling to the top shows them first.
        lv_recording.smoothScrollToPosition(0);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            SetList();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

        currentTime = System.currentTimeMillis();
        // Checks whether Constant.REQUIRED_TIME, 10 minutes, has passed since the last ad opened; the
        // branch body is empty so the result is not used.
        if(currentTime-AdPreference.getInstance(getActivity()).get_prev_time()>=Constant.REQUIRED_TIME){
        }
        // Ads are shown only for even positions. For example, taps on rows 0 and 2 show the
        // interstitial, while row 1 only starts playback. Apart from the ad, both branches do the
        // same work.
        if(pos%2==0){

            ((HomeActivityNew) mactivity).SetList(list, pos);
            ((HomeActivityNew) mactivity).SetRecordVisible(false);
            ((HomeActivityNew) mactivity).ShowSeekBar(true);
            ((HomeActivityNew) mactivity).ShowSeek(true);
            Constant.IMAGE = "yy";
            isTapSelected = true;

            {
                interstitialAd.show();
                Log.d("MyAd", "show");
            }

        } else {
            ((HomeActivityNew) mactivity).SetList(list, pos);
            ((HomeActivityNew) mactivity).SetRecordVisible(false);
            ((HomeActivityNew) mactivity).ShowSeekBar(true);
            ((HomeActivityNew) mactivity).ShowSeek(true);
            Constant.IMAGE = "yy";
            isTapSelected = true;

        }
    }


    /**
     * Builds mm:ss from whole minutes and the leftover seconds. For example, 99996 ms gives 1
     * minute and 99 − 60 = 39 seconds, so "01:39". An input of −1 ms truncates to "00:00", and 100
     * or more minutes prints more than two digits.
     */
    public String ConvertMillisToStringTime(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    private void startAudioPlayService() {
        if (!isMyServiceRunning()) {
            Logger.error("  MusicPlayer Service Start ...");
            mactivity.startService(new Intent(mactivity, BassService.class));
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) mactivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match needs the fully qualified
        // class name to be exactly the same string.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("app.radioservice.BassService".equals(service.service.getClassName())) {
                Logger.error("  MusicPlayer Service Is running...");
                return true;
            }
        }
        Logger.error("MusicPlayer Service Is not running...");

        return false;
    }

    /**
     * pos comes from the delete icon's tag, so it names the row as drawn by the last getView call.
     */
    private void showDialogForDelete(final int pos) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mactivity);
        alertDialog.setTitle("Confirmation de suppression...");
        alertDialog.setMessage("Voulez vous vraiment supprimer ce fichier?");

        alertDialog.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The file on disk is deleted before the row is removed, and the deletion is
                // skipped if the path is no longer a regular file.
                File mFile = new File(list.get(pos).getLink());
                if (mFile.isFile()) {
                    mFile.delete();
                }
                list.remove(pos);
                // keep the file list aligned with the rows
                if (pos < files.size()) {
                    files.remove(pos);
                }
                // Redraws the rows, so every remaining delete icon gets its shifted position as a
                // new tag.
                mCreateItemList.notifyDataSetChanged();
            }
        });

        alertDialog.setNegativeButton("NON", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();

    }

    /**
     * Duration in ms is frames × samples per frame ÷ sample rate × 1000. For example, 3828 frames
     * × 1152 ÷ 44100 gives 99996 ms. Starting with 1000L makes the product a long, so it cannot
     * overflow int. A sample rate of 0 throws ArithmeticException, which the string overload
     * catches.
     */
    private long getDuration(CheapSoundFile cheapSoundFile) {
        if (cheapSoundFile == null) {
            return -1;
        }
        int sampleRate = cheapSoundFile.getSampleRate();
        int samplesPerFrame = cheapSoundFile.getSamplesPerFrame();
        int numFrames = cheapSoundFile.getNumFrames();
        return 1000L * numFrames * samplesPerFrame / sampleRate;
    }

    /**
     * Every failure, including an empty path or a null sound file, is reported as −1 instead of
     * being thrown, so getView can always format a result.
     */
    private long getDuration(String mediaPath) {
        if (mediaPath == null || mediaPath.length() <= 0) {
            return -1;
        }
        long duration;
        try {
            CheapSoundFile mSoundFile = CheapSoundFile.create(mediaPath, null);
            duration = getDuration(mSoundFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return duration;
    }

    private long getDurationOfFile(String file) {
        // The whole length in ms; a failed read gives -1.
        return getDuration(file);
    }

    /**
     * Reads the fragment's list and files directly, with no copies, so changes made in the delete
     * dialog show up after notifyDataSetChanged.
     */
    private class CreateItemList extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public CreateItemList() {
            mInflater = (LayoutInflater) mactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(final int position, @Nullable View convertView, ViewGroup viewGroup) {

            // Reuses recycled row views, which is why the tag and listener are reset on every call
            // below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.recording_list_row, viewGroup, false);
            }
            // These are fragment fields, overwritten for each row drawn, so they point at the last
            // row rendered.
            textView = (TextView) convertView.findViewById(R.id.tv_station_name);
            iv_station = (ImageView) convertView.findViewById(R.id.iv_ProfilePic);
            iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);

            iv_delete.setTag(position);
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = Integer.parseInt(view.getTag().toString());
                    showDialogForDelete(pos);
                }
            });

            textView.setText(list.get(position).getTitle());
            ImageLoader.getInstance(mactivity).DisplayImage(list.get(position).getImage(), iv_station);
            // Parses the audio file on every row draw, including when scrolling back to a row.
            // This depends on files having at least as many entries as list.
            long duration = getDurationOfFile(files.get(position).getAbsoluteFile().toString());
            list.get(position).setAudio_duration(duration);
            list.get(position).setAudio_tolal_duration(ConvertMillisToStringTime(duration));

            return convertView;
        }
    }

}
