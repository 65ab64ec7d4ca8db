/*
 * Exercises the player through the main screen, its notification, phone-state broadcasts and the
 * sleep timer. It checks the static state of BassService together with the visible text. The
 * notification helpers read the notification posted under id 1 from the shadow NotificationManager
 * and inflate its big content view, so its buttons can be clicked and its text read like ordinary
 * views. A typical test starts a station, acts through a button, broadcast, dialog or timer, and
 * then reads the BASS channel state of BassService.chan. The recording test counts how often the
 * temporary file is open by scanning /proc/self/fd, which ties it to a Linux host.
 */
package app;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.radio.maghreb.R;
import com.un4seen.bass.BASS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import Preferences.AdPreference;
import app.constant.Constant;
import app.radioservice.BassService;
import host.Phone;
import stw.bachataradio21.TimerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {

    private Notification notification() {
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification posted under id 1 is read, so the helpers depend on the player
        // posting under that id.
        return shadowOf(manager).getNotification(1);
    }

    private String notificationText(int id) {
        // Each call inflates a fresh copy of the notification layout, so the text comes from the
        // notification most recently posted.
        return ((TextView) notificationView().findViewById(id)).getText().toString();
    }

    @Test
    public void tappedStationStreamsWithStatusAndNotification() {
        final List<String> statuses = new ArrayList<>();
        // Keeps the "message" text of each "senddata" broadcast whose serviceMessage is 1 or 4, in
        // arrival order. Other codes are ignored, and so is a broadcast with no serviceMessage
        // extra, which reads as 0.
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int message = intent.getIntExtra("serviceMessage", 0);
                if (message == 1 || message == 4) {
                    statuses.add(intent.getStringExtra("message"));
                }
            }
        }, new IntentFilter("senddata"));

        playPopular(0);
        // The status line showing the station name marks the end of loading. trim allows for
        // padding around the name.
        assertTrue(Phone.runUntil(() -> text(R.id.txtStreamStatus).trim().equals("Oran Raï FM")));
        assertEquals("Connecting...", statuses.get(0));
        // The second status must be a loading percentage such as "Chargement... 42%". The whole
        // list is the failure message, so the actual sequence is visible.
        assertTrue(statuses.toString(), statuses.get(1).matches("Chargement\\.\\.\\. \\d+%"));
        assertEquals("Oran Raï FM", text(R.id.tv_radiostationname));
        assertEquals("Oran Raï FM", notificationText(R.id.tv_station));

        // Play/pause toggles. The first click pauses the channel and selects the button, and the
        // second resumes the same channel.
        click(R.id.iv_playpause);
        assertEquals(PAUSED, BASS.BASS_ChannelIsActive(BassService.chan));
        assertTrue(view(R.id.iv_playpause).isSelected());
        click(R.id.iv_playpause);
        assertEquals(PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOfTheList() {
        // From entry 7 of the popular list, one step forward reaches the last entry. There the
        // forward buttons on the screen and in the notification are both disabled.
        playPopular(7);
        assertTrue(view(R.id.btnBackward).isEnabled());
        click(R.id.btnForward);
        assertEquals("Podcast Cuisine", text(R.id.tv_radiostationname));
        assertFalse(view(R.id.btnForward).isEnabled());
        assertFalse(notificationView().findViewById(R.id.btnNext).isEnabled());
        click(R.id.btnBackward);
        assertEquals("Podcast Sport", text(R.id.tv_radiostationname));
        assertTrue(view(R.id.btnForward).isEnabled());

        // a one-station list disables both; a later list sets both from its position
        ArrayList<app.bean.CurrentPlayListBean> one = new ArrayList<>();
        // With a single station at position 0 there is nowhere to go, so forward is disabled.
        one.add(new app.bean.CurrentPlayListBean(Constant.BASE_URL + "stream/3", "Tunis Infos", "tunis.png"));
        home.SetList(one, 0);
        assertFalse(view(R.id.btnForward).isEnabled());
        // Tapping row 0 of the popular list replaces the one-station list. Position 0 of a longer
        // list enables forward and disables backward.
        tap(rows(fragment(Fragments.Fragment_Popular.class)), 0);
        assertTrue(view(R.id.btnForward).isEnabled());
        assertFalse(view(R.id.btnBackward).isEnabled());
    }

    private View notificationView() {
        // bigContentView is a RemoteViews. apply inflates it into real views against the
        // application context with no parent.
        return notification().bigContentView.apply(home.getApplicationContext(), null);
    }

    @Test
    public void streamTitleIsShownAndSplitIntoArtistAndTrack() {
        playPopular(0);
        assertTrue(titleBecomes("Cheb Khaled - Aicha"));
        // The title is split at the dash into artist and album. The album keeps the space after
        // the dash, and the notification shows the album first, then the artist.
        assertTrue(Phone.runUntil(() -> Constant.ARTIST.equals("Cheb Khaled")));
        assertEquals(" Aicha", Constant.ALBUM);
        assertTrue(Phone.runUntil(() -> notificationText(R.id.tv_title).equals(" Aicha - Cheb Khaled")));

        // a title without a dash has no artist
        click(R.id.btnForward);
        // Three steps forward from entry 0 reach "Tunis Infos", whose title has no dash. The
        // artist then falls back to "NA" and the whole title becomes the album.
        click(R.id.btnForward);
        click(R.id.btnForward);
        assertEquals("Tunis Infos", text(R.id.tv_radiostationname));
        assertTrue(titleBecomes("Journal de midi"));
        assertTrue(Phone.runUntil(() -> "NA".equals(Constant.ARTIST)));
        assertEquals("Journal de midi", Constant.ALBUM);
    }

    @Test
    public void recordingWritesTheStreamAndIsRenamedOnStop() throws IOException {
        playPopular(0);
        click(R.id.iv_record);
        assertEquals(View.VISIBLE, view(R.id.chronometer).getVisibility());
        final File temp = new File(Constant.DOWNLOAD_PATH, "temp_radio.mp3");
        // More than 20000 bytes shows the stream is being written. openedTimes of at most 1 shows
        // the file is not held open more than once.
        assertTrue(Phone.runUntil(() -> temp.length() > 20000));
        assertTrue(openedTimes(temp) <= 1);

        // While recording, a change of station is refused with a toast and the current station
        // stays.
        click(R.id.btnForward);
        assertEquals("Veuillez arrêter l'enregistrement avant!", ShadowToast.getTextOfLatestToast());
        assertEquals("Oran Raï FM", text(R.id.tv_radiostationname));

        click(R.id.iv_record);
        // Stopping asks for a name. The positive button turns temp_radio.mp3 into
        // "ma_session.mp3", so the temporary file is gone and the named file holds the data.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("ma_session");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.run(100);
        assertFalse(temp.exists());
        assertTrue(new File(Constant.DOWNLOAD_PATH, "ma_session.mp3").length() > 20000);
        assertEquals(View.GONE, view(R.id.chronometer).getVisibility());

        // "Annuler" deletes the recording
        click(R.id.iv_record);
        assertTrue(Phone.runUntil(() -> temp.length() > 0));
        click(R.id.iv_record);
        // The negative button discards the recording: the temporary file is deleted and no named
        // copy is kept.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.run(100);
        assertFalse(temp.exists());
    }

    /** How many of this process's open files are the given one. */
    private static long openedTimes(File file) throws IOException {
        // toRealPath resolves links so the path compares equal to the targets read from
        // /proc/self/fd. It throws if the file does not exist.
        Path path = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException e) {
                    return false;
                }
            }).count();
        }
    }

    private TimerActivity timer() {
        click(R.id.iv_sleep);
        // The sleep button starts TimerActivity by intent. That intent is used to build the
        // activity and take it through setup so its views exist.
        return Robolectric.buildActivity(TimerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private void passes(Duration time) {
        // Moves the main looper's clock ahead by the given time, which runs whatever was scheduled
        // within it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(time);
        Phone.run(100);
    }

    @Test
    public void sleepTimerStopsPlaybackUnlessCancelled() {
        playPopular(0);
        TimerActivity timer = timer();
        ((EditText) timer.findViewById(R.id.et_minutes)).setText("1");
        timer.findViewById(R.id.tv_start).performClick();
        // Starting the timer closes the timer screen. Reopening it shows the running state, and
        // after a cancel, two minutes pass with playback still running.
        assertTrue(timer.isFinishing());
        timer = timer();
        assertEquals("Minuterie en cours", ((TextView) timer.findViewById(R.id.tv_status)).getText().toString());
        timer.findViewById(R.id.tv_cancel).performClick();
        passes(Duration.ofMinutes(2));
        assertEquals(PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));

        timer = timer();
        // The screen restores the last minutes entered. Starting with 2 saves 2 in AdPreference.
        assertEquals("1", ((EditText) timer.findViewById(R.id.et_minutes)).getText().toString());
        ((EditText) timer.findViewById(R.id.et_minutes)).setText("2");
        timer.findViewById(R.id.tv_start).performClick();
        assertEquals(2, AdPreference.getInstance(home).get_saved_time());
        // Playback still runs after 119 s, and one more second stops the channel, clears
        // isMusicPlaying and finishes the main activity. So 2 minutes means exactly 120 s.
        passes(Duration.ofSeconds(119));
        assertEquals(PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));
        passes(Duration.ofSeconds(1));
        assertEquals(STOPPED, BASS.BASS_ChannelIsActive(BassService.chan));
        assertFalse(BassService.isMusicPlaying);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPlaylistStationsPlayerGoesWhenAnotherStationPlays() {
        ArrayList<app.bean.CurrentPlayListBean> list = new ArrayList<>();
        for (String name : new String[]{"matin", "soir"}) {
            String link = Constant.BASE_URL + "live/" + name + ".m3u8";
            // Each ".m3u8" link gets media info on ShadowMediaPlayer (60000 ms long, no
            // preparation delay) so the shadow player can prepare that source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new MediaInfo(60000, 0));
            list.add(new app.bean.CurrentPlayListBean(link, "Direct " + name, ""));
        }
        list.add(new app.bean.CurrentPlayListBean(Constant.BASE_URL + "stream/3", "Tunis Infos", "tunis.png"));
        home.SetList(list, 0);
        // The ".m3u8" entries play through a MediaPlayer rather than BASS, and the test waits
        // until the first one is playing.
        assertTrue(Phone.runUntil(() -> BassService.mediaPlayer != null && BassService.mediaPlayer.isPlaying()));
        final MediaPlayer matin = BassService.mediaPlayer;
        click(R.id.btnForward);
        assertTrue(Phone.runUntil(() -> BassService.mediaPlayer != matin && BassService.mediaPlayer != null));
        // Moving on leaves the previous MediaPlayer in state END. The third entry is a plain
        // stream that plays on a BASS channel, and it ends the second player as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(matin).getState());
        MediaPlayer soir = BassService.mediaPlayer;

        click(R.id.btnForward);
        assertTrue(Phone.runUntil(() -> BASS.BASS_ChannelIsActive(BassService.chan) == PLAYING));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(soir).getState());
        click(R.id.iv_playpause);
        assertEquals(PAUSED, BASS.BASS_ChannelIsActive(BassService.chan));
    }

    @Test
    public void notificationButtonsDriveThePlayer() throws Exception {
        // Tapping row 0 first makes the popular list the play list. Next and previous from entry 1
        // then reach its neighbours.
        tap(rows(fragment(Fragments.Fragment_Popular.class)), 0);
        playPopular(1);
        // The later lookups inflate the notification again, so they see it as updated after each
        // action.
        View controls = notificationView();
        controls.findViewById(R.id.btnPlayPause).performClick();
        Phone.run(100);
        assertEquals(PAUSED, BASS.BASS_ChannelIsActive(BassService.chan));
        assertTrue(view(R.id.iv_playpause).isSelected());

        notificationView().findViewById(R.id.btnNext).performClick();
        Phone.run(100);
        assertEquals("Casa Chaâbi", text(R.id.tv_radiostationname));
        notificationView().findViewById(R.id.btnPrevious).performClick();
        Phone.run(100);
        assertEquals("Rabat Raï", text(R.id.tv_radiostationname));

        // The handle is kept so the close check looks at the channel that was playing, whatever
        // BassService.chan holds afterwards.
        final int chan = BassService.chan;
        assertTrue(Phone.runUntil(() -> BASS.BASS_ChannelIsActive(chan) == PLAYING));
        notificationView().findViewById(R.id.btnClose).performClick();
        Phone.run(100);
        assertEquals(STOPPED, BASS.BASS_ChannelIsActive(chan));
    }

    @Test
    public void callPausesOnlyWhatPlaysAndResumesOnlyWhatItPaused() {
        playPopular(0);
        // A ringing call pauses a playing channel, and idle resumes it.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(PAUSED, BASS.BASS_ChannelIsActive(BassService.chan));
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(PLAYING, BASS.BASS_ChannelIsActive(BassService.chan));

        // paused by the user: a call neither pauses nor resumes it
        click(R.id.iv_playpause);
        // After a pause by the user, off-hook then idle leaves the channel paused, so only a pause
        // made by a call is undone.
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(PAUSED, BASS.BASS_ChannelIsActive(BassService.chan));
    }

    @Test
    public void everyOfflineStationIsReported() {
        ArrayList<app.bean.CurrentPlayListBean> offline = new ArrayList<>();
        // Neither local address can be played. Each station in turn must raise the offline alert,
        // and the alert must close before the next one is tried.
        offline.add(new app.bean.CurrentPlayListBean("http://127.0.0.1:1/a", "Muette", "muette.png"));
        offline.add(new app.bean.CurrentPlayListBean("http://127.0.0.1:1/b", "Éteinte", "eteinte.png"));
        for (int i = 0; i < 2; i++) {
            home.SetList(offline, i);
            assertTrue(Phone.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
            AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Cette Radio est hors ligne", shadowOf(error).getMessage().toString());
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Phone.run(100);
            assertFalse(error.isShowing());
        }
    }

    private void phone(String state) {
        // Sends the change as an ordinary broadcast carrying the given TelephonyManager state
        // extra.
        home.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        Phone.run(100);
    }
}
