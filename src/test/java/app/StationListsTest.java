/*
 * Checks the station lists against the server at Constant.BASE_URL: loading, refreshing, search
 * filtering, ordering, opening a country or genre into its stations, failures and the interstitial
 * count. pointListsAt rewrites the public static address fields of Constant by reflection and
 * returns their old values. Each test that redirects them restores them in a finally block so
 * later tests see the usual addresses. everyList sets Constant.GENRE_ID and builds a new instance
 * of each list fragment, and each instance is shown through home.CreateFragment before its views
 * are read.
 */
package app;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.radio.maghreb.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import Fragments.Fragment_Country_Stations;
import Fragments.Fragment_Popular;
import Fragments.Fragment_Recent;
import Fragments.Fragment_genre;
import Fragments.Fragment_genre_stations;
import Fragments.Fragment_podcast;
import Fragments.country_fragment;
import Preferences.AdPreference;
import app.constant.Constant;
import host.Phone;
import host.RadioServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StationListsTest extends AppTestBase {

    /**
     * The popular list's expected full contents in order, also expected again once a search is
     * cleared.
     */
    private static final String[] BY_PLAYS = {"Oran Raï FM", "Rabat Raï", "Casa Chaâbi", "Tunis Infos", "Alger Chaâbi",
            "Podcast Culture", "Podcast Histoire", "Podcast Sport", "Podcast Cuisine"};

    /** The addresses the lists load from. */
    private static final String[] LIST_ADDRESSES = {"POPULAR_STATIONS_URL", "Radio_GENRE_URL", "COUNTRY_API_URL",
            "Radio_COUNTRY_STATIONS_URL", "Radio_GENRE_STATIONS_URL"};

    /** Points every list address at a path of the server (null: back at its own), and returns the ones before. */
    private String[] pointListsAt(String path, String... before) throws Exception {
        // When path is null, each field gets before[i], so before must be an array an earlier call
        // returned, in LIST_ADDRESSES order.
        String[] was = new String[LIST_ADDRESSES.length];
        for (int i = 0; i < LIST_ADDRESSES.length; i++) {
            Field address = Constant.class.getField(LIST_ADDRESSES[i]);
            was[i] = (String) address.get(null);
            // For example, "api/get/missing/" sets each field to Constant.BASE_URL followed by
            // that path.
            address.set(null, path == null ? before[i] : Constant.BASE_URL + path);
        }
        return was;
    }

    private Fragment[] everyList() {
        // GENRE_ID is set before the fragments are built, so any of them that reads it finds "2".
        Constant.GENRE_ID = "2";
        return new Fragment[]{new Fragment_Popular(), new Fragment_genre(), new country_fragment(),
                new Fragment_Country_Stations(), new Fragment_genre_stations(), new Fragment_podcast()};
    }

    private SwipeRefreshLayout swipe(Fragment f) {
        return (SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_refresh_layout);
    }

    private boolean reloadShows(Fragment f) {
        final View reload = f.getView().findViewById(R.id.relative);
        // The panel only counts once it is visible and the swipe spinner has stopped, so a panel
        // shown while the request still runs does not pass.
        return Phone.runUntil(() -> reload.getVisibility() == View.VISIBLE && !swipe(f).isRefreshing());
    }

    @Test
    public void failedLoadsAndRefreshesOfferTheReloadPanel() throws Exception {
        // Every address now points at a path the server does not answer. The old values come back
        // in finally even when an assertion fails.
        String[] own = pointListsAt("api/get/missing/");
        try {
            for (Fragment f : everyList()) {
                home.CreateFragment(f);
                Phone.run(100);
                assertTrue(f.getClass().getSimpleName(), reloadShows(f));
                // The loading indicator must also be hidden. Calling onRefresh directly must bring
                // the panel back after a second failure.
                assertEquals(View.GONE, f.getView().findViewById(R.id.avi).getVisibility());
                ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
                assertTrue(reloadShows(f));
            }
        } finally {
            pointListsAt(null, own);
        }
    }

    @Test
    public void anEmptyRefreshEmptiesTheListItShows() throws Exception {
        // stations_url is a private field of Fragment_Recent, so it is made accessible for
        // setting.
        Field stationsUrl = Fragment_Recent.class.getDeclaredField("stations_url");
        stationsUrl.setAccessible(true);
        for (Fragment f : everyList()) {
            home.CreateFragment(f);
            Phone.run(100);
            RecyclerView list = rows(f);
            assertTrue(list.getAdapter().getItemCount() > 0);
            // The addresses are redirected only after the first load has filled the list, so the
            // empty answer reaches the refresh.
            String[] own = pointListsAt("api/get/radio/none");
            if (f instanceof Fragment_Recent) {
                // pointListsAt changes only Constant, so a Fragment_Recent's own address is
                // pointed at the redirected popular address by hand.
                stationsUrl.set(f, Constant.POPULAR_STATIONS_URL);
            }
            try {
                ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
                assertTrue(f.getClass().getSimpleName(), reloadShows(f));
                // rows(f) is read again because a refresh can install a new adapter, as the
                // popular test shows.
                assertEquals(0, rows(f).getAdapter().getItemCount());
            } finally {
                pointListsAt(null, own);
            }
        }
    }

    @Test
    public void anAnswerAfterTheScreenClosedIsDropped() {
        // A request is started, then the activity is torn down before the answer arrives. The test
        // passes if processing the answer afterwards throws nothing.
        fragment(Fragment_Recent.class).CallApi();
        controller.pause().stop().destroy();
        // the answer arrives with no activity to read from, and changes nothing
        Phone.run(1000);
    }

    private SearchView search() {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The search view is the action view of the toolbar's search item.
        return (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
    }

    @Test
    public void popularListsByPlaysFiltersAndRefreshes() {
        Fragment_Popular popular = fragment(Fragment_Popular.class);
        RecyclerView list = rows(popular);
        assertEquals(Arrays.asList(BY_PLAYS), names(list, R.id.tv_station_name));

        // "RAÏ" matches the "Raï" names regardless of case, leaving two. "jazz" matches none, and
        // an empty query restores the full list in its first order.
        search().setQuery("RAÏ", false);
        Phone.run(100);
        assertEquals(Arrays.asList("Oran Raï FM", "Rabat Raï"), names(list, R.id.tv_station_name));
        search().setQuery("jazz", false);
        Phone.run(100);
        assertEquals(0, list.getAdapter().getItemCount());
        search().setQuery("", false);
        Phone.run(100);
        assertEquals(Arrays.asList(BY_PLAYS), names(list, R.id.tv_station_name));

        // The old adapter is kept so the wait ends when the refresh installs a new one. The
        // spinner is on during the refresh and off after it.
        RecyclerView.Adapter before = list.getAdapter();
        popular.onRefresh();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) popular.getView().findViewById(R.id.swipe_refresh_layout);
        assertTrue(swipe.isRefreshing());
        assertTrue(Phone.runUntil(() -> list.getAdapter() != before));
        assertFalse(swipe.isRefreshing());
        assertEquals(Arrays.asList(BY_PLAYS), names(rows(popular), R.id.tv_station_name));
    }

    @Test
    public void recentListsByDateAddedAndRegistersForPushOnce() throws Exception {
        RecyclerView list = rows(fragment(Fragment_Recent.class));
        assertEquals(Arrays.asList("Alger Chaâbi", "Podcast Culture", "Tunis Infos", "Podcast Histoire", "Rabat Raï",
                "Podcast Sport", "Casa Chaâbi", "Podcast Cuisine", "Oran Raï FM"), names(list, R.id.tv_station_name));

        RadioServer server = RadioServer.start();
        String token = FirebaseInstanceId.getInstance().getToken();
        // The FirebaseInstanceId token must reach the server, and the "logincheck" preferences
        // must then hold "login" as "true".
        assertTrue(Phone.runUntil(() -> server.tokens.contains(token)));
        assertEquals("true", home.getSharedPreferences("logincheck", Context.MODE_PRIVATE).getString("login", null));

        // The count taken before the refresh shows that a refresh neither starts a service nor
        // sends the token again.
        int sent = Collections.frequency(server.tokens, token);
        fragment(Fragment_Recent.class).onRefresh();
        Phone.run(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(sent, Collections.frequency(server.tokens, token));
    }

    @Test
    public void countryOpensItsStationsWhichPlay() {
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(2);
        // Pager page 2 holds the country list, read through Fragment_genre.
        Phone.run(100);
        RecyclerView countries = rows(fragment(Fragment_genre.class));
        assertEquals(Arrays.asList("Maroc", "Algérie", "Tunisie", "Podcasts"), names(countries, R.id.tv_station_name));

        // Tapping the second country opens its stations in fragment_container with the country as
        // title. The back icon hides the container again.
        tap(countries, 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_container).getVisibility());
        Fragment_genre_stations stations = fragment(Fragment_genre_stations.class);
        assertEquals("Algérie", ((android.widget.TextView) stations.getView().findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = rows(stations);
        assertEquals(Arrays.asList("Oran Raï FM", "Alger Chaâbi"), names(list, R.id.tv_station_name));
        tap(list, 1);
        assertEquals("Alger Chaâbi", text(R.id.tv_radiostationname));

        stations.getView().findViewById(R.id.iv_back).performClick();
        Phone.run(100);
        assertEquals(View.GONE, home.findViewById(R.id.fragment_container).getVisibility());
    }

    @Test
    public void unknownCountryShowsNoData() {
        // With id "404" the stations screen must show its empty panel reading "No Data Found".
        Constant.GENRE_ID = "404";
        Constant.STATION_LIST_TITLE = "Ailleurs";
        home.CreateFragment(new Fragment_genre_stations());
        Phone.run(100);
        final View stations = fragment(Fragment_genre_stations.class).getView();
        assertTrue(Phone.runUntil(() -> stations.findViewById(R.id.relative).getVisibility() == View.VISIBLE));
        assertEquals("No Data Found", ((android.widget.TextView) stations.findViewById(R.id.tv_no_connection)).getText().toString());
    }

    @Test
    public void genreListsItsStationsWhichPlay() {
        home.CreateFragment(new country_fragment());
        Phone.run(100);
        // The genre names come from country_fragment, and tapping one opens
        // Fragment_Country_Stations.
        RecyclerView genres = rows(fragment(country_fragment.class));
        assertEquals(Arrays.asList("Chaâbi", "Raï", "Infos"), names(genres, R.id.tv_country_name));

        tap(genres, 1);
        RecyclerView stations = rows(fragment(Fragment_Country_Stations.class));
        assertEquals(Arrays.asList("Oran Raï FM", "Rabat Raï"), names(stations, R.id.tv_station_name));
        tap(stations, 1);
        assertEquals("Rabat Raï", text(R.id.tv_radiostationname));
    }

    @Test
    public void podcastTapPlaysTheTappedPodcast() {
        home.CreateFragment(new Fragment_podcast());
        Phone.run(100);
        RecyclerView podcasts = rows(fragment(Fragment_podcast.class));
        assertEquals(Arrays.asList("Podcast Culture", "Podcast Histoire", "Podcast Sport", "Podcast Cuisine"),
                names(podcasts, R.id.tv_station_name));
        // Index 3 is the fourth podcast, "Podcast Cuisine".
        tap(podcasts, 3);
        assertEquals("Podcast Cuisine", text(R.id.tv_radiostationname));
    }

    @Test
    public void interstitialShowsOnEvenTapsOnly() {
        RecyclerView popular = rows(fragment(Fragment_Popular.class));
        // The first tap leaves the saved previous time at 0. The second sets it and the ad view
        // reads "Publicité", so the interstitial shows on every second tap.
        tap(popular, 1);
        assertEquals(0, AdPreference.getInstance(home).get_prev_time());
        tap(popular, 2);
        assertTrue(AdPreference.getInstance(home).get_prev_time() > 0);
        assertEquals("Publicité", text(R.id.adView));
    }
}
