package melnenix.Database.room.Entities;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.net.URL;

/**
 * A speed-test server of the back end's list. {@link #getId() id} is the back end's id (not
 * generated): QSCycle.serverId holds it, and storing the list again replaces the rows by id.
 * {@link #getVideo() video} marks servers that also serve the video/streaming actions.
 * The url is stored by ServerUrlConverter.
 */
@Entity(tableName = "QSServer")
public class QSServer implements Serializable {

    @PrimaryKey
    private long id;

    private String name;

    private URL url;

    private boolean video;

    private String country;

    private String city;

    private Double latitude;

    private Double longitude;

    public QSServer() {
    }

    /** A server known only by its URL (the default test server); not meant to be stored. */
    @Ignore
    public QSServer(URL url) {
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public boolean getVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "QSServer{id=" + id + ", name='" + name + "', url=" + url + ", video=" + video
                + ", country=" + country + '}';
    }
}
