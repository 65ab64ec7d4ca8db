package app;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.radio.maghreb.R;
import com.un4seen.bass.BASS;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.constant.Constant;
import app.radioservice.BassService;
import host.Phone;
import stw.bachataradio21.HomeActivityNew;

import static org.junit.Assert.assertTrue;

/**
 * Each test starts the app afresh: the singletons and static state that a real process would not
 * carry over are cleared, and HomeActivityNew is launched against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** What BASS_ChannelIsActive answers. */
    protected static final int STOPPED = 0, PLAYING = 1, PAUSED = 3;

    protected ActivityController<HomeActivityNew> controller;
    protected HomeActivityNew home;

    @Before
    public void launch() throws Exception {
        // The server must run before launch because the main screen fetches its lists while
        // opening.
        host.RadioServer.start();
        // Robolectric runs every test in one JVM, so these statics would otherwise keep the
        // contexts and data of an earlier test's application. Clearing the LocalBroadcastManager
        // drops receivers left by earlier activities.
        for (String name : new String[]{"Preferences.AdPreference.instance", "Preferences.FavouritePreference.instance",
                "Preferences.HistoryPref.instance", "app.preference.MyPreference.instance",
                "app.util.MyStations_Preference.instance", "app.imageloader.ImageLoader.instance",
                "android.support.v4.content.LocalBroadcastManager.mInstance"}) {
            int dot = name.lastIndexOf('.');
            Field instance = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            instance.setAccessible(true);
            instance.set(null, null);
        }
        BassService.isMusicPlaying = false;
        BassService.mediaPlayer = null;
        BassService.chan = 0;
        BassService.fileformat = ".mp3";
        // Recordings go under this test application's own files directory.
        Constant.DOWNLOAD_PATH = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "rec").getPath();
        // This hook comes after the reset and before launch, so subclasses can seed state the
        // screen reads at start.
        beforeLaunch();
        controller = Phone.launch();
        home = controller.get();
    }

    /** Runs before the main screen opens. */
    protected void beforeLaunch() throws Exception {
    }

    @After
    public void freeStreams() {
        // Releases the BASS device and its streams, so the next test can start it again.
        BASS.BASS_Free();
    }

    protected <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getClass() == type) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of a fragment once its rows are laid out. */
    protected RecyclerView rows(Fragment f) {
        final RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recycler_pager);
        // Waiting until every item has a child view keeps findViewHolderForAdapterPosition from
        // returning null later. This assumes all rows fit on the screen.
        assertTrue(Phone.runUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount()));
        return list;
    }

    protected List<String> names(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            names.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return names;
    }

    protected void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the main looper for 100 ms so work posted by the click is done before asserting.
        Phone.run(100);
    }

    /** A view of the player panel, or else of the whole screen (the lists reuse some ids). */
    protected View view(int id) {
        // The panel is searched first because the lists reuse some of its ids.
        View view = home.findViewById(R.id.linear).findViewById(id);
        return view != null ? view : home.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        Phone.run(100);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Waits until the player's title reads the given text. */
    protected boolean titleBecomes(final String title) {
        return Phone.runUntil(() -> text(R.id.tv_title).equals(title));
    }

    /** Taps a station of the first tab and waits until its stream plays. */
    protected void playPopular(int position) {
        // Popular is the first tab.
        RecyclerView popular = rows(fragment(Fragments.Fragment_Popular.class));
        tap(popular, position);
        // PLAYING shows the stream really started, not just that the tap was handled.
        assertTrue(Phone.runUntil(() -> BASS.BASS_ChannelIsActive(BassService.chan) == PLAYING));
    }
}
