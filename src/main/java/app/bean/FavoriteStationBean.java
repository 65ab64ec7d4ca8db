package app.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A favourite station, known by its stream URL.
 */
@DatabaseTable
public class FavoriteStationBean {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Favourites are looked up and deleted by this URL; the id only keys the row.
     */
    @DatabaseField
    private String stationURL;

    public FavoriteStationBean() {
        // ormlite core uses this
    }

    public void setStationURL(String stationURL) {
        this.stationURL = stationURL;
    }
}
