package melnenix.Webservices;

import java.io.Serializable;
import java.net.URL;

/** The speed-test server used when the back end gave none (QOSI.defaultTestServer). */
public class QSTestServer implements Serializable {

    private final int id;
    private final URL url;

    public QSTestServer(int id, URL url) {
        this.id = id;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public URL getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "QSTestServer{id=" + id + ", url=" + url + '}';
    }
}
