package app;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.radio.maghreb.R;

import org.junit.Test;

import java.util.Arrays;

import Fragments.Fragment_Favourite;
import Fragments.Fragment_Recent;
import Preferences.FavouritePreference;
import app.bean.CurrentPlayListBean;
import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FavouritesTest extends AppTestBase {

    private View favouritesTab() {
        ((ViewPager) home.findViewById(R.id.container)).setCurrentItem(3);
        Phone.run(100);
        return fragment(Fragment_Favourite.class).getView();
    }

    @Test
    public void heartAddsAndRemovesThePlayingStation() {
        playPopular(0);
        click(R.id.iv_fav);
        // The heart's selected state shows whether the playing station is a favourite.
        assertTrue(view(R.id.iv_fav).isSelected());
        View tab = favouritesTab();
        assertEquals(Arrays.asList("Oran Raï FM"), names(rows(fragment(Fragment_Favourite.class)), R.id.tv_station_name));

        click(R.id.iv_fav);
        assertFalse(view(R.id.iv_fav).isSelected());
        // The list is reloaded by hand; with no favourite left, the message panel is shown instead
        // of rows.
        fragment(Fragment_Favourite.class).onRefresh();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relative).getVisibility());
        assertEquals("Vous n'avez pas encore de favoris", ((TextView) tab.findViewById(R.id.tv_no_connection)).getText().toString());
    }

    @Test
    public void tapInTheFavouritesTabPlaysTheTappedStation() {
        playPopular(0);
        // Each round likes the playing station and then skips forward, so four popular stations
        // are saved in play order.
        for (int i = 0; i < 4; i++) {
            click(R.id.iv_fav);
            click(R.id.btnForward);
        }
        favouritesTab();
        RecyclerView favourites = rows(fragment(Fragment_Favourite.class));
        assertEquals(Arrays.asList("Oran Raï FM", "Rabat Raï", "Casa Chaâbi", "Tunis Infos"),
                names(favourites, R.id.tv_station_name));
        tap(favourites, 3);
        assertEquals("Tunis Infos", text(R.id.tv_radiostationname));
        assertTrue(view(R.id.iv_fav).isSelected());
    }

    @Test
    public void sameStationFromAnotherListIsAFavouriteButNotWithAnotherImage() {
        playPopular(0);
        click(R.id.iv_fav);
        // Row 8 of the recent tab plays Oran Raï FM again from another list, and the heart still
        // shows it as a favourite.
        tap(rows(fragment(Fragment_Recent.class)), 8);
        assertEquals("Oran Raï FM", text(R.id.tv_radiostationname));
        assertTrue(view(R.id.iv_fav).isSelected());

        FavouritePreference favourites = FavouritePreference.getInstance(home);
        CurrentPlayListBean saved = favourites.getFavourites(home).get(0);
        // Same link and title but another image: the asserts show the image takes part in the
        // match, so neither isFavorite nor removeFavourite treats it as the saved one.
        CurrentPlayListBean other = new CurrentPlayListBean(saved.getLink(), saved.getTitle(), "autre.png");
        assertFalse(favourites.isFavorite(other));
        favourites.removeFavourite(home, other);
        assertEquals(1, favourites.getFavourites(home).size());
    }
}
