/*
 * Drives the My Stations screen from start to finish. open selects the first drawer entry and
 * returns the fragment it shows. add fills in and saves the add dialog, then returns that dialog
 * so a caller can check whether it stayed open. The test first checks that a blank name or a blank
 * address keeps the dialog up and stores nothing. It then adds two stations, plays one and steps
 * between them, and finally deletes one through its confirmation and checks both the list and the
 * stored preference.
 */
package app;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.radio.maghreb.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import Fragments.Fragment_My_Stations;
import app.constant.Constant;
import app.util.MyStations_Preference;
import host.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MyStationsTest extends AppTestBase {

    private Fragment_My_Stations open() {
        ListView drawer = (ListView) home.findViewById(R.id.lv_drawer);
        // performItemClick needs a view for position 0, so one is built from the drawer's own
        // adapter.
        drawer.performItemClick(drawer.getAdapter().getView(0, null, drawer), 0, 0);
        Phone.run(100);
        return fragment(Fragment_My_Stations.class);
    }

    private Dialog add(Fragment_My_Stations stations, String name, String url) {
        stations.getView().findViewById(R.id.iv_add).performClick();
        // The add dialog is taken as the latest dialog shown, so this lookup must follow the click
        // directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_station_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_stream_url)).setText(url);
        dialog.findViewById(R.id.tv_save).performClick();
        Phone.run(100);
        return dialog;
    }

    @Test
    public void ownStationsAreAddedPlayedAndDeleted() {
        Fragment_My_Stations stations = open();
        assertTrue(add(stations, "", Constant.BASE_URL + "stream/3").isShowing());
        assertTrue(add(stations, "Ma station", "").isShowing());
        // A null result shows that neither rejected entry reached the stored stations.
        assertNull(MyStations_Preference.getInstance(home).getStations(home));

        add(stations, "Ma station", Constant.BASE_URL + "stream/3");
        add(stations, "Mon autre station", Constant.BASE_URL + "stream/5");
        RecyclerView list = rows(stations);
        assertEquals(Arrays.asList("Ma station", "Mon autre station"), names(list, R.id.tv_station_name));

        tap(list, 0);
        assertEquals("Ma station", text(R.id.tv_radiostationname));
        assertTrue(titleBecomes("Journal de midi"));
        // Forward and backward move between the two own stations, which shows that tapping this
        // list made it the play list.
        click(R.id.btnForward);
        assertEquals("Mon autre station", text(R.id.tv_radiostationname));
        click(R.id.btnBackward);
        assertEquals("Ma station", text(R.id.tv_radiostationname));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.run(100);
        assertEquals(Arrays.asList("Mon autre station"), names(rows(stations), R.id.tv_station_name));
        assertEquals(1, MyStations_Preference.getInstance(home).getStations(home).size());
    }
}
