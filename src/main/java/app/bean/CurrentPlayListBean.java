/*
 * Describes one playable item that ORMLite maps to a table with a generated id, and that
 * FavouritePreference also stores as JSON through Gson. Only the annotated fields (id, link,
 * title, image, genre_id) are database columns. Location, genre, track_id and the two duration
 * fields exist only in memory or in the serialized forms. equals and hashCode define the identity
 * that list lookups such as FavouritePreference.isFavorite and removeFavourite depend on.
 */
package app.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class CurrentPlayListBean implements Serializable {
    private static final long serialVersionUID = 1L;


    /**
     * ORMLite assigns this on insert. Beans never saved keep 0, so two unsaved beans with matching
     * text fields compare equal.
     */
    @DatabaseField(generatedId = true)
    private int id;
    
    @DatabaseField
    private String link;

    @DatabaseField
    private String title;

    @DatabaseField
    private String image;
    
    @DatabaseField
    private String genre_id;

    private String location;

    private String genre;

    private String track_id;

    /**
     * Starts as an empty string and 0 rather than null, so freshly built beans return usable
     * defaults until a setter changes them.
     */
    private String audio_tolal_duration = "";

    private long audio_duration = 0;

    

    /**
     * Compares id, link, title, image, location and genre, with nulls equal only to nulls.
     * genre_id, track_id and both duration fields are ignored, so beans differing only in those
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CurrentPlayListBean)) return false;

        CurrentPlayListBean that = (CurrentPlayListBean) o;

        if (id != that.id) return false;
        if (getLink() != null ? !getLink().equals(that.getLink()) : that.getLink() != null)
            return false;
        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null)
            return false;
        if (getImage() != null ? !getImage().equals(that.getImage()) : that.getImage() != null)
            return false;
        if (getLocation() != null ? !getLocation().equals(that.getLocation()) : that.getLocation() != null)
            return false;
        return getGenre() != null ? getGenre().equals(that.getGenre()) : that.getGenre() == null;

    }

    /**
     * Mixes the same six fields that equals uses, in the same order and with multiplier 31, so
     * equal beans hash alike. Null fields contribute 0; for example, id 0 with every text field
     * null gives 0 at each step and returns 0.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (getLink() != null ? getLink().hashCode() : 0);
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getImage() != null ? getImage().hashCode() : 0);
        result = 31 * result + (getLocation() != null ? getLocation().hashCode() : 0);
        result = 31 * result + (getGenre() != null ? getGenre().hashCode() : 0);
        return result;
    }

    

    public String getAudio_tolal_duration() {
        return audio_tolal_duration;
    }

    public void setAudio_tolal_duration(String audio_tolal_duration) {
        this.audio_tolal_duration = audio_tolal_duration;
    }


    /**
     * Gson also calls a no-argument constructor when one exists, so beans read back from JSON
     * start with the audio field defaults before stored values are applied.
     */
    public CurrentPlayListBean() {
        // ormlite core uses this
    }

    /**
     * Leaves location and genre null, so this bean equals one built with the five-argument form
     * only if those were null there too.
     */
    public CurrentPlayListBean(String stationURL, String stationName,
                               String stationImg) {
        super();
        this.link = stationURL;
        this.title = stationName;
        this.image = stationImg;
    }

    public CurrentPlayListBean(String link, String title, String image,
                               String location, String genre) {
        super();
        this.link = link;
        this.title = title;
        this.image = image;
        this.location = location;
        this.genre = genre;
    }

    public long getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(long audio_duration) {
        this.audio_duration = audio_duration;
    }

    public String getTrack_id() {
        return track_id;
    }

    public void setTrack_id(String track_id) {
        this.track_id = track_id;
    }

    public String getGenre_id() {
        return genre_id;
    }

    public void setGenre_id(String genre_id) {
        this.genre_id = genre_id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
