package melnenix.Database.room.Entities;

import android.net.wifi.ScanResult;

/**
 * Channel width of the Wi-Fi access point a test ran on (QSTest.wifiBandwidth, stored by name by
 * WifiBandWidthConverter). {@link #fromChannelWidth(int)} maps ScanResult.channelWidth.
 */
public enum QSWifiBandWidth {
    _20MHz("20MHz"),
    _40MHz("40MHz"),
    _80MHz("80MHz"),
    _160MHz("160MHz"),
    _80MHzPlus80MHz("80+80MHz"),
    _320MHz("320MHz"),
    unknown("unknown");

    private final String stringValue;

    QSWifiBandWidth(String stringValue) {
        this.stringValue = stringValue;
    }

    /** The text sent to the back end, e.g. "40MHz". */
    public String getStringValue() {
        return stringValue;
    }

    /** ScanResult.CHANNEL_WIDTH_* → width; any other value gives unknown. */
    public static QSWifiBandWidth fromChannelWidth(int channelWidth) {
        switch (channelWidth) {
            case ScanResult.CHANNEL_WIDTH_20MHZ: return _20MHz;
            case ScanResult.CHANNEL_WIDTH_40MHZ: return _40MHz;
            case ScanResult.CHANNEL_WIDTH_80MHZ: return _80MHz;
            case ScanResult.CHANNEL_WIDTH_160MHZ: return _160MHz;
            case ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ: return _80MHzPlus80MHz;
            case 5: return _320MHz; // ScanResult.CHANNEL_WIDTH_320MHZ (API 33)
            default: return unknown;
        }
    }
}
