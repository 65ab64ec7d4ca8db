/*
 * Plays internet radio streams and local audio files through the BASS native library, and .m3u8
 * URLs through an Android MediaPlayer. Clients send commands as broadcasts carrying an integer
 * "activityMessage" code, and the notification buttons do the same. The service answers with local
 * "senddata" broadcasts carrying a "serviceMessage" code and a "message" text. Opening a source
 * runs OpenURL on a new thread; a request counter under a lock makes sure only the newest
 * request's handle becomes chan. The main-thread timer then waits for buffering, reads tags,
 * installs syncs and starts playback, while timer_duration reports the position every second and
 * StatusProc appends downloaded bytes to a file while recording is on.
 */
package app.radioservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import app.constant.Constant;
import app.preference.MyPreference;
import app.util.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.NotificationTarget;
import com.radio.maghreb.R;
import com.un4seen.bass.BASS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import stw.bachataradio21.HomeActivityNew;

public class BassService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Handle of the current BASS stream, shared by every thread here; 0 means no stream or a
     * failed creation, and OpenURL is the only place that assigns it.
     */
    public static int chan;
    /**
     * Static, so it outlives the service instance; onDestroy and case 26 reset it. The focus
     * handler and the case 29 toggle read it to decide between pausing and resuming.
     */
    public static boolean isMusicPlaying = false;
    /**
     * Extension for the recording file; the buffering timer switches it to ".aac" for AAC
     * channels, and it stays that way until onDestroy or case 26 resets it.
     */
    public static String fileformat = ".mp3";
    /**
     * Non-null only while an .m3u8 source is open; while set, close, pause and resume commands go
     * to it instead of BASS.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Guards both the increment of req and the compare-and-publish of chan in OpenURL.
     */
    Object lock = new Object();
    private File file;
    private FileChannel fileChannel;
    /**
     * Reused for many replies, so extras from earlier messages stay attached unless the same key
     * is overwritten; onStartCommand swaps in a fresh one.
     */
    private Intent intentForActivity = new Intent("senddata");
    /**
     * Set by download() or command 22 and read by StatusProc on the BASS download thread for each
     * chunk.
     */
    private boolean isRec;
    private String fileToPlay = "";
    /**
     * Picks the timer branch: URL streams wait for buffering and tags, local files start at once.
     */
    private boolean isFileFromUrl = true;
    private RequestDataBroadCast requestBroadCast;
    private PendingIntent pendIntent;
    private MyPreference myPreference;
    private final IBinder mBinder = new BassServiceBinder();
    RemoteViews remoteViews;
    /**
     * Request counter; each OpenURL takes the next value, and StatusProc compares its user object
     * against it to ignore data from streams that are no longer current.
     */
    int req;
    /**
     * Created with the service, so both handlers run their posts on the main thread even when
     * OpenURL posts from its worker thread.
     */
    Handler handler = new Handler();
    Handler handler_duration = new Handler();
    private AudioManager mAudioManager;
    Notification foregroundNote;
    NotificationTarget notificationTarget;
    NotificationManager notificationmanager;
    NotificationCompat.Builder builder;

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Negative focus values are losses, including transient loss and "may duck", so every one
        // of them pauses the whole BASS output. A gain resumes only if playback was on, so a user
        // pause survives a phone call. The MediaPlayer is not touched here.
        if (focusChange <= 0) {
            BASS.BASS_Pause();
        } else if (isMusicPlaying) {
            BASS.BASS_Start();
        }
    }

    /**
     * Hands out BassServiceBinder, so bound clients call this instance's public methods directly.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.error("Service Created.....");
        //Aquiring audio focus from the user.
        if (BASS.BASS_Init(-1, 44100, 0) == true) {
            mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            myPreference = MyPreference.getInstance(getApplicationContext());
            requestBroadCast = new RequestDataBroadCast();
            // One receiver is registered for four actions, which are the ones the notification
            // buttons send; a single unregisterReceiver in onDestroy removes all four.
            registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data"));
            registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data1"));
            registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data_N"));
            registerReceiver(requestBroadCast, new IntentFilter("send_to_service_data_P"));

            // The sleep timer arrives over the local bus; the receiver answers it with stopSelf.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(requestBroadCast, new IntentFilter("sleeper_time_broadcast"));

            //addon to support m3u
            Log.e("Main", "Logger Value  l;;l;l;  " + BASS.BASS_PluginLoad("libbass_aac.so", 0));
            // Playlist URLs are followed in BASS_StreamCreateURL, and with no pre-buffering stream
            // creation returns early, which is why the timer polls the buffer level itself.
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1);
            BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0);

            timer = new Runnable() {
                public void run() {

                    if (isFileFromUrl) {
                        Log.e("Calling", " Runnable:---");

                        // Integer percentage of the download buffer filled: 48000 of 64000 bytes
                        // gives 75, still waiting; 49000 gives 76 (76.56 truncated) and playback
                        // starts.
                        long progress = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_BUFFER) * 100 / BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END); // percentage of buffer filled
                        long lenbytes = BASS.BASS_ChannelGetLength(chan, BASS.BASS_POS_BYTE);
                        int len = (int) BASS.BASS_ChannelBytes2Seconds(chan, lenbytes); // playback duration

                        Log.d("position--", "" + BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_CURRENT));

                        BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
                        BASS.BASS_ChannelGetInfo(chan, info);
                        // An AAC channel makes later recording chunks go to temp_radio.aac instead
                        // of temp_radio.mp3.
                        if (info.ctype == BASS.BASS_CTYPE_STREAM_AAC) {
                            fileformat = ".aac";
                        } else {
                            Logger.error("  Type" + info.ctype);
                        }

                        // Starts once the buffer is more than 75% full, or once the download
                        // connection has ended, when no more data will arrive.
                        if (progress > 75 || BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_CONNECTED) == 0) {
                            // over 75% full (or end of download)
                            // get the stream meta data
                            String[] icy = (String[]) BASS.BASS_ChannelGetTags(chan, BASS.BASS_TAG_ICY);
                            // Falls back to plain HTTP headers when the server sent no ICY
                            // headers.
                            if (icy == null)
                                icy = (String[]) BASS.BASS_ChannelGetTags(chan, BASS.BASS_TAG_HTTP);

                            if (icy != null) {
                                for (String s : icy) {
                                    // Case-insensitive prefix test; "icy-name:Radio X" sends
                                    // "Radio X" with code 4, the same code the buffering progress
                                    // uses.
                                    if (s.regionMatches(true, 0, "icy-name:", 0, 9)) {
                                        intentForActivity.putExtra("serviceMessage", 4);
                                        intentForActivity.putExtra("message", s.substring(9));
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
                                    } else if (s.regionMatches(true, 0, "icy-url:", 0, 8)) {
                                    }
                                }
                            }
                            // set the sync for stream titles
                            DoMeta();
                            // Syncs are installed only after buffering, just before playback, so
                            // each later tag change calls DoMeta on BASS's thread and the end of
                            // the stream calls EndSync.
                            BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_META, 0, MetaSync, 0); // Shoutcast
                            BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_OGG_CHANGE, 0, MetaSync, 0); // Icecast/OGG tags
                            // set sync for end of stream
                            BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, EndSync, 0);

                            // play it!
                            BASS.BASS_ChannelPlay(chan, false);

                        } else {
                            // While buffering, the activity gets a code 4 progress text such as
                            // "Chargement... 40%", and the check repeats every 50 ms until the
                            // start condition holds.
                            intentForActivity.putExtra("serviceMessage", 4);
                            intentForActivity.putExtra("message", String.format("Chargement... %d%%", progress));
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);

                            handler.postDelayed(this, 50);
                        }

                    } else {
                        // Local files need no buffering or tags, so only the end sync is set
                        // before play.
                        BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, EndSync, 0);

                        // play it!
                        BASS.BASS_ChannelPlay(chan, false);

                    }
                }
            };

            timer_duration = new Runnable() {
                public void run() {
                    // An intent of its own: the shared one is refilled by the stream's threads
                    // before a sent one is delivered.
                    Intent intentForActivity = new Intent("senddata");
                    // Once chan is 0 the tick does not repost itself, so reporting stops without
                    // an explicit cancel.
                    if (chan != 0) {
                        intentForActivity.putExtra("serviceMessage", 15);
                        // Both values are whole seconds sent as strings.
                        intentForActivity.putExtra("message", "" + getCurrentPosition());
                        intentForActivity.putExtra("message_total", "" + getTotalTime());
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
                        handler_duration.postDelayed(this, 1000);
                    }
                }
            };

        }
    }

    @Override
    public void onDestroy() {
        Logger.error("Service Destory.....");
        // Statics survive the service instance, so playback state and the recording extension are
        // reset before the next start.
        isMusicPlaying = false;
        fileformat = ".mp3";
        // Code 16 tells listeners the service is going away; BASS_Free then releases all streams
        // and the output device.
        intentForActivity.putExtra("serviceMessage", 16);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
        BASS.BASS_Free();
        if (null != notificationmanager) {
            notificationmanager.cancel(1);
        }
        stopForeground(true);

        // unregisterReceiver throws if the receiver was never registered, as happens when
        // BASS_Init failed in onCreate; the catch lets teardown continue.
        try {
            unregisterReceiver(requestBroadCast);
        } catch (Exception e) {
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(requestBroadCast);
        // Removes any pending position tick so it cannot run after BASS has been freed.
        if (handler_duration != null) {
            handler_duration.removeCallbacks(timer_duration);
        }
        super.onDestroy();
    }

    /**
     * Reads the current stream's title, publishes it in Constant.ALBUM and Constant.ARTIST for the
     * notification and broadcasts it with code 3. Shoutcast metadata is tried first, then
     * Icecast/OGG comments.
     */
    void DoMeta() {
        // An intent of its own: DoMeta also runs on the stream's thread, and the shared one may
        // still wait for delivery.
        Intent intentForActivity = new Intent("senddata");
        String[] ogg = null;
        String meta = (String) BASS.BASS_ChannelGetTags(chan, BASS.BASS_TAG_META);
        if (meta != null) { // got Shoutcast metadata
            int ti = meta.indexOf("StreamTitle='");
            if (ti >= 0) {
                // The title is the text between "StreamTitle='" (13 characters) and the next
                // apostrophe: in "StreamTitle='A - B';" that is indices 13 to 18, giving "A - B".
                // ARTIST "NA" marks that no separate artist exists.
                String title = meta.substring(ti + 13, meta.indexOf("\'", ti + 13));
                intentForActivity.putExtra("serviceMessage", 3);
                intentForActivity.putExtra("message", title);
                Constant.ARTIST = "NA";
                Constant.ALBUM = title;
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
            }
        } else {
            // OGG tags arrive as "key=value" strings; keys are matched case-insensitively, and a
            // later duplicate key replaces an earlier one.
            ogg = (String[]) BASS.BASS_ChannelGetTags(chan, BASS.BASS_TAG_OGG);
            if (ogg != null) { // got Icecast/OGG tags
                String artist = null, title = null;
                for (String s : ogg) {
                    if (s.regionMatches(true, 0, "artist=", 0, 7))
                        artist = s.substring(7);
                    else if (s.regionMatches(true, 0, "title=", 0, 6))
                        title = s.substring(6);
                }
                // Without a title nothing is sent and the previous Constant values stay.
                if (title == null) return;
                if (artist != null) {
                    intentForActivity.putExtra("serviceMessage", 3);
                    // Sent as "title - artist", the same order updateNotification shows.
                    intentForActivity.putExtra("message", title + " - " + artist);
                    Constant.ALBUM = title;
                    Constant.ARTIST = artist;
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
                } else {
                    intentForActivity.putExtra("serviceMessage", 3);
                    intentForActivity.putExtra("message", title);
                    Constant.ALBUM = title;
                    Constant.ARTIST = "NA";
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
                }

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the shared intent, dropping extras left over from earlier
        // replies.
        intentForActivity = new Intent("senddata");
        // Not restarted by the system after being killed; playback resumes only when a client
        // starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Frees the current stream, then opens the new source on a worker thread, so this returns
     * before the stream exists. BASS_Start resumes output that an earlier BASS_Pause stopped, and
     * the notification is rebuilt and the service made foreground right away.
     */
    public void playNextSong(String songNumber) {
        BASS.BASS_StreamFree(chan);
        new Thread(new OpenURL(songNumber)).start();
        BASS.BASS_Start();
        isMusicPlaying = true;
        CreateNotification();
    }

    public void Pause() {

    }

    public void download(boolean isRec) {
        this.isRec = isRec;
    }

    public int getChannel() {
        return chan;
    }

    public void setNotificationTitle(String title) {
        fileToPlay = title;
    }

    void setUpAsForeground(String text) {
    }

    /**
     * Runs off the main thread because opening a URL or preparing a MediaPlayer blocks. Several
     * may run at once; the request number decides which result is kept.
     */
    public class OpenURL implements Runnable {
        String url;

        public OpenURL(String url) {
            this.url = url;
        }

        public void run() {
            int r, c = 0;
            synchronized (lock) { // make sure only 1 thread at a time can do the following
                // Taken under the lock so two requests never get the same number.
                r = ++req; // increment the request counter for this request
            }
            BASS.BASS_StreamFree(BassService.chan);// close old stream
            if (mediaPlayer != null) { // and the old playlist's player
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Code 1 carries status text; code 2, sent below, signals failure.
            intentForActivity.putExtra("serviceMessage", 1);
            intentForActivity.putExtra("message", "Connecting...");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);

            if (url.startsWith("http:") || url.startsWith("https:")) {

                // HLS playlists go to MediaPlayer; c stays 0, and the request bookkeeping below is
                // skipped for them.
                if (url.endsWith(".m3u8")) {
                    isFileFromUrl = true;
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(url);
                        // prepare() blocks until ready, which this worker thread tolerates.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        intentForActivity.putExtra("serviceMessage", 2);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
                    }
                } else {
                    isFileFromUrl = true;
                    // Block mode keeps only a small window of data, status mode passes server
                    // headers to StatusProc with length 0, and autofree releases the stream when
                    // playback ends. r is passed as the user object so StatusProc can recognise
                    // stale downloads.
                    c = BASS.BASS_StreamCreateURL(url, 0, BASS.BASS_STREAM_BLOCK | BASS.BASS_STREAM_STATUS | BASS.BASS_STREAM_AUTOFREE, StatusProc, r);
                }

            } else {
                isFileFromUrl = false;
                // Anything not starting with http: or https: is treated as a local path and read
                // whole (offset 0, length 0).
                c = BASS.BASS_StreamCreateFile(url, 0, 0, 0);
            }
            if (!url.endsWith(".m3u8")) {


                synchronized (lock) { // make sure only 1 thread at a time can do the following
                    // If another request began meanwhile this handle is dropped: request A takes
                    // r=1, B takes r=2, and when A finishes req is 2, so A frees its stream and
                    // returns without touching chan.
                    if (r != req) { // there is a newer request, discard this stream
                        if (c != 0) BASS.BASS_StreamFree(c); // free the stream
                        return;
                    }
                    BassService.chan = c; // this is now the current stream
                }

                // A failed creation leaves chan at 0, so the activity gets code 2 and no timers
                // are posted.
                if (BassService.chan == 0) {
                    // stream creation failed
                    intentForActivity.putExtra("serviceMessage", 2);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);

                } else {

                    Log.e("OpenURL:>", "OpenURL:->Play Song");

                    // Starts the buffering poll after 50 ms and the first position tick after one
                    // second, both on the main thread.
                    handler.postDelayed(timer, 50);
                    handler_duration.postDelayed(timer_duration, 1000);
                }
            }
        }
    }

    class RunnableParam implements Runnable {
        Object param;

        RunnableParam(Object p) {
            param = p;
        }

        public void run() {

        }
    }

    /**
     * Called by BASS on its download thread. With BASS_STREAM_STATUS, a call with length 0 carries
     * header text rather than audio.
     */
    BASS.DOWNLOADPROC StatusProc = new BASS.DOWNLOADPROC() {
        // download & send the stream data to the recorder
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
            // Handles header text only for the current request; a decoding failure returns before
            // any recording step.
            if (null != buffer && length == 0 && ((Integer) user).intValue() == req) {
                try {

                    CharsetDecoder dec = Charset.forName("ISO-8859-1").newDecoder();
                    ByteBuffer bi = ByteBuffer.allocate(buffer.limit());
                    bi.put(buffer);
                    bi.position(0);
                    CharBuffer charBuf = dec.decode(bi);
                    String check = charBuf.toString();
                    String str[] = check.split("\0");
                } catch (Exception e) {
                    return;
                }

                long progress = BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_BUFFER) * 100 / BASS.BASS_StreamGetFilePosition(chan, BASS.BASS_FILEPOS_END); // percentage of buffer filled

                if (progress < 5) {
                }
            }
            // Audio chunks for the current request only. While recording, each chunk opens the
            // file in append mode, writes and closes, so the file grows across calls and survives
            // a crash between chunks.
            if (null != buffer && ((Integer) user).intValue() == req) { // streaming data sent, check if the request is still current
                if (isRec) // is recording active?
                {
                    // Creates the download folder if missing; when it already exists this does
                    // nothing.
                    new File(Constant.DOWNLOAD_PATH).mkdirs();
                    file = new File(Constant.DOWNLOAD_PATH + "/" + "temp_radio" + fileformat);
                    try {
                        fileChannel = new FileOutputStream(file, true).getChannel();
                        fileChannel.write(buffer);
                        fileChannel.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // When recording is off, any channel left from a write is closed; closing
                        // an already closed FileChannel has no effect.
                        if (fileChannel != null) fileChannel.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    };

    /**
     * Set on both Shoutcast metadata and OGG tag changes; each change triggers DoMeta on BASS's
     * thread.
     */
    BASS.SYNCPROC MetaSync = new BASS.SYNCPROC() {
        public void SYNCPROC(int handle, int c, int data, Object user) {
            DoMeta();
        }
    };

    /**
     * Fires when the stream ends, including a radio connection dropping, and reports it as code 1
     * status text.
     */
    BASS.SYNCPROC EndSync = new BASS.SYNCPROC() {
        public void SYNCPROC(int handle, int c, int data, Object user) {
            Logger.error("End Data");
            intentForActivity.putExtra("serviceMessage", 1);
            intentForActivity.putExtra("message", "Not Playing...");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
        }
    };

    /**
     * Assigned in onCreate only when BASS_Init succeeds.
     */
    Runnable timer, timer_duration;   // note that timer is of type Runnable


    /**
     * "pause" (exact case) and "play" (any case) swap the button icon and set isMusicPlaying; any
     * other value reloads the artwork, station name and track title. Each path re-posts
     * notification 1, the foreground id, with the mutated views.
     */
    void updateNotification(String type) {

        try {
            // If CreateNotification has not run yet, remoteViews and notificationmanager are null;
            // the resulting NullPointerException is caught and logged, so the call changes
            // nothing.
            if (type.equals("pause")) {
                remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_play_button);

                notificationmanager.notify(1, foregroundNote);
                isMusicPlaying = false;
            } else if (type.equalsIgnoreCase("play")) {


                remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);

                notificationmanager.notify(1, foregroundNote);
                isMusicPlaying = true;

            } else {
                // The NotificationTarget posts notification 1 again when the bitmap arrives, so
                // the art can appear after the text.
                Glide.with(getApplicationContext())
                        .load(Constant.IMAGE).asBitmap()
                        .placeholder(R.drawable.app_icon_grey)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(notificationTarget);


                String title = MyPreference.getInstance(getApplicationContext()).getLastAlbumURLTitle();

                remoteViews.setTextViewText(R.id.tv_station, title);
                // "NA" is the no-artist marker DoMeta sets; "Song" with artist "Band" shows "Song
                // - Band", otherwise just "Song".
                if (Constant.ARTIST.equalsIgnoreCase("NA")) {
                    remoteViews.setTextViewText(R.id.tv_title, Constant.ALBUM);
                } else {
                    remoteViews.setTextViewText(R.id.tv_title, Constant.ALBUM + " - " + Constant.ARTIST);
                }
                notificationmanager.notify(1, foregroundNote);

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the notification on every playNextSong. It starts with the station name, an empty
     * track title and the pause icon, since playback is starting.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void CreateNotification() {

        String title = MyPreference.getInstance(getApplicationContext()).getLastAlbumURLTitle();
        long when = System.currentTimeMillis();         // notification time
        Context context = getApplicationContext();      // application Context
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
        remoteViews.setTextViewText(R.id.tv_station, title);
        remoteViews.setTextViewText(R.id.tv_title, "");

        remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);


        builder = new NotificationCompat.Builder(this);
        foregroundNote = builder
                .setSmallIcon(R.drawable.app_icon)
                .setTicker(getResources().getString(R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(true)
                .setContent(remoteViews)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigPictureStyle())
                .build();


        Intent viewIntent = new Intent(context, HomeActivityNew.class);
        // Tapping the notification body opens the home activity.
        PendingIntent pi_content = PendingIntent.getActivity(context, 0, viewIntent, 0);


        foregroundNote.flags |= Notification.FLAG_AUTO_CANCEL;

        // Each button sends a broadcast back to this service's receiver: the play/pause button
        // sends 29, next 30, previous 31, and close uses the send_to_service_data1 action. All
        // share request code 1000, but their actions differ, so each gets its own PendingIntent.
        Intent intent = new Intent("send_to_service_data");
        intent.putExtra("activityMessage", 29);
        PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnPlayPause, pIntent);

        Intent intent_N = new Intent("send_to_service_data_N");
        intent_N.putExtra("activityMessage", 30);
        PendingIntent pIntent_N = PendingIntent.getBroadcast(getApplicationContext(), 1000, intent_N, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnNext, pIntent_N);

        Intent intent_P = new Intent("send_to_service_data_P");
        intent_P.putExtra("activityMessage", 31);
        PendingIntent pIntent_P = PendingIntent.getBroadcast(getApplicationContext(), 1000, intent_P, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnPrevious, pIntent_P);

        Intent intent_close = new Intent("send_to_service_data1");
        intent_close.putExtra("activityMessage", 1);
        PendingIntent pIntent_close = PendingIntent.getBroadcast(getApplicationContext(), 1000, intent_close, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnClose, pIntent_close);

        Intent i = new Intent(getApplicationContext(), HomeActivityNew.class);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 1000, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the station image also opens the home activity.
        remoteViews.setOnClickPendingIntent(R.id.iv_station, pi);

        Intent i_home = new Intent(getApplicationContext(), HomeActivityNew.class);
        i_home.putExtra("comefrom", "music_player");
        i_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pi_home = PendingIntent.getActivity(getApplicationContext(), 1000, i_home, PendingIntent.FLAG_UPDATE_CURRENT);


        // Expanded and collapsed states share one RemoteViews, so each later change shows in both.
        foregroundNote.bigContentView = remoteViews;

        foregroundNote.contentIntent = pi_content;

        notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Targets notification id 1, the same id as startForeground, so image updates replace the
        // foreground notification.
        notificationTarget = new NotificationTarget(context, remoteViews, R.id.iv_station, foregroundNote, 1);

        Log.d("image_url", Constant.IMAGE);
        // The marker value "yy" selects the bundled grey icon instead of loading Constant.IMAGE as
        // a URL; the cache is off in both cases.
        if (Constant.IMAGE.equalsIgnoreCase("yy")) {
            Glide.with(getApplicationContext())
                    .load(R.drawable.app_icon_grey).asBitmap()
                    .placeholder(R.drawable.app_icon_grey).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(notificationTarget);
        } else {
            Glide.with(getApplicationContext())
                    .load(Constant.IMAGE).asBitmap()
                    .placeholder(R.drawable.app_icon_grey).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(notificationTarget);
        }
        startForeground(1, foregroundNote);
    }


    /**
     * Handles both notification button broadcasts and client commands. The sleep timer action
     * stops the service, the close action stops the active player, and every other action is
     * dispatched on its "activityMessage" code, where 0 or an unknown code does nothing.
     */
    private class RequestDataBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equalsIgnoreCase("sleeper_time_broadcast")) {
                // Close: MediaPlayer sources are stopped; BASS streams are freed and the
                // foreground notification is removed.
                if (intent.getAction().equalsIgnoreCase("send_to_service_data1")) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    } else {
                        BASS.BASS_StreamFree(chan);
                        stopForeground(true);
                    }
                } else {
                    int broadcastMsg = intent.getIntExtra("activityMessage", 0);
                    Log.d("position", "" + broadcastMsg);
                    switch (broadcastMsg) {
                        case 20://Check & Load Album Image
                            updateNotification("albumart");
                            break;
                        case 21:

                            Logger.error("Play Song..." + myPreference.getLastAlbumURL());
                            fileToPlay = myPreference.getLastAlbumURLTitle() + " - playing";
                            // Replays the last saved station URL through the full OpenURL path.
                            playNextSong(myPreference.getLastAlbumURL());

                            break;
                        case 22://Start/stop recording
                            // Toggles recording; StatusProc picks up the change with the next
                            // downloaded chunk.
                            isRec = intent.getExtras().getBoolean("recStatus");

                            break;
                        case 23:
                            DoMeta();
                            break;
                        case 24:
                            // Pause and resume act on whichever backend is active, since
                            // mediaPlayer is non-null only for .m3u8 sources.
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                updateNotification("pause");
                                isMusicPlaying = false;
                            } else {
                                BASS.BASS_Pause();
                                updateNotification("pause");
                                isMusicPlaying = false;
                            }
                            break;

                        case 25:
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                                updateNotification("play");
                                isMusicPlaying = true;
                            } else {
                                BASS.BASS_Start();
                                updateNotification("play");
                                isMusicPlaying = true;
                            }
                            break;
                        case 26:
                            notificationmanager.cancel(1);
                            // Removes the notification and resets shared state without stopping
                            // the service.
                            isMusicPlaying = false;
                            fileformat = ".mp3";
                            break;
                        case 27:
                            // setEnabled is called on the button views by reflection; codes 27 and
                            // 28 set opposite states on the next and previous buttons.
                            remoteViews.setBoolean(R.id.btnNext, "setEnabled", false);
                            remoteViews.setBoolean(R.id.btnPrevious, "setEnabled", true);
                            notificationmanager.notify(1, foregroundNote);
                            break;
                        case 28:
                            remoteViews.setBoolean(R.id.btnNext, "setEnabled", true);
                            remoteViews.setBoolean(R.id.btnPrevious, "setEnabled", false);
                            notificationmanager.notify(1, foregroundNote);
                            break;

                        case 29:
                            // Notification toggle: updates the icon, tells the activity with code
                            // 12 and "pause" or "play", then pauses or resumes BASS output.
                            if (isMusicPlaying) {
                                remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_play_button);
                                notificationmanager.notify(1, foregroundNote);
                                isMusicPlaying = false;
                                intentForActivity.putExtra("serviceMessage", 12);
                                intentForActivity.putExtra("message", "pause");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
                                BASS.BASS_Pause();
                            } else {
                                remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);
                                notificationmanager.notify(1, foregroundNote);
                                isMusicPlaying = true;


                                intentForActivity.putExtra("serviceMessage", 12);
                                intentForActivity.putExtra("message", "play");
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
                                BASS.BASS_Start();
                            }
                            break;
                        case 30:
                            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);
                            notificationmanager.notify(1, foregroundNote);
                            isMusicPlaying = true;

                            // The activity learns of "next" through code 13 (14 for "prev" below);
                            // the output is resumed in case it was paused.
                            intentForActivity.putExtra("serviceMessage", 13);
                            intentForActivity.putExtra("message", "next");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
                            BASS.BASS_Start();
                            break;
                        case 31:
                            remoteViews.setImageViewResource(R.id.btnPlayPause, R.drawable.noti_pause_button);
                            notificationmanager.notify(1, foregroundNote);
                            isMusicPlaying = true;

                            intentForActivity.putExtra("serviceMessage", 14);
                            intentForActivity.putExtra("message", "prev");
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentForActivity);
                            BASS.BASS_Start();
                            break;
                        case 32:
                            int progress = intent.getExtras().getInt("progress");
                            Log.d("progress--", "" + progress);
                            // "progress" is a position in seconds.
                            seekTo(progress);
                            break;
                        default:
                            break;
                    }
                }

            } else {
                // the sleep timer ran out
                stopSelf();
            }
        }

    }

    public int getCurrentPosition() {

        // Byte position converted to seconds and truncated: on a 44.1 kHz 16-bit stereo channel,
        // 176400 bytes make one second, so 441000 bytes give 2.
        return (int) BASS.BASS_ChannelBytes2Seconds(chan, BASS.BASS_ChannelGetPosition(chan, BASS.BASS_POS_BYTE));
    }

    public int getTotalTime() {
        // Same conversion applied to the channel length, in whole seconds.
        return (int) BASS.BASS_ChannelBytes2Seconds(chan, BASS.BASS_ChannelGetLength(chan, BASS.BASS_POS_BYTE));
    }

    public void seekTo(int seconds) {
        // Seconds are converted to bytes for the channel's format; only local-file channels can
        // move, because URL streams use block mode, which BASS does not seek.
        BASS.BASS_ChannelSetPosition(chan, BASS.BASS_ChannelSeconds2Bytes(chan, seconds), BASS.BASS_POS_BYTE);
    }

    /**
     * Returned from onBind; getService gives bound clients this running instance.
     */
    public class BassServiceBinder extends Binder {
        public BassService getService() {
            return BassService.this;
        }
    }


}
