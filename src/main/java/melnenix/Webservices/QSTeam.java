package melnenix.Webservices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A portal team of GET account/teams; connected = this device is signed in to it. */
public class QSTeam implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("connected")
    private boolean connected;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public String toString() {
        return "QSTeam{id=" + id + ", name=" + name + ", connected=" + connected + '}';
    }
}
