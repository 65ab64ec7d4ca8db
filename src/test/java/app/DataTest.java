/*
 * Checks the data layer without any screen: the feed parser reading a local RSS file, and the
 * database helper's favourites, play history and current playlist.
 */
package app;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bean.CurrentPlayListBean;
import app.bean.FavoriteStationBean;
import app.bean.StationHistoryBean;
import app.database.DatabaseHelper;
import app.parser.Parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void feedGivesItemsWithWholeLinksWithoutSemicolons() throws Exception {
        File feed = new File(context.getCacheDir(), "feed.xml");
        try (FileOutputStream out = new FileOutputStream(feed)) {
            // The first link holds an escaped ampersand and ends in a semicolon, so the asserts
            // show the entity decoded and the trailing semicolon dropped; the second item has no
            // location or genre.
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss><channel><title>Liste</title>"
                    + "<link>http://liste/</link>"
                    + "<item><title>Une</title><link>http://a/flux?x=1&amp;y=2;</link><img>une.png</img>"
                    + "<location>Rabat</location><genre>Chaâbi</genre></item>"
                    + "<item><title>Deux</title><link>http://b/flux;</link><img>deux.png</img></item>"
                    + "</channel></rss>").getBytes("UTF-8"));
        }
        // A file URI lets the parser read the feed without a server.
        ArrayList<CurrentPlayListBean> items = new Parse().getItem(feed.toURI().toString(), context);
        assertEquals(2, items.size());
        CurrentPlayListBean first = items.get(0);
        assertEquals(Arrays.asList("Une", "http://a/flux?x=1&y=2", "une.png", "Rabat", "Chaâbi"),
                Arrays.asList(first.getTitle(), first.getLink(), first.getImage(), first.getLocation(), first.getGenre()));
        assertEquals("http://b/flux", items.get(1).getLink());
    }

    private static StationHistoryBean played(String url, long time) {
        StationHistoryBean bean = new StationHistoryBean();
        bean.setStationURL(url);
        bean.setTimeWhenPlayed(time);
        return bean;
    }

    @Test
    public void databaseKeepsFavouritesHistoryAndPlaylist() {
        // A fresh helper on the Robolectric application's storage, closed at the end.
        DatabaseHelper db = new DatabaseHelper(context);
        FavoriteStationBean favourite = new FavoriteStationBean();
        favourite.setStationURL("http://a/");
        db.saveFavoriteStation(favourite);
        assertTrue(db.isFavoriteStation("http://a/"));
        db.deleteFavoriteStation("http://a/");
        assertFalse(db.isFavoriteStation("http://a/"));

        // Station a is saved twice, at 100 and then at 300, with b at 200 between them.
        db.saveStationHistory(played("http://a/", 100));
        db.saveStationHistory(played("http://b/", 200));
        db.saveStationHistory(played("http://a/", 300));
        List<StationHistoryBean> history = db.fetchStationHistory();
        // Three saves of two URLs leave two rows; a's row comes first and holds the later time,
        // 300.
        assertEquals(2, history.size());
        assertEquals("http://a/", history.get(0).getStationURL());
        assertEquals(300, history.get(0).getTimeWhenPlayed());

        db.deleteAndSaveCurrentPlayList(Arrays.asList(new CurrentPlayListBean("http://a/", "A", "a.png"),
                new CurrentPlayListBean("http://b/", "B", "b.png")));
        // The second call replaces the list rather than appending, so only C remains.
        db.deleteAndSaveCurrentPlayList(Arrays.asList(new CurrentPlayListBean("http://c/", "C", "c.png")));
        List<CurrentPlayListBean> playlist = db.fetchCurrentPlayList();
        assertEquals(1, playlist.size());
        assertEquals("C", playlist.get(0).getTitle());
        db.close();
    }
}
