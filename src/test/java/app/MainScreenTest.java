/*
 * Checks the main screen as a user meets it: toolbar, tab titles, drawer, hidden player panel and
 * ad placeholder. It then checks what the drawer items start, the share text, the volume broadcast
 * relay and the exit dialog. Activities are not really started; Robolectric records each intent,
 * which getNextStartedActivity reads back.
 */
package app;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.radio.maghreb.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Preferences.FavouritePreference;
import app.bean.CurrentPlayListBean;
import host.Phone;
import stw.bachataradio21.SettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    @Test
    public void mainScreenShowsToolbarTabsDrawerAndHiddenPlayer() {
        assertEquals("Ma Radio", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Populaires", "Nouvelles", "Pays", "Favorites", "Enregistrement"), titles);
        // Four drawer entries; items 1 to 3 are tapped in the tests below.
        assertEquals(4, ((ListView) home.findViewById(R.id.lv_drawer)).getAdapter().getCount());
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN,
                ((SlidingUpPanelLayout) home.findViewById(R.id.sliding_layout)).getPanelState());
        assertEquals("Publicité", text(R.id.adView));
    }

    private Intent drawerItem(int position) {
        ListView drawer = (ListView) home.findViewById(R.id.lv_drawer);
        // A row view is built from the adapter so the click reaches the drawer's item listener as
        // a real tap would.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        Phone.run(100);
        // The intent the tap tried to start, or null if it started none.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerOpensStorePages() {
        assertEquals("https://play.google.com/store/apps/details?id=com.radio.maghreb", drawerItem(1).getDataString());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", drawerItem(2).getDataString());
    }

    @Test
    public void settingsEmptiesTheFavourites() {
        // One favourite is added first, so the clearing below has something to remove.
        FavouritePreference.getInstance(home).addToFavourite(home, new CurrentPlayListBean("http://a/1", "Une", "une.png"));
        Intent started = drawerItem(3);
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent builds the settings screen by hand, since Robolectric started
        // nothing.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        settings.findViewById(R.id.tv_clear_favourites).performClick();
        // Null, not an empty list, once the favourites are cleared.
        assertNull(FavouritePreference.getInstance(home).getFavourites(home));
        settings.findViewById(R.id.iv_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void shareNamesTheTitleAndTheStation() {
        playPopular(0);
        // The share text uses the current title, so the test waits until the player shows it.
        assertTrue(titleBecomes("Cheb Khaled - Aicha"));
        click(R.id.iv_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text begins with a space and goes on after the station name, hence startsWith.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(" Entrain d'écouter Cheb Khaled - Aicha sur Oran Raï FM"));
    }

    @Test
    public void volumeKeysAreSentOnLocally() {
        final int[] received = {0};
        LocalBroadcastManager.getInstance(home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("vol_changed"));
        // A system volume change must come out exactly once as the local "vol_changed" broadcast.
        home.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        Phone.run(100);
        assertEquals(1, received[0]);
    }

    @Test
    public void exitDialogNoClosesYesEndsTheProcess() {
        playPopular(0);
        // Each call opens a new exit dialog, so the second one is fetched again below.
        home.Showdialoge();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_no).performClick();
        assertFalse(dialog.isShowing());

        home.Showdialoge();
        SecurityManager before = System.getSecurityManager();
        // This manager allows everything but exit, turning System.exit into an exception that
        // carries the status, so the test keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
            // Reached only if the yes button did not call System.exit.
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so that later tests can exit normally even if this one fails.
            System.setSecurityManager(before);
        }
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification with id 1 is left after exiting.
        assertNull(shadowOf(manager).getNotification(1));
        // Besides asking to exit, the yes button also kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
