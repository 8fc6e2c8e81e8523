package melnenix.Database.room.Entities;

import java.io.Serializable;

/**
 * A text reading of a test that the user may not want to share (SIM MCC-MNC, Wi-Fi SSID and
 * BSSID). It is stored as its value (QSSwitchableConverter); the serialized test sends the value
 * only while {@link #isEnabled()} is true. The enabled flag is not stored.
 */
public class QSSwitchable implements Serializable {

    private String value;
    private boolean enabled = true;

    public QSSwitchable(String value) {
        this.value = value;
    }

    public QSSwitchable(String value, boolean enabled) {
        this.value = value;
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The value to upload: the value while enabled, else null. */
    public String getSerialized() {
        return enabled ? value : null;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof QSSwitchable)) return false;
        QSSwitchable that = (QSSwitchable) other;
        return enabled == that.enabled && (value == null ? that.value == null : value.equals(that.value));
    }

    @Override
    public int hashCode() {
        return (value == null ? 0 : value.hashCode()) * 31 + (enabled ? 1 : 0);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
