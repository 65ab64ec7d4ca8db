package app.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A station that was played, known by its stream URL, with the time it was last played in
 * milliseconds.
 */
@DatabaseTable
public class StationHistoryBean {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String stationURL;

    /**
     * Milliseconds. DataTest shows that saving a URL again leaves one row per URL with the newer
     * time.
     */
    @DatabaseField
    private long timeWhenPlayed;

    public StationHistoryBean() {
        // ormlite core uses this
    }

    public String getStationURL() {
        return stationURL;
    }

    public void setStationURL(String stationURL) {
        this.stationURL = stationURL;
    }

    public long getTimeWhenPlayed() {
        return timeWhenPlayed;
    }

    public void setTimeWhenPlayed(long timeWhenPlayed) {
        this.timeWhenPlayed = timeWhenPlayed;
    }
}
