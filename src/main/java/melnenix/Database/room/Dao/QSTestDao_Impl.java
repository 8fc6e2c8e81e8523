/*
 * Stores, changes, deletes and lists QSTest rows in one SQLite table through the RoomDatabase
 * given to the constructor. The constructor builds four reusable statement holders. Two are
 * adapters that copy every entity property into positional parameters, one for INSERT and one for
 * UPDATE. The other two are shared DELETE statements. Each write method asserts it is not inside a
 * suspending transaction, then runs its one statement inside a transaction it begins and ends
 * itself, and returns either the new row id or a count of affected rows. The read method binds a
 * cycle id, walks the cursor and rebuilds one QSTest per row, calling the same static converter
 * classes in the reverse direction for dates, enums and switchable values. The parameter indexes
 * in each bind method, the column lists in the SQL text and the column names looked up on the
 * cursor must all stay in step.
 */
package melnenix.Database.room.Dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnenix.Database.room.Converters.DateConverter;
import melnenix.Database.room.Converters.OverrideNetworkTypeConverter;
import melnenix.Database.room.Converters.QSActionTypeConverter;
import melnenix.Database.room.Converters.QSSwitchableConverter;
import melnenix.Database.room.Converters.TestStatusConverter;
import melnenix.Database.room.Converters.WifiBandWidthConverter;
import melnenix.Database.room.Entities.QSTest;

/**
 * Implements QSTestDao on top of a single RoomDatabase. All five DAO operations here are
 * synchronous: each blocks the calling thread until the database work finishes and then returns a
 * plain value or list.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QSTestDao_Impl implements QSTestDao {
  // Database handle shared by every method. It supplies the transaction calls and the
  // suspending-transaction check, runs the read query through DBUtil, and is the database each
  // adapter and shared statement compiles its SQL against.
  private final RoomDatabase __db;

  // Holds the compiled INSERT for QSTest and binds one entity into it. insert() calls it to write
  // a row and get back that row's id.
  private final EntityInsertionAdapter<QSTest> __insertionAdapterOfQSTest;

  // Holds the compiled UPDATE and binds all columns plus the trailing WHERE key. update() calls
  // handle() on it, which yields the number of rows the statement changed.
  private final EntityDeletionOrUpdateAdapter<QSTest> __updateAdapterOfQSTest;

  // Reusable DELETE that removes a cycle's rows whose startDate is NULL. It is acquired and bound
  // at the start of each purge() call and released at the end.
  private final SharedSQLiteStatement __preparedStmtOfPurge;

  // Reusable DELETE by primary key value. It is acquired at the start of each deleteQSTest() call
  // and released in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteQSTest;

  // Only builds the statement holders; nothing is executed here. Each holder asks its
  // createQuery() override for SQL text when a statement is first needed, so the strings below are
  // the single source of the SQL each method runs.
  public QSTestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQSTest = new EntityInsertionAdapter<QSTest>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint violation end the statement with an error, so a
        // conflicting row is neither replaced nor silently skipped. The column list fixes the
        // parameter order: the 1st ? is startDate, the 58th is network_signal, the 93rd is id and
        // the 95th is launchDuration. bind() below must use exactly those positions, and a column
        // added here needs both a new placeholder and a matching bind call.
        return "INSERT OR ABORT INTO `QSTest` (`startDate`,`initializedDate`,`launchDate`,`endDate`,`status`,`testTraffic`,`actionConfigId`,`comment`,`streamLagCount`,`streamLagDuration`,`screenshot`,`extension`,`cellularCid`,`cellularLac`,`signalDbm`,`signalQuality`,`cellular_lte_rsrp`,`cellular_lte_rsrq`,`cellular_lte_rssnr`,`cellular_lte_cqi`,`cellular_lte_signal_strength`,`cellular_lte_dbm`,`cellular_lte_asu`,`cellular_lte_level`,`cellular_nr_asu`,`cellular_nr_level`,`cellular_nr_dbm`,`cellular_nr_csi_rsrp`,`cellular_nr_csi_rsrq`,`cellular_gsm_dbm`,`cellular_nr_csi_sinr`,`cellular_nr_ss_rsrp`,`cellular_nr_ss_rsrq`,`cellular_nr_ss_sinr`,`cellular_gsm_asu`,`cellular_gsm_level`,`cellular_arfcn`,`cellular_override_network_type`,`cellular_pci`,`cellularMccmnc`,`locationLatitude`,`locationLongitude`,`locationCity`,`locationCountry`,`locationCountryCode`,`locationCounty`,`locationPostalCode`,`locationState`,`ispIp`,`locationAmplitude`,`locationAvgSpeed`,`locationBestAccuracy`,`locationWorstAccuracy`,`locationEnabled`,`networkQSGlobalTraffic`,`allTechnos`,`externalIP`,`network_signal`,`wifiSSID`,`wifiBSSID`,`wifiRssi`,`wifiEnabled`,`wifiLinkSpeed`,`wifiLinkSpeedUnit`,`wifiChannelFrequency`,`wifiDeviceMac`,`wifiRouterMac`,`wifiHiddenSsid`,`wifiNetworkId`,`wifiSecurityKey`,`wifiVenueName`,`wifiCenterFreq0`,`wifiCenterFreq1`,`wifiCarrierName`,`wifiBandwidth`,`wifiDhcpDns1`,`wifiDhcpDns2`,`wifiDhcpDefaultGateway`,`wifiDhcpIpAdress`,`wifiDhcpLeaseDuration`,`wifiDhcpNetMask`,`wifiDhcpServerAdress`,`link_ds_bandwidth_kbps`,`link_us_bandwidth_kbps`,`is_roaming`,`channel_number`,`cell_bandwidths`,`battery_level`,`packet_loss`,`id_cycle`,`action`,`url`,`id`,`totalDuration`,`launchDuration`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QSTest value) {
        final Long _tmp;
        // Each date goes through DateConverter to a Long first. If the converter returns null, the
        // column is stored as NULL rather than 0, and the read side turns NULL back into null
        // before calling longToDate.
        _tmp = DateConverter.dateToLong(value.getStartDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToLong(value.getInitializedDate());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.dateToLong(value.getLaunchDate());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.dateToLong(value.getEndDate());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
        }
        final String _tmp_4;
        // The status enum is stored as whatever text TestStatusConverter.testStatusToString
        // returns. Stored rows keep that exact text, so reading them back later depends on
        // stringToTestStatus still accepting it.
        _tmp_4 = TestStatusConverter.testStatusToString(value.getStatus());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_4);
        }
        // Wrapper-typed numbers are tested for null before binding. bindLong needs a primitive
        // long, so unboxing happens only on the non-null branch, and a null value reaches the
        // column as NULL instead of throwing.
        if (value.getTestTraffic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTestTraffic());
        }
        if (value.getActionConfigId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getActionConfigId());
        }
        // Text properties use bindString only when non-null. An empty string is stored as an empty
        // string and stays distinct from NULL when read back.
        if (value.getComment() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getComment());
        }
        if (value.getStreamLagCount() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getStreamLagCount());
        }
        if (value.getStreamLagDuration() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getStreamLagDuration());
        }
        if (value.getScreenshot() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getScreenshot());
        }
        if (value.getExtension() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getExtension());
        }
        if (value.getCellularCid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getCellularCid());
        }
        if (value.getCellularLac() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCellularLac());
        }
        if (value.getSignalDbm() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getSignalDbm());
        }
        if (value.getSignalQuality() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getSignalQuality());
        }
        // Parameters 17 to 24 carry the LTE measurements in the column-list order rsrp, rsrq,
        // rssnr, cqi, signal strength, dBm, asu, level. All are bound as integers through
        // bindLong, whatever wrapper type the getter returns.
        if (value.getCellularLteRsrp() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCellularLteRsrp());
        }
        if (value.getCellularLteRsrq() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getCellularLteRsrq());
        }
        if (value.getCellularLteRssnr() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getCellularLteRssnr());
        }
        if (value.getCellularLteCqi() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getCellularLteCqi());
        }
        if (value.getCellularLteSignalStrength() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getCellularLteSignalStrength());
        }
        if (value.getCellularLteDbm() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getCellularLteDbm());
        }
        if (value.getCellularLteAsu() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getCellularLteAsu());
        }
        if (value.getCellularLteLevel() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getCellularLteLevel());
        }
        // The NR asu, level and dBm values occupy 25 to 27, and the CSI rsrp and rsrq values
        // occupy 28 and 29. The SS values follow later, at 32 to 34.
        if (value.getCellularNrAsu() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getCellularNrAsu());
        }
        if (value.getCellularNrLevel() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.getCellularNrLevel());
        }
        if (value.getCellularNrDbm() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getCellularNrDbm());
        }
        if (value.getCellularNrCsiRsrp() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.getCellularNrCsiRsrp());
        }
        if (value.getCellularNrCsiRsrq() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.getCellularNrCsiRsrq());
        }
        // cellular_gsm_dbm sits at position 30, between the NR CSI fields, because that is where
        // the column list places it. Regrouping it with the other GSM values at 35 and 36 would
        // bind it under the wrong column.
        if (value.getCellularGsmDbm() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, value.getCellularGsmDbm());
        }
        if (value.getCellularNrCsiSinr() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.getCellularNrCsiSinr());
        }
        if (value.getCellularNrSsRsrp() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, value.getCellularNrSsRsrp());
        }
        if (value.getCellularNrSsRsrq() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, value.getCellularNrSsRsrq());
        }
        if (value.getCellularNrSsSinr() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, value.getCellularNrSsSinr());
        }
        if (value.getCellularGsmAsu() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.getCellularGsmAsu());
        }
        if (value.getCellularGsmLevel() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getCellularGsmLevel());
        }
        if (value.getCellularArfcn() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindLong(37, value.getCellularArfcn());
        }
        final String _tmp_5;
        // The override network type is stored as the text the converter produces. A null from the
        // converter becomes NULL at position 38.
        _tmp_5 = OverrideNetworkTypeConverter.overrideNetworkTypeToString(value.getCellularOverrideNetworkType());
        if (_tmp_5 == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, _tmp_5);
        }
        if (value.getCellularPci() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindLong(39, value.getCellularPci());
        }
        final String _tmp_6;
        // Operator code, Wi-Fi SSID and Wi-Fi BSSID all go through QSSwitchableConverter to text,
        // at positions 40, 59 and 60. The read side undoes each of them with stringToQSSwitchable.
        _tmp_6 = QSSwitchableConverter.qsSwitchableToString(value.getCellularMccmnc());
        if (_tmp_6 == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, _tmp_6);
        }
        if (value.getLocationLatitude() == null) {
          stmt.bindNull(41);
        } else {
          // Latitude and longitude use bindDouble, so they keep double precision in the column.
          // They are read back with getDouble into Double values.
          stmt.bindDouble(41, value.getLocationLatitude());
        }
        if (value.getLocationLongitude() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindDouble(42, value.getLocationLongitude());
        }
        if (value.getLocationCity() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getLocationCity());
        }
        if (value.getLocationCountry() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getLocationCountry());
        }
        if (value.getLocationCountryCode() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getLocationCountryCode());
        }
        if (value.getLocationCounty() == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.getLocationCounty());
        }
        if (value.getLocationPostalCode() == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.getLocationPostalCode());
        }
        if (value.getLocationState() == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.getLocationState());
        }
        // ispIp is bound at 49, between the location text fields and the location doubles, because
        // the column list interleaves it there.
        if (value.getIspIp() == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.getIspIp());
        }
        if (value.getLocationAmplitude() == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindDouble(50, value.getLocationAmplitude());
        }
        if (value.getLocationAvgSpeed() == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindDouble(51, value.getLocationAvgSpeed());
        }
        if (value.getLocationBestAccuracy() == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindDouble(52, value.getLocationBestAccuracy());
        }
        if (value.getLocationWorstAccuracy() == null) {
          stmt.bindNull(53);
        } else {
          stmt.bindDouble(53, value.getLocationWorstAccuracy());
        }
        final int _tmp_7;
        // locationEnabled is a primitive boolean, so it has no null branch. true binds 1 and false
        // binds 0, and this column never receives NULL from the binder.
        _tmp_7 = value.getLocationEnabled()?1:0;
        stmt.bindLong(54, _tmp_7);
        // networkQSGlobalTraffic and allTechnos are nullable integers at 55 and 56. A null value
        // stores NULL, not 0.
        if (value.getNetworkQSGlobalTraffic() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindLong(55, value.getNetworkQSGlobalTraffic());
        }
        if (value.getAllTechnos() == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindLong(56, value.getAllTechnos());
        }
        if (value.getExternalIP() == null) {
          stmt.bindNull(57);
        } else {
          stmt.bindString(57, value.getExternalIP());
        }
        // The property is signal, but the column is network_signal at position 58. The insert
        // text, the update text and the cursor lookup all use the column name.
        if (value.getSignal() == null) {
          stmt.bindNull(58);
        } else {
          stmt.bindString(58, value.getSignal());
        }
        final String _tmp_8;
        _tmp_8 = QSSwitchableConverter.qsSwitchableToString(value.getWifiSSID());
        if (_tmp_8 == null) {
          stmt.bindNull(59);
        } else {
          stmt.bindString(59, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = QSSwitchableConverter.qsSwitchableToString(value.getWifiBSSID());
        if (_tmp_9 == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, _tmp_9);
        }
        if (value.getWifiRssi() == null) {
          stmt.bindNull(61);
        } else {
          stmt.bindLong(61, value.getWifiRssi());
        }
        final int _tmp_10;
        // wifiEnabled follows the same 1/0 rule as locationEnabled, at position 62. It is never
        // NULL when written here.
        _tmp_10 = value.getWifiEnabled()?1:0;
        stmt.bindLong(62, _tmp_10);
        if (value.getWifiLinkSpeed() == null) {
          stmt.bindNull(63);
        } else {
          stmt.bindLong(63, value.getWifiLinkSpeed());
        }
        // The link speed at 63 is a number, and its unit is separate text at 64. They are stored
        // independently, so either one may be NULL while the other is not.
        if (value.getWifiLinkSpeedUnit() == null) {
          stmt.bindNull(64);
        } else {
          stmt.bindString(64, value.getWifiLinkSpeedUnit());
        }
        if (value.getWifiChannelFrequency() == null) {
          stmt.bindNull(65);
        } else {
          stmt.bindLong(65, value.getWifiChannelFrequency());
        }
        if (value.getWifiDeviceMac() == null) {
          stmt.bindNull(66);
        } else {
          stmt.bindString(66, value.getWifiDeviceMac());
        }
        if (value.getWifiRouterMac() == null) {
          stmt.bindNull(67);
        } else {
          stmt.bindString(67, value.getWifiRouterMac());
        }
        final Integer _tmp_11;
        // wifiHiddenSsid is a nullable Boolean, so it is first mapped to a nullable Integer: null
        // stays null, true becomes 1 and false becomes 0. The second check then binds NULL or that
        // number, which keeps the three states apart in the column.
        if (value.getWifiHiddenSsid() == null) {
          _tmp_11 = null;
        } else {
          _tmp_11 = value.getWifiHiddenSsid()?1:0;
        }
        if (_tmp_11 == null) {
          stmt.bindNull(68);
        } else {
          stmt.bindLong(68, _tmp_11);
        }
        if (value.getWifiNetworkId() == null) {
          stmt.bindNull(69);
        } else {
          stmt.bindLong(69, value.getWifiNetworkId());
        }
        if (value.getWifiSecurityKey() == null) {
          stmt.bindNull(70);
        } else {
          stmt.bindString(70, value.getWifiSecurityKey());
        }
        if (value.getWifiVenueName() == null) {
          stmt.bindNull(71);
        } else {
          stmt.bindString(71, value.getWifiVenueName());
        }
        // The two centre frequencies go to 72 and 73 as integers, each with its own null check.
        if (value.getWifiCenterFreq0() == null) {
          stmt.bindNull(72);
        } else {
          stmt.bindLong(72, value.getWifiCenterFreq0());
        }
        if (value.getWifiCenterFreq1() == null) {
          stmt.bindNull(73);
        } else {
          stmt.bindLong(73, value.getWifiCenterFreq1());
        }
        if (value.getWifiCarrierName() == null) {
          stmt.bindNull(74);
        } else {
          stmt.bindString(74, value.getWifiCarrierName());
        }
        final String _tmp_12;
        // The Wi-Fi bandwidth is written with wifiBandWidthToString but read with
        // textToWifiBandWidth. Those two converter methods must agree on the text form.
        _tmp_12 = WifiBandWidthConverter.wifiBandWidthToString(value.getWifiBandwidth());
        if (_tmp_12 == null) {
          stmt.bindNull(75);
        } else {
          stmt.bindString(75, _tmp_12);
        }
        if (value.getWifiDhcpDns1() == null) {
          stmt.bindNull(76);
        } else {
          stmt.bindString(76, value.getWifiDhcpDns1());
        }
        if (value.getWifiDhcpDns2() == null) {
          stmt.bindNull(77);
        } else {
          stmt.bindString(77, value.getWifiDhcpDns2());
        }
        if (value.getWifiDhcpDefaultGateway() == null) {
          stmt.bindNull(78);
        } else {
          stmt.bindString(78, value.getWifiDhcpDefaultGateway());
        }
        if (value.getWifiDhcpIpAdress() == null) {
          stmt.bindNull(79);
        } else {
          stmt.bindString(79, value.getWifiDhcpIpAdress());
        }
        // The DHCP lease duration is bound as text, not as a number, and the read side uses
        // getString for it as well.
        if (value.getWifiDhcpLeaseDuration() == null) {
          stmt.bindNull(80);
        } else {
          stmt.bindString(80, value.getWifiDhcpLeaseDuration());
        }
        if (value.getWifiDhcpNetMask() == null) {
          stmt.bindNull(81);
        } else {
          stmt.bindString(81, value.getWifiDhcpNetMask());
        }
        if (value.getWifiDhcpServerAdress() == null) {
          stmt.bindNull(82);
        } else {
          stmt.bindString(82, value.getWifiDhcpServerAdress());
        }
        // getLinkDownStreamBandwidthKbps and getLinkUpStreamBandwidthKbps feed the columns
        // link_ds_bandwidth_kbps and link_us_bandwidth_kbps at 83 and 84.
        if (value.getLinkDownStreamBandwidthKbps() == null) {
          stmt.bindNull(83);
        } else {
          stmt.bindLong(83, value.getLinkDownStreamBandwidthKbps());
        }
        if (value.getLinkUpStreamBandwidthKbps() == null) {
          stmt.bindNull(84);
        } else {
          stmt.bindLong(84, value.getLinkUpStreamBandwidthKbps());
        }
        final Integer _tmp_13;
        // isRoaming() follows the same three-state Boolean-to-Integer mapping as wifiHiddenSsid
        // and lands in is_roaming at 85. A null value stays NULL, so it is not the same as false.
        if (value.isRoaming() == null) {
          _tmp_13 = null;
        } else {
          _tmp_13 = value.isRoaming()?1:0;
        }
        if (_tmp_13 == null) {
          stmt.bindNull(85);
        } else {
          stmt.bindLong(85, _tmp_13);
        }
        if (value.getChannelNumber() == null) {
          stmt.bindNull(86);
        } else {
          stmt.bindLong(86, value.getChannelNumber());
        }
        // The cell bandwidths are stored as a single text value at 87, and the setter receives
        // them back as that same single string.
        if (value.getCellBandwidths() == null) {
          stmt.bindNull(87);
        } else {
          stmt.bindString(87, value.getCellBandwidths());
        }
        if (value.getBatteryLevel() == null) {
          stmt.bindNull(88);
        } else {
          // Battery level and packet loss are bound with bindDouble. The read side takes them back
          // with getFloat into Float values.
          stmt.bindDouble(88, value.getBatteryLevel());
        }
        if (value.getPacketLoss() == null) {
          stmt.bindNull(89);
        } else {
          stmt.bindDouble(89, value.getPacketLoss());
        }
        if (value.getIdCycle() == null) {
          stmt.bindNull(90);
        } else {
          // The cycle id is the column that both purge() and getAllTestsFromIdCycle() filter on. A
          // null here stores NULL, and neither query's equality test can ever match NULL.
          stmt.bindLong(90, value.getIdCycle());
        }
        final String _tmp_14;
        // The action enum goes to text at 91 through QSActionTypeConverter, and
        // stringToQSActionType reverses it on read.
        _tmp_14 = QSActionTypeConverter.qsActionTypeToString(value.getAction());
        if (_tmp_14 == null) {
          stmt.bindNull(91);
        } else {
          stmt.bindString(91, _tmp_14);
        }
        if (value.getUrl() == null) {
          stmt.bindNull(92);
        } else {
          stmt.bindString(92, value.getUrl());
        }
        // id is written like any other column at 93. When getId() is null the parameter is NULL,
        // and insert() then returns whatever row id SQLite reports for the stored row.
        if (value.getId() == null) {
          stmt.bindNull(93);
        } else {
          stmt.bindLong(93, value.getId());
        }
        if (value.getTotalDuration() == null) {
          stmt.bindNull(94);
        } else {
          stmt.bindLong(94, value.getTotalDuration());
        }
        // launchDuration is the 95th and last parameter, matching the end of the column list. A
        // new column appended to the list would need index 96 here.
        if (value.getLaunchDuration() == null) {
          stmt.bindNull(95);
        } else {
          stmt.bindLong(95, value.getLaunchDuration());
        }
      }
    };
    this.__updateAdapterOfQSTest = new EntityDeletionOrUpdateAdapter<QSTest>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT rewrites every column of the row whose id equals the 96th parameter,
        // including id itself at position 93. Both values come from getId(), so the row keeps its
        // key. A constraint violation ends the statement with an error rather than replacing or
        // ignoring rows.
        return "UPDATE OR ABORT `QSTest` SET `startDate` = ?,`initializedDate` = ?,`launchDate` = ?,`endDate` = ?,`status` = ?,`testTraffic` = ?,`actionConfigId` = ?,`comment` = ?,`streamLagCount` = ?,`streamLagDuration` = ?,`screenshot` = ?,`extension` = ?,`cellularCid` = ?,`cellularLac` = ?,`signalDbm` = ?,`signalQuality` = ?,`cellular_lte_rsrp` = ?,`cellular_lte_rsrq` = ?,`cellular_lte_rssnr` = ?,`cellular_lte_cqi` = ?,`cellular_lte_signal_strength` = ?,`cellular_lte_dbm` = ?,`cellular_lte_asu` = ?,`cellular_lte_level` = ?,`cellular_nr_asu` = ?,`cellular_nr_level` = ?,`cellular_nr_dbm` = ?,`cellular_nr_csi_rsrp` = ?,`cellular_nr_csi_rsrq` = ?,`cellular_gsm_dbm` = ?,`cellular_nr_csi_sinr` = ?,`cellular_nr_ss_rsrp` = ?,`cellular_nr_ss_rsrq` = ?,`cellular_nr_ss_sinr` = ?,`cellular_gsm_asu` = ?,`cellular_gsm_level` = ?,`cellular_arfcn` = ?,`cellular_override_network_type` = ?,`cellular_pci` = ?,`cellularMccmnc` = ?,`locationLatitude` = ?,`locationLongitude` = ?,`locationCity` = ?,`locationCountry` = ?,`locationCountryCode` = ?,`locationCounty` = ?,`locationPostalCode` = ?,`locationState` = ?,`ispIp` = ?,`locationAmplitude` = ?,`locationAvgSpeed` = ?,`locationBestAccuracy` = ?,`locationWorstAccuracy` = ?,`locationEnabled` = ?,`networkQSGlobalTraffic` = ?,`allTechnos` = ?,`externalIP` = ?,`network_signal` = ?,`wifiSSID` = ?,`wifiBSSID` = ?,`wifiRssi` = ?,`wifiEnabled` = ?,`wifiLinkSpeed` = ?,`wifiLinkSpeedUnit` = ?,`wifiChannelFrequency` = ?,`wifiDeviceMac` = ?,`wifiRouterMac` = ?,`wifiHiddenSsid` = ?,`wifiNetworkId` = ?,`wifiSecurityKey` = ?,`wifiVenueName` = ?,`wifiCenterFreq0` = ?,`wifiCenterFreq1` = ?,`wifiCarrierName` = ?,`wifiBandwidth` = ?,`wifiDhcpDns1` = ?,`wifiDhcpDns2` = ?,`wifiDhcpDefaultGateway` = ?,`wifiDhcpIpAdress` = ?,`wifiDhcpLeaseDuration` = ?,`wifiDhcpNetMask` = ?,`wifiDhcpServerAdress` = ?,`link_ds_bandwidth_kbps` = ?,`link_us_bandwidth_kbps` = ?,`is_roaming` = ?,`channel_number` = ?,`cell_bandwidths` = ?,`battery_level` = ?,`packet_loss` = ?,`id_cycle` = ?,`action` = ?,`url` = ?,`id` = ?,`totalDuration` = ?,`launchDuration` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QSTest value) {
        final Long _tmp;
        // The date, enum and switchable conversions repeat the insert side one for one. Any change
        // to a converter call belongs in both binders.
        _tmp = DateConverter.dateToLong(value.getStartDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToLong(value.getInitializedDate());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.dateToLong(value.getLaunchDate());
        if (_tmp_2 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_2);
        }
        final Long _tmp_3;
        _tmp_3 = DateConverter.dateToLong(value.getEndDate());
        if (_tmp_3 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = TestStatusConverter.testStatusToString(value.getStatus());
        if (_tmp_4 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_4);
        }
        if (value.getTestTraffic() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTestTraffic());
        }
        if (value.getActionConfigId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getActionConfigId());
        }
        if (value.getComment() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getComment());
        }
        if (value.getStreamLagCount() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getStreamLagCount());
        }
        if (value.getStreamLagDuration() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getStreamLagDuration());
        }
        if (value.getScreenshot() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getScreenshot());
        }
        if (value.getExtension() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getExtension());
        }
        if (value.getCellularCid() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getCellularCid());
        }
        if (value.getCellularLac() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCellularLac());
        }
        if (value.getSignalDbm() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getSignalDbm());
        }
        if (value.getSignalQuality() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getSignalQuality());
        }
        if (value.getCellularLteRsrp() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getCellularLteRsrp());
        }
        if (value.getCellularLteRsrq() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getCellularLteRsrq());
        }
        if (value.getCellularLteRssnr() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getCellularLteRssnr());
        }
        if (value.getCellularLteCqi() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getCellularLteCqi());
        }
        if (value.getCellularLteSignalStrength() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getCellularLteSignalStrength());
        }
        if (value.getCellularLteDbm() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getCellularLteDbm());
        }
        if (value.getCellularLteAsu() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getCellularLteAsu());
        }
        if (value.getCellularLteLevel() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getCellularLteLevel());
        }
        if (value.getCellularNrAsu() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getCellularNrAsu());
        }
        if (value.getCellularNrLevel() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.getCellularNrLevel());
        }
        if (value.getCellularNrDbm() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getCellularNrDbm());
        }
        if (value.getCellularNrCsiRsrp() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.getCellularNrCsiRsrp());
        }
        if (value.getCellularNrCsiRsrq() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.getCellularNrCsiRsrq());
        }
        if (value.getCellularGsmDbm() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, value.getCellularGsmDbm());
        }
        if (value.getCellularNrCsiSinr() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.getCellularNrCsiSinr());
        }
        if (value.getCellularNrSsRsrp() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, value.getCellularNrSsRsrp());
        }
        if (value.getCellularNrSsRsrq() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, value.getCellularNrSsRsrq());
        }
        if (value.getCellularNrSsSinr() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, value.getCellularNrSsSinr());
        }
        if (value.getCellularGsmAsu() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.getCellularGsmAsu());
        }
        if (value.getCellularGsmLevel() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getCellularGsmLevel());
        }
        if (value.getCellularArfcn() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindLong(37, value.getCellularArfcn());
        }
        final String _tmp_5;
        _tmp_5 = OverrideNetworkTypeConverter.overrideNetworkTypeToString(value.getCellularOverrideNetworkType());
        if (_tmp_5 == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, _tmp_5);
        }
        if (value.getCellularPci() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindLong(39, value.getCellularPci());
        }
        final String _tmp_6;
        _tmp_6 = QSSwitchableConverter.qsSwitchableToString(value.getCellularMccmnc());
        if (_tmp_6 == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, _tmp_6);
        }
        if (value.getLocationLatitude() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindDouble(41, value.getLocationLatitude());
        }
        if (value.getLocationLongitude() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindDouble(42, value.getLocationLongitude());
        }
        if (value.getLocationCity() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getLocationCity());
        }
        if (value.getLocationCountry() == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.getLocationCountry());
        }
        if (value.getLocationCountryCode() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.getLocationCountryCode());
        }
        if (value.getLocationCounty() == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.getLocationCounty());
        }
        if (value.getLocationPostalCode() == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.getLocationPostalCode());
        }
        if (value.getLocationState() == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.getLocationState());
        }
        if (value.getIspIp() == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.getIspIp());
        }
        if (value.getLocationAmplitude() == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindDouble(50, value.getLocationAmplitude());
        }
        if (value.getLocationAvgSpeed() == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindDouble(51, value.getLocationAvgSpeed());
        }
        if (value.getLocationBestAccuracy() == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindDouble(52, value.getLocationBestAccuracy());
        }
        if (value.getLocationWorstAccuracy() == null) {
          stmt.bindNull(53);
        } else {
          stmt.bindDouble(53, value.getLocationWorstAccuracy());
        }
        final int _tmp_7;
        _tmp_7 = value.getLocationEnabled()?1:0;
        // As on insert, the primitive locationEnabled is always written as 1 or 0, so an update
        // can never clear it to NULL.
        stmt.bindLong(54, _tmp_7);
        if (value.getNetworkQSGlobalTraffic() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindLong(55, value.getNetworkQSGlobalTraffic());
        }
        if (value.getAllTechnos() == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindLong(56, value.getAllTechnos());
        }
        if (value.getExternalIP() == null) {
          stmt.bindNull(57);
        } else {
          stmt.bindString(57, value.getExternalIP());
        }
        if (value.getSignal() == null) {
          stmt.bindNull(58);
        } else {
          stmt.bindString(58, value.getSignal());
        }
        final String _tmp_8;
        _tmp_8 = QSSwitchableConverter.qsSwitchableToString(value.getWifiSSID());
        if (_tmp_8 == null) {
          stmt.bindNull(59);
        } else {
          stmt.bindString(59, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = QSSwitchableConverter.qsSwitchableToString(value.getWifiBSSID());
        if (_tmp_9 == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, _tmp_9);
        }
        if (value.getWifiRssi() == null) {
          stmt.bindNull(61);
        } else {
          stmt.bindLong(61, value.getWifiRssi());
        }
        final int _tmp_10;
        _tmp_10 = value.getWifiEnabled()?1:0;
        stmt.bindLong(62, _tmp_10);
        if (value.getWifiLinkSpeed() == null) {
          stmt.bindNull(63);
        } else {
          stmt.bindLong(63, value.getWifiLinkSpeed());
        }
        if (value.getWifiLinkSpeedUnit() == null) {
          stmt.bindNull(64);
        } else {
          stmt.bindString(64, value.getWifiLinkSpeedUnit());
        }
        if (value.getWifiChannelFrequency() == null) {
          stmt.bindNull(65);
        } else {
          stmt.bindLong(65, value.getWifiChannelFrequency());
        }
        if (value.getWifiDeviceMac() == null) {
          stmt.bindNull(66);
        } else {
          stmt.bindString(66, value.getWifiDeviceMac());
        }
        if (value.getWifiRouterMac() == null) {
          stmt.bindNull(67);
        } else {
          stmt.bindString(67, value.getWifiRouterMac());
        }
        // The nullable hidden-SSID flag keeps its three states on update as well. Setting the
        // property to null clears the stored value to NULL.
        final Integer _tmp_11;
        if (value.getWifiHiddenSsid() == null) {
          _tmp_11 = null;
        } else {
          _tmp_11 = value.getWifiHiddenSsid()?1:0;
        }
        if (_tmp_11 == null) {
          stmt.bindNull(68);
        } else {
          stmt.bindLong(68, _tmp_11);
        }
        if (value.getWifiNetworkId() == null) {
          stmt.bindNull(69);
        } else {
          stmt.bindLong(69, value.getWifiNetworkId());
        }
        if (value.getWifiSecurityKey() == null) {
          stmt.bindNull(70);
        } else {
          stmt.bindString(70, value.getWifiSecurityKey());
        }
        if (value.getWifiVenueName() == null) {
          stmt.bindNull(71);
        } else {
          stmt.bindString(71, value.getWifiVenueName());
        }
        if (value.getWifiCenterFreq0() == null) {
          stmt.bindNull(72);
        } else {
          stmt.bindLong(72, value.getWifiCenterFreq0());
        }
        if (value.getWifiCenterFreq1() == null) {
          stmt.bindNull(73);
        } else {
          stmt.bindLong(73, value.getWifiCenterFreq1());
        }
        if (value.getWifiCarrierName() == null) {
          stmt.bindNull(74);
        } else {
          stmt.bindString(74, value.getWifiCarrierName());
        }
        final String _tmp_12;
        _tmp_12 = WifiBandWidthConverter.wifiBandWidthToString(value.getWifiBandwidth());
        if (_tmp_12 == null) {
          stmt.bindNull(75);
        } else {
          stmt.bindString(75, _tmp_12);
        }
        if (value.getWifiDhcpDns1() == null) {
          stmt.bindNull(76);
        } else {
          stmt.bindString(76, value.getWifiDhcpDns1());
        }
        if (value.getWifiDhcpDns2() == null) {
          stmt.bindNull(77);
        } else {
          stmt.bindString(77, value.getWifiDhcpDns2());
        }
        if (value.getWifiDhcpDefaultGateway() == null) {
          stmt.bindNull(78);
        } else {
          stmt.bindString(78, value.getWifiDhcpDefaultGateway());
        }
        if (value.getWifiDhcpIpAdress() == null) {
          stmt.bindNull(79);
        } else {
          stmt.bindString(79, value.getWifiDhcpIpAdress());
        }
        if (value.getWifiDhcpLeaseDuration() == null) {
          stmt.bindNull(80);
        } else {
          stmt.bindString(80, value.getWifiDhcpLeaseDuration());
        }
        if (value.getWifiDhcpNetMask() == null) {
          stmt.bindNull(81);
        } else {
          stmt.bindString(81, value.getWifiDhcpNetMask());
        }
        if (value.getWifiDhcpServerAdress() == null) {
          stmt.bindNull(82);
        } else {
          stmt.bindString(82, value.getWifiDhcpServerAdress());
        }
        if (value.getLinkDownStreamBandwidthKbps() == null) {
          stmt.bindNull(83);
        } else {
          stmt.bindLong(83, value.getLinkDownStreamBandwidthKbps());
        }
        if (value.getLinkUpStreamBandwidthKbps() == null) {
          stmt.bindNull(84);
        } else {
          stmt.bindLong(84, value.getLinkUpStreamBandwidthKbps());
        }
        // The roaming flag is mapped the same way as on insert, so null, false and true give NULL,
        // 0 and 1.
        final Integer _tmp_13;
        if (value.isRoaming() == null) {
          _tmp_13 = null;
        } else {
          _tmp_13 = value.isRoaming()?1:0;
        }
        if (_tmp_13 == null) {
          stmt.bindNull(85);
        } else {
          stmt.bindLong(85, _tmp_13);
        }
        if (value.getChannelNumber() == null) {
          stmt.bindNull(86);
        } else {
          stmt.bindLong(86, value.getChannelNumber());
        }
        if (value.getCellBandwidths() == null) {
          stmt.bindNull(87);
        } else {
          stmt.bindString(87, value.getCellBandwidths());
        }
        if (value.getBatteryLevel() == null) {
          stmt.bindNull(88);
        } else {
          stmt.bindDouble(88, value.getBatteryLevel());
        }
        if (value.getPacketLoss() == null) {
          stmt.bindNull(89);
        } else {
          stmt.bindDouble(89, value.getPacketLoss());
        }
        if (value.getIdCycle() == null) {
          stmt.bindNull(90);
        } else {
          stmt.bindLong(90, value.getIdCycle());
        }
        final String _tmp_14;
        _tmp_14 = QSActionTypeConverter.qsActionTypeToString(value.getAction());
        if (_tmp_14 == null) {
          stmt.bindNull(91);
        } else {
          stmt.bindString(91, _tmp_14);
        }
        if (value.getUrl() == null) {
          stmt.bindNull(92);
        } else {
          stmt.bindString(92, value.getUrl());
        }
        if (value.getId() == null) {
          stmt.bindNull(93);
        } else {
          stmt.bindLong(93, value.getId());
        }
        if (value.getTotalDuration() == null) {
          stmt.bindNull(94);
        } else {
          stmt.bindLong(94, value.getTotalDuration());
        }
        if (value.getLaunchDuration() == null) {
          stmt.bindNull(95);
        } else {
          stmt.bindLong(95, value.getLaunchDuration());
        }
        // The WHERE key is bound last, from the same getter as position 93. If getId() is null it
        // becomes NULL, and because `id = NULL` is never true in SQL, no row matches and handle()
        // reports 0 instead of throwing.
        if (value.getId() == null) {
          stmt.bindNull(96);
        } else {
          stmt.bindLong(96, value.getId());
        }
      }
    };
    this.__preparedStmtOfPurge = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches only rows of the given cycle whose startDate was never set. Rows that have a
        // start date, and rows with a NULL id_cycle, are left untouched.
        final String _query = "DELETE FROM QSTest WHERE startDate is NULL AND id_cycle = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteQSTest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the rows whose id equals the single parameter. A NULL parameter matches nothing.
        final String _query = "DELETE FROM QSTest WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final QSTest qsTest) {
    // Fails at once if the current thread is inside a suspending transaction, where this blocking
    // transaction API must not be mixed in. The same check opens every method here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfQSTest.insertAndReturnId(qsTest);
      // Must run before endTransaction. Without it, the finally block rolls the row back even
      // though the insert itself succeeded.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final QSTest qsTest) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // _total starts at 0 and adds handle()'s count. With a single entity it is just that count,
      // for example 1 when one row matched.
      int _total = 0;
      _total +=__updateAdapterOfQSTest.handle(qsTest);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int purge(final long idCycle) {
    __db.assertNotSuspendingTransaction();
    // acquire() hands out the shared compiled DELETE. Its parameter is then set fresh, so a value
    // left from an earlier purge is overwritten before execution.
    final SupportSQLiteStatement _stmt = __preparedStmtOfPurge.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, idCycle);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the count of rows the DELETE removed. That count becomes the
      // method's result once the transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release happens in the finally block, after the transaction ends, so the statement is
      // returned even when the delete throws.
      __preparedStmtOfPurge.release(_stmt);
    }
  }

  @Override
  public int deleteQSTest(final Long qsId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteQSTest.acquire();
    int _argIndex = 1;
    // A null id is bound as NULL rather than rejected. The statement then matches no row and the
    // method returns 0 without an error.
    if (qsId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, qsId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Returning the shared statement here, after endTransaction, lets the next deleteQSTest
      // reuse it, and this happens whether or not the delete threw.
      __preparedStmtOfDeleteQSTest.release(_stmt);
    }
  }

  @Override
  public List<QSTest> getAllTestsFromIdCycle(final long idCycle) {
    final String _sql = "SELECT * from QSTest WHERE id_cycle = ?  order by startDate DESC";
    // Takes a pooled query object sized for one argument. It must be released in the finally block
    // so it can return to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idCycle);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory, and null passes no cancellation
    // signal. Rows are therefore read straight from the open cursor until it is closed below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, by name, before the loop. getColumnIndexOrThrow
      // throws if a name is absent from the result instead of returning -1, so a renamed column
      // fails here rather than reading the wrong data.
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfInitializedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "initializedDate");
      final int _cursorIndexOfLaunchDate = CursorUtil.getColumnIndexOrThrow(_cursor, "launchDate");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTestTraffic = CursorUtil.getColumnIndexOrThrow(_cursor, "testTraffic");
      final int _cursorIndexOfActionConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "actionConfigId");
      final int _cursorIndexOfComment = CursorUtil.getColumnIndexOrThrow(_cursor, "comment");
      final int _cursorIndexOfStreamLagCount = CursorUtil.getColumnIndexOrThrow(_cursor, "streamLagCount");
      final int _cursorIndexOfStreamLagDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "streamLagDuration");
      final int _cursorIndexOfScreenshot = CursorUtil.getColumnIndexOrThrow(_cursor, "screenshot");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCellularCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularCid");
      final int _cursorIndexOfCellularLac = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularLac");
      final int _cursorIndexOfSignalDbm = CursorUtil.getColumnIndexOrThrow(_cursor, "signalDbm");
      final int _cursorIndexOfSignalQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "signalQuality");
      final int _cursorIndexOfCellularLteRsrp = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_lte_rsrp");
      final int _cursorIndexOfCellularLteRsrq = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_lte_rsrq");
      final int _cursorIndexOfCellularLteRssnr = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_lte_rssnr");
      final int _cursorIndexOfCellularLteCqi = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_lte_cqi");
      final int _cursorIndexOfCellularLteSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_lte_signal_strength");
      final int _cursorIndexOfCellularLteDbm = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_lte_dbm");
      final int _cursorIndexOfCellularLteAsu = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_lte_asu");
      final int _cursorIndexOfCellularLteLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_lte_level");
      final int _cursorIndexOfCellularNrAsu = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_nr_asu");
      final int _cursorIndexOfCellularNrLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_nr_level");
      final int _cursorIndexOfCellularNrDbm = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_nr_dbm");
      final int _cursorIndexOfCellularNrCsiRsrp = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_nr_csi_rsrp");
      final int _cursorIndexOfCellularNrCsiRsrq = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_nr_csi_rsrq");
      final int _cursorIndexOfCellularGsmDbm = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_gsm_dbm");
      final int _cursorIndexOfCellularNrCsiSinr = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_nr_csi_sinr");
      final int _cursorIndexOfCellularNrSsRsrp = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_nr_ss_rsrp");
      final int _cursorIndexOfCellularNrSsRsrq = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_nr_ss_rsrq");
      final int _cursorIndexOfCellularNrSsSinr = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_nr_ss_sinr");
      final int _cursorIndexOfCellularGsmAsu = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_gsm_asu");
      final int _cursorIndexOfCellularGsmLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_gsm_level");
      final int _cursorIndexOfCellularArfcn = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_arfcn");
      final int _cursorIndexOfCellularOverrideNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_override_network_type");
      final int _cursorIndexOfCellularPci = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_pci");
      final int _cursorIndexOfCellularMccmnc = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularMccmnc");
      final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "locationLatitude");
      final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "locationLongitude");
      final int _cursorIndexOfLocationCity = CursorUtil.getColumnIndexOrThrow(_cursor, "locationCity");
      final int _cursorIndexOfLocationCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "locationCountry");
      final int _cursorIndexOfLocationCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "locationCountryCode");
      final int _cursorIndexOfLocationCounty = CursorUtil.getColumnIndexOrThrow(_cursor, "locationCounty");
      final int _cursorIndexOfLocationPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "locationPostalCode");
      final int _cursorIndexOfLocationState = CursorUtil.getColumnIndexOrThrow(_cursor, "locationState");
      final int _cursorIndexOfIspIp = CursorUtil.getColumnIndexOrThrow(_cursor, "ispIp");
      final int _cursorIndexOfLocationAmplitude = CursorUtil.getColumnIndexOrThrow(_cursor, "locationAmplitude");
      final int _cursorIndexOfLocationAvgSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "locationAvgSpeed");
      final int _cursorIndexOfLocationBestAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "locationBestAccuracy");
      final int _cursorIndexOfLocationWorstAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "locationWorstAccuracy");
      final int _cursorIndexOfLocationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "locationEnabled");
      final int _cursorIndexOfNetworkQSGlobalTraffic = CursorUtil.getColumnIndexOrThrow(_cursor, "networkQSGlobalTraffic");
      final int _cursorIndexOfAllTechnos = CursorUtil.getColumnIndexOrThrow(_cursor, "allTechnos");
      final int _cursorIndexOfExternalIP = CursorUtil.getColumnIndexOrThrow(_cursor, "externalIP");
      // The lookup uses the column name network_signal, the same name bind() writes at position
      // 58, even though the setter it feeds is setSignal.
      final int _cursorIndexOfSignal = CursorUtil.getColumnIndexOrThrow(_cursor, "network_signal");
      final int _cursorIndexOfWifiSSID = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiSSID");
      final int _cursorIndexOfWifiBSSID = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiBSSID");
      final int _cursorIndexOfWifiRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiRssi");
      final int _cursorIndexOfWifiEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiEnabled");
      final int _cursorIndexOfWifiLinkSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiLinkSpeed");
      final int _cursorIndexOfWifiLinkSpeedUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiLinkSpeedUnit");
      final int _cursorIndexOfWifiChannelFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiChannelFrequency");
      final int _cursorIndexOfWifiDeviceMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDeviceMac");
      final int _cursorIndexOfWifiRouterMac = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiRouterMac");
      final int _cursorIndexOfWifiHiddenSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiHiddenSsid");
      final int _cursorIndexOfWifiNetworkId = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiNetworkId");
      final int _cursorIndexOfWifiSecurityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiSecurityKey");
      final int _cursorIndexOfWifiVenueName = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiVenueName");
      final int _cursorIndexOfWifiCenterFreq0 = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiCenterFreq0");
      final int _cursorIndexOfWifiCenterFreq1 = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiCenterFreq1");
      final int _cursorIndexOfWifiCarrierName = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiCarrierName");
      final int _cursorIndexOfWifiBandwidth = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiBandwidth");
      final int _cursorIndexOfWifiDhcpDns1 = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpDns1");
      final int _cursorIndexOfWifiDhcpDns2 = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpDns2");
      final int _cursorIndexOfWifiDhcpDefaultGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpDefaultGateway");
      final int _cursorIndexOfWifiDhcpIpAdress = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpIpAdress");
      final int _cursorIndexOfWifiDhcpLeaseDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpLeaseDuration");
      final int _cursorIndexOfWifiDhcpNetMask = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpNetMask");
      final int _cursorIndexOfWifiDhcpServerAdress = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpServerAdress");
      final int _cursorIndexOfLinkDownStreamBandwidthKbps = CursorUtil.getColumnIndexOrThrow(_cursor, "link_ds_bandwidth_kbps");
      final int _cursorIndexOfLinkUpStreamBandwidthKbps = CursorUtil.getColumnIndexOrThrow(_cursor, "link_us_bandwidth_kbps");
      // is_roaming feeds setRoaming. The mismatch between property name and column name is
      // deliberate and must match the insert and update lists.
      final int _cursorIndexOfRoaming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_roaming");
      final int _cursorIndexOfChannelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "channel_number");
      final int _cursorIndexOfCellBandwidths = CursorUtil.getColumnIndexOrThrow(_cursor, "cell_bandwidths");
      final int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "battery_level");
      final int _cursorIndexOfPacketLoss = CursorUtil.getColumnIndexOrThrow(_cursor, "packet_loss");
      final int _cursorIndexOfIdCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "id_cycle");
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
      final int _cursorIndexOfLaunchDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "launchDuration");
      // The list is presized from getCount so it does not grow while filling. A cursor with zero
      // rows gives an empty, non-null list.
      final List<QSTest> _result = new ArrayList<QSTest>(_cursor.getCount());
      // moveToNext advances one row per pass and returns false after the last row, so each row
      // yields exactly one QSTest, in the query's startDate order.
      while(_cursor.moveToNext()) {
        final QSTest _item;
        // A fresh QSTest is made for each row. Each of the selected columns is copied into it
        // through its setter before it is added to the list.
        _item = new QSTest();
        final Long _tmp;
        // getLong cannot report NULL by itself, so isNull is checked first. A missing date
        // therefore stays null all the way to longToDate, instead of becoming some number.
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfStartDate);
        }
        _item.setStartDate(DateConverter.longToDate(_tmp));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfInitializedDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfInitializedDate);
        }
        _item.setInitializedDate(DateConverter.longToDate(_tmp_1));
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLaunchDate)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLaunchDate);
        }
        _item.setLaunchDate(DateConverter.longToDate(_tmp_2));
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfEndDate);
        }
        _item.setEndDate(DateConverter.longToDate(_tmp_3));
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfStatus);
        }
        // The stored status text is passed to stringToTestStatus. A NULL column gives that
        // converter a null argument.
        _item.setStatus(TestStatusConverter.stringToTestStatus(_tmp_4));
        final Long _tmpTestTraffic;
        if (_cursor.isNull(_cursorIndexOfTestTraffic)) {
          _tmpTestTraffic = null;
        } else {
          _tmpTestTraffic = _cursor.getLong(_cursorIndexOfTestTraffic);
        }
        _item.setTestTraffic(_tmpTestTraffic);
        final Long _tmpActionConfigId;
        if (_cursor.isNull(_cursorIndexOfActionConfigId)) {
          _tmpActionConfigId = null;
        } else {
          _tmpActionConfigId = _cursor.getLong(_cursorIndexOfActionConfigId);
        }
        _item.setActionConfigId(_tmpActionConfigId);
        final String _tmpComment;
        if (_cursor.isNull(_cursorIndexOfComment)) {
          _tmpComment = null;
        } else {
          _tmpComment = _cursor.getString(_cursorIndexOfComment);
        }
        _item.setComment(_tmpComment);
        final Integer _tmpStreamLagCount;
        if (_cursor.isNull(_cursorIndexOfStreamLagCount)) {
          _tmpStreamLagCount = null;
        } else {
          // streamLagCount was written with bindLong but is read with getInt, because the setter
          // takes an Integer. Only values inside the int range come back unchanged.
          _tmpStreamLagCount = _cursor.getInt(_cursorIndexOfStreamLagCount);
        }
        _item.setStreamLagCount(_tmpStreamLagCount);
        final Long _tmpStreamLagDuration;
        if (_cursor.isNull(_cursorIndexOfStreamLagDuration)) {
          _tmpStreamLagDuration = null;
        } else {
          _tmpStreamLagDuration = _cursor.getLong(_cursorIndexOfStreamLagDuration);
        }
        _item.setStreamLagDuration(_tmpStreamLagDuration);
        final String _tmpScreenshot;
        if (_cursor.isNull(_cursorIndexOfScreenshot)) {
          _tmpScreenshot = null;
        } else {
          _tmpScreenshot = _cursor.getString(_cursorIndexOfScreenshot);
        }
        _item.setScreenshot(_tmpScreenshot);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final Integer _tmpCellularCid;
        if (_cursor.isNull(_cursorIndexOfCellularCid)) {
          _tmpCellularCid = null;
        } else {
          _tmpCellularCid = _cursor.getInt(_cursorIndexOfCellularCid);
        }
        _item.setCellularCid(_tmpCellularCid);
        final Integer _tmpCellularLac;
        if (_cursor.isNull(_cursorIndexOfCellularLac)) {
          _tmpCellularLac = null;
        } else {
          _tmpCellularLac = _cursor.getInt(_cursorIndexOfCellularLac);
        }
        _item.setCellularLac(_tmpCellularLac);
        final Integer _tmpSignalDbm;
        if (_cursor.isNull(_cursorIndexOfSignalDbm)) {
          _tmpSignalDbm = null;
        } else {
          _tmpSignalDbm = _cursor.getInt(_cursorIndexOfSignalDbm);
        }
        _item.setSignalDbm(_tmpSignalDbm);
        final Integer _tmpSignalQuality;
        if (_cursor.isNull(_cursorIndexOfSignalQuality)) {
          _tmpSignalQuality = null;
        } else {
          _tmpSignalQuality = _cursor.getInt(_cursorIndexOfSignalQuality);
        }
        _item.setSignalQuality(_tmpSignalQuality);
        final Integer _tmpCellularLteRsrp;
        if (_cursor.isNull(_cursorIndexOfCellularLteRsrp)) {
          _tmpCellularLteRsrp = null;
        } else {
          _tmpCellularLteRsrp = _cursor.getInt(_cursorIndexOfCellularLteRsrp);
        }
        _item.setCellularLteRsrp(_tmpCellularLteRsrp);
        final Integer _tmpCellularLteRsrq;
        if (_cursor.isNull(_cursorIndexOfCellularLteRsrq)) {
          _tmpCellularLteRsrq = null;
        } else {
          _tmpCellularLteRsrq = _cursor.getInt(_cursorIndexOfCellularLteRsrq);
        }
        _item.setCellularLteRsrq(_tmpCellularLteRsrq);
        final Integer _tmpCellularLteRssnr;
        if (_cursor.isNull(_cursorIndexOfCellularLteRssnr)) {
          _tmpCellularLteRssnr = null;
        } else {
          _tmpCellularLteRssnr = _cursor.getInt(_cursorIndexOfCellularLteRssnr);
        }
        _item.setCellularLteRssnr(_tmpCellularLteRssnr);
        final Integer _tmpCellularLteCqi;
        if (_cursor.isNull(_cursorIndexOfCellularLteCqi)) {
          _tmpCellularLteCqi = null;
        } else {
          _tmpCellularLteCqi = _cursor.getInt(_cursorIndexOfCellularLteCqi);
        }
        _item.setCellularLteCqi(_tmpCellularLteCqi);
        final Integer _tmpCellularLteSignalStrength;
        if (_cursor.isNull(_cursorIndexOfCellularLteSignalStrength)) {
          _tmpCellularLteSignalStrength = null;
        } else {
          _tmpCellularLteSignalStrength = _cursor.getInt(_cursorIndexOfCellularLteSignalStrength);
        }
        _item.setCellularLteSignalStrength(_tmpCellularLteSignalStrength);
        final Integer _tmpCellularLteDbm;
        if (_cursor.isNull(_cursorIndexOfCellularLteDbm)) {
          _tmpCellularLteDbm = null;
        } else {
          _tmpCellularLteDbm = _cursor.getInt(_cursorIndexOfCellularLteDbm);
        }
        _item.setCellularLteDbm(_tmpCellularLteDbm);
        final Integer _tmpCellularLteAsu;
        if (_cursor.isNull(_cursorIndexOfCellularLteAsu)) {
          _tmpCellularLteAsu = null;
        } else {
          _tmpCellularLteAsu = _cursor.getInt(_cursorIndexOfCellularLteAsu);
        }
        _item.setCellularLteAsu(_tmpCellularLteAsu);
        final Integer _tmpCellularLteLevel;
        if (_cursor.isNull(_cursorIndexOfCellularLteLevel)) {
          _tmpCellularLteLevel = null;
        } else {
          _tmpCellularLteLevel = _cursor.getInt(_cursorIndexOfCellularLteLevel);
        }
        _item.setCellularLteLevel(_tmpCellularLteLevel);
        final Integer _tmpCellularNrAsu;
        if (_cursor.isNull(_cursorIndexOfCellularNrAsu)) {
          _tmpCellularNrAsu = null;
        } else {
          _tmpCellularNrAsu = _cursor.getInt(_cursorIndexOfCellularNrAsu);
        }
        _item.setCellularNrAsu(_tmpCellularNrAsu);
        final Integer _tmpCellularNrLevel;
        if (_cursor.isNull(_cursorIndexOfCellularNrLevel)) {
          _tmpCellularNrLevel = null;
        } else {
          _tmpCellularNrLevel = _cursor.getInt(_cursorIndexOfCellularNrLevel);
        }
        _item.setCellularNrLevel(_tmpCellularNrLevel);
        final Integer _tmpCellularNrDbm;
        if (_cursor.isNull(_cursorIndexOfCellularNrDbm)) {
          _tmpCellularNrDbm = null;
        } else {
          _tmpCellularNrDbm = _cursor.getInt(_cursorIndexOfCellularNrDbm);
        }
        _item.setCellularNrDbm(_tmpCellularNrDbm);
        final Integer _tmpCellularNrCsiRsrp;
        if (_cursor.isNull(_cursorIndexOfCellularNrCsiRsrp)) {
          _tmpCellularNrCsiRsrp = null;
        } else {
          _tmpCellularNrCsiRsrp = _cursor.getInt(_cursorIndexOfCellularNrCsiRsrp);
        }
        _item.setCellularNrCsiRsrp(_tmpCellularNrCsiRsrp);
        final Integer _tmpCellularNrCsiRsrq;
        if (_cursor.isNull(_cursorIndexOfCellularNrCsiRsrq)) {
          _tmpCellularNrCsiRsrq = null;
        } else {
          _tmpCellularNrCsiRsrq = _cursor.getInt(_cursorIndexOfCellularNrCsiRsrq);
        }
        _item.setCellularNrCsiRsrq(_tmpCellularNrCsiRsrq);
        final Integer _tmpCellularGsmDbm;
        if (_cursor.isNull(_cursorIndexOfCellularGsmDbm)) {
          _tmpCellularGsmDbm = null;
        } else {
          _tmpCellularGsmDbm = _cursor.getInt(_cursorIndexOfCellularGsmDbm);
        }
        _item.setCellularGsmDbm(_tmpCellularGsmDbm);
        final Integer _tmpCellularNrCsiSinr;
        if (_cursor.isNull(_cursorIndexOfCellularNrCsiSinr)) {
          _tmpCellularNrCsiSinr = null;
        } else {
          _tmpCellularNrCsiSinr = _cursor.getInt(_cursorIndexOfCellularNrCsiSinr);
        }
        _item.setCellularNrCsiSinr(_tmpCellularNrCsiSinr);
        final Integer _tmpCellularNrSsRsrp;
        if (_cursor.isNull(_cursorIndexOfCellularNrSsRsrp)) {
          _tmpCellularNrSsRsrp = null;
        } else {
          _tmpCellularNrSsRsrp = _cursor.getInt(_cursorIndexOfCellularNrSsRsrp);
        }
        _item.setCellularNrSsRsrp(_tmpCellularNrSsRsrp);
        final Integer _tmpCellularNrSsRsrq;
        if (_cursor.isNull(_cursorIndexOfCellularNrSsRsrq)) {
          _tmpCellularNrSsRsrq = null;
        } else {
          _tmpCellularNrSsRsrq = _cursor.getInt(_cursorIndexOfCellularNrSsRsrq);
        }
        _item.setCellularNrSsRsrq(_tmpCellularNrSsRsrq);
        final Integer _tmpCellularNrSsSinr;
        if (_cursor.isNull(_cursorIndexOfCellularNrSsSinr)) {
          _tmpCellularNrSsSinr = null;
        } else {
          _tmpCellularNrSsSinr = _cursor.getInt(_cursorIndexOfCellularNrSsSinr);
        }
        _item.setCellularNrSsSinr(_tmpCellularNrSsSinr);
        final Integer _tmpCellularGsmAsu;
        if (_cursor.isNull(_cursorIndexOfCellularGsmAsu)) {
          _tmpCellularGsmAsu = null;
        } else {
          _tmpCellularGsmAsu = _cursor.getInt(_cursorIndexOfCellularGsmAsu);
        }
        _item.setCellularGsmAsu(_tmpCellularGsmAsu);
        final Integer _tmpCellularGsmLevel;
        if (_cursor.isNull(_cursorIndexOfCellularGsmLevel)) {
          _tmpCellularGsmLevel = null;
        } else {
          _tmpCellularGsmLevel = _cursor.getInt(_cursorIndexOfCellularGsmLevel);
        }
        _item.setCellularGsmLevel(_tmpCellularGsmLevel);
        final Integer _tmpCellularArfcn;
        if (_cursor.isNull(_cursorIndexOfCellularArfcn)) {
          _tmpCellularArfcn = null;
        } else {
          _tmpCellularArfcn = _cursor.getInt(_cursorIndexOfCellularArfcn);
        }
        _item.setCellularArfcn(_tmpCellularArfcn);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfCellularOverrideNetworkType)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfCellularOverrideNetworkType);
        }
        // The override network type text goes back through OverrideNetworkTypeConverter. NULL
        // arrives at the converter as null.
        _item.setCellularOverrideNetworkType(OverrideNetworkTypeConverter.stringToOverrideNetworkType(_tmp_5));
        final Integer _tmpCellularPci;
        if (_cursor.isNull(_cursorIndexOfCellularPci)) {
          _tmpCellularPci = null;
        } else {
          _tmpCellularPci = _cursor.getInt(_cursorIndexOfCellularPci);
        }
        _item.setCellularPci(_tmpCellularPci);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfCellularMccmnc)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfCellularMccmnc);
        }
        // The operator code text is rebuilt into its switchable form by QSSwitchableConverter, the
        // reverse of the write at position 40.
        _item.setCellularMccmnc(QSSwitchableConverter.stringToQSSwitchable(_tmp_6));
        final Double _tmpLocationLatitude;
        if (_cursor.isNull(_cursorIndexOfLocationLatitude)) {
          _tmpLocationLatitude = null;
        } else {
          _tmpLocationLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
        }
        // Latitude and the other location doubles read with getDouble, matching the bindDouble
        // used when writing. The value in the column reaches the setter at full double precision.
        _item.setLocationLatitude(_tmpLocationLatitude);
        final Double _tmpLocationLongitude;
        if (_cursor.isNull(_cursorIndexOfLocationLongitude)) {
          _tmpLocationLongitude = null;
        } else {
          _tmpLocationLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
        }
        _item.setLocationLongitude(_tmpLocationLongitude);
        final String _tmpLocationCity;
        if (_cursor.isNull(_cursorIndexOfLocationCity)) {
          _tmpLocationCity = null;
        } else {
          _tmpLocationCity = _cursor.getString(_cursorIndexOfLocationCity);
        }
        _item.setLocationCity(_tmpLocationCity);
        final String _tmpLocationCountry;
        if (_cursor.isNull(_cursorIndexOfLocationCountry)) {
          _tmpLocationCountry = null;
        } else {
          _tmpLocationCountry = _cursor.getString(_cursorIndexOfLocationCountry);
        }
        _item.setLocationCountry(_tmpLocationCountry);
        final String _tmpLocationCountryCode;
        if (_cursor.isNull(_cursorIndexOfLocationCountryCode)) {
          _tmpLocationCountryCode = null;
        } else {
          _tmpLocationCountryCode = _cursor.getString(_cursorIndexOfLocationCountryCode);
        }
        _item.setLocationCountryCode(_tmpLocationCountryCode);
        final String _tmpLocationCounty;
        if (_cursor.isNull(_cursorIndexOfLocationCounty)) {
          _tmpLocationCounty = null;
        } else {
          _tmpLocationCounty = _cursor.getString(_cursorIndexOfLocationCounty);
        }
        _item.setLocationCounty(_tmpLocationCounty);
        final String _tmpLocationPostalCode;
        if (_cursor.isNull(_cursorIndexOfLocationPostalCode)) {
          _tmpLocationPostalCode = null;
        } else {
          _tmpLocationPostalCode = _cursor.getString(_cursorIndexOfLocationPostalCode);
        }
        _item.setLocationPostalCode(_tmpLocationPostalCode);
        final String _tmpLocationState;
        if (_cursor.isNull(_cursorIndexOfLocationState)) {
          _tmpLocationState = null;
        } else {
          _tmpLocationState = _cursor.getString(_cursorIndexOfLocationState);
        }
        _item.setLocationState(_tmpLocationState);
        final String _tmpIspIp;
        if (_cursor.isNull(_cursorIndexOfIspIp)) {
          _tmpIspIp = null;
        } else {
          _tmpIspIp = _cursor.getString(_cursorIndexOfIspIp);
        }
        _item.setIspIp(_tmpIspIp);
        final Double _tmpLocationAmplitude;
        if (_cursor.isNull(_cursorIndexOfLocationAmplitude)) {
          _tmpLocationAmplitude = null;
        } else {
          _tmpLocationAmplitude = _cursor.getDouble(_cursorIndexOfLocationAmplitude);
        }
        _item.setLocationAmplitude(_tmpLocationAmplitude);
        final Double _tmpLocationAvgSpeed;
        if (_cursor.isNull(_cursorIndexOfLocationAvgSpeed)) {
          _tmpLocationAvgSpeed = null;
        } else {
          _tmpLocationAvgSpeed = _cursor.getDouble(_cursorIndexOfLocationAvgSpeed);
        }
        _item.setLocationAvgSpeed(_tmpLocationAvgSpeed);
        final Double _tmpLocationBestAccuracy;
        if (_cursor.isNull(_cursorIndexOfLocationBestAccuracy)) {
          _tmpLocationBestAccuracy = null;
        } else {
          _tmpLocationBestAccuracy = _cursor.getDouble(_cursorIndexOfLocationBestAccuracy);
        }
        _item.setLocationBestAccuracy(_tmpLocationBestAccuracy);
        final Double _tmpLocationWorstAccuracy;
        if (_cursor.isNull(_cursorIndexOfLocationWorstAccuracy)) {
          _tmpLocationWorstAccuracy = null;
        } else {
          _tmpLocationWorstAccuracy = _cursor.getDouble(_cursorIndexOfLocationWorstAccuracy);
        }
        _item.setLocationWorstAccuracy(_tmpLocationWorstAccuracy);
        final boolean _tmpLocationEnabled;
        final int _tmp_7;
        // There is no isNull check here, because locationEnabled is a primitive boolean. Any
        // nonzero integer reads as true, so a stored 1 becomes true and a stored 0 becomes false.
        _tmp_7 = _cursor.getInt(_cursorIndexOfLocationEnabled);
        _tmpLocationEnabled = _tmp_7 != 0;
        _item.setLocationEnabled(_tmpLocationEnabled);
        final Long _tmpNetworkQSGlobalTraffic;
        if (_cursor.isNull(_cursorIndexOfNetworkQSGlobalTraffic)) {
          _tmpNetworkQSGlobalTraffic = null;
        } else {
          _tmpNetworkQSGlobalTraffic = _cursor.getLong(_cursorIndexOfNetworkQSGlobalTraffic);
        }
        _item.setNetworkQSGlobalTraffic(_tmpNetworkQSGlobalTraffic);
        final Integer _tmpAllTechnos;
        if (_cursor.isNull(_cursorIndexOfAllTechnos)) {
          _tmpAllTechnos = null;
        } else {
          _tmpAllTechnos = _cursor.getInt(_cursorIndexOfAllTechnos);
        }
        _item.setAllTechnos(_tmpAllTechnos);
        final String _tmpExternalIP;
        if (_cursor.isNull(_cursorIndexOfExternalIP)) {
          _tmpExternalIP = null;
        } else {
          _tmpExternalIP = _cursor.getString(_cursorIndexOfExternalIP);
        }
        _item.setExternalIP(_tmpExternalIP);
        final String _tmpSignal;
        if (_cursor.isNull(_cursorIndexOfSignal)) {
          _tmpSignal = null;
        } else {
          _tmpSignal = _cursor.getString(_cursorIndexOfSignal);
        }
        _item.setSignal(_tmpSignal);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfWifiSSID)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfWifiSSID);
        }
        _item.setWifiSSID(QSSwitchableConverter.stringToQSSwitchable(_tmp_8));
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfWifiBSSID)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfWifiBSSID);
        }
        _item.setWifiBSSID(QSSwitchableConverter.stringToQSSwitchable(_tmp_9));
        final Integer _tmpWifiRssi;
        if (_cursor.isNull(_cursorIndexOfWifiRssi)) {
          _tmpWifiRssi = null;
        } else {
          _tmpWifiRssi = _cursor.getInt(_cursorIndexOfWifiRssi);
        }
        _item.setWifiRssi(_tmpWifiRssi);
        final boolean _tmpWifiEnabled;
        final int _tmp_10;
        // wifiEnabled uses the same nonzero test as locationEnabled, with no null branch.
        _tmp_10 = _cursor.getInt(_cursorIndexOfWifiEnabled);
        _tmpWifiEnabled = _tmp_10 != 0;
        _item.setWifiEnabled(_tmpWifiEnabled);
        final Integer _tmpWifiLinkSpeed;
        if (_cursor.isNull(_cursorIndexOfWifiLinkSpeed)) {
          _tmpWifiLinkSpeed = null;
        } else {
          _tmpWifiLinkSpeed = _cursor.getInt(_cursorIndexOfWifiLinkSpeed);
        }
        _item.setWifiLinkSpeed(_tmpWifiLinkSpeed);
        final String _tmpWifiLinkSpeedUnit;
        if (_cursor.isNull(_cursorIndexOfWifiLinkSpeedUnit)) {
          _tmpWifiLinkSpeedUnit = null;
        } else {
          _tmpWifiLinkSpeedUnit = _cursor.getString(_cursorIndexOfWifiLinkSpeedUnit);
        }
        _item.setWifiLinkSpeedUnit(_tmpWifiLinkSpeedUnit);
        final Integer _tmpWifiChannelFrequency;
        if (_cursor.isNull(_cursorIndexOfWifiChannelFrequency)) {
          _tmpWifiChannelFrequency = null;
        } else {
          _tmpWifiChannelFrequency = _cursor.getInt(_cursorIndexOfWifiChannelFrequency);
        }
        _item.setWifiChannelFrequency(_tmpWifiChannelFrequency);
        final String _tmpWifiDeviceMac;
        if (_cursor.isNull(_cursorIndexOfWifiDeviceMac)) {
          _tmpWifiDeviceMac = null;
        } else {
          _tmpWifiDeviceMac = _cursor.getString(_cursorIndexOfWifiDeviceMac);
        }
        _item.setWifiDeviceMac(_tmpWifiDeviceMac);
        final String _tmpWifiRouterMac;
        if (_cursor.isNull(_cursorIndexOfWifiRouterMac)) {
          _tmpWifiRouterMac = null;
        } else {
          _tmpWifiRouterMac = _cursor.getString(_cursorIndexOfWifiRouterMac);
        }
        _item.setWifiRouterMac(_tmpWifiRouterMac);
        final Boolean _tmpWifiHiddenSsid;
        final Integer _tmp_11;
        // The hidden-SSID flag is read in two steps, NULL to a null Integer and then that Integer
        // to a Boolean. The mapping is NULL to null, 0 to false, and 1 or any other nonzero value
        // to true, mirroring the write side.
        if (_cursor.isNull(_cursorIndexOfWifiHiddenSsid)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getInt(_cursorIndexOfWifiHiddenSsid);
        }
        if (_tmp_11 == null) {
          _tmpWifiHiddenSsid = null;
        } else {
          _tmpWifiHiddenSsid = _tmp_11 != 0;
        }
        _item.setWifiHiddenSsid(_tmpWifiHiddenSsid);
        final Integer _tmpWifiNetworkId;
        if (_cursor.isNull(_cursorIndexOfWifiNetworkId)) {
          _tmpWifiNetworkId = null;
        } else {
          _tmpWifiNetworkId = _cursor.getInt(_cursorIndexOfWifiNetworkId);
        }
        _item.setWifiNetworkId(_tmpWifiNetworkId);
        final String _tmpWifiSecurityKey;
        if (_cursor.isNull(_cursorIndexOfWifiSecurityKey)) {
          _tmpWifiSecurityKey = null;
        } else {
          _tmpWifiSecurityKey = _cursor.getString(_cursorIndexOfWifiSecurityKey);
        }
        _item.setWifiSecurityKey(_tmpWifiSecurityKey);
        final String _tmpWifiVenueName;
        if (_cursor.isNull(_cursorIndexOfWifiVenueName)) {
          _tmpWifiVenueName = null;
        } else {
          _tmpWifiVenueName = _cursor.getString(_cursorIndexOfWifiVenueName);
        }
        _item.setWifiVenueName(_tmpWifiVenueName);
        final Integer _tmpWifiCenterFreq0;
        if (_cursor.isNull(_cursorIndexOfWifiCenterFreq0)) {
          _tmpWifiCenterFreq0 = null;
        } else {
          _tmpWifiCenterFreq0 = _cursor.getInt(_cursorIndexOfWifiCenterFreq0);
        }
        _item.setWifiCenterFreq0(_tmpWifiCenterFreq0);
        final Integer _tmpWifiCenterFreq1;
        if (_cursor.isNull(_cursorIndexOfWifiCenterFreq1)) {
          _tmpWifiCenterFreq1 = null;
        } else {
          _tmpWifiCenterFreq1 = _cursor.getInt(_cursorIndexOfWifiCenterFreq1);
        }
        _item.setWifiCenterFreq1(_tmpWifiCenterFreq1);
        final String _tmpWifiCarrierName;
        if (_cursor.isNull(_cursorIndexOfWifiCarrierName)) {
          _tmpWifiCarrierName = null;
        } else {
          _tmpWifiCarrierName = _cursor.getString(_cursorIndexOfWifiCarrierName);
        }
        _item.setWifiCarrierName(_tmpWifiCarrierName);
        final String _tmp_12;
        if (_cursor.isNull(_cursorIndexOfWifiBandwidth)) {
          _tmp_12 = null;
        } else {
          _tmp_12 = _cursor.getString(_cursorIndexOfWifiBandwidth);
        }
        // The bandwidth text is turned back into its type with textToWifiBandWidth, which must
        // understand what wifiBandWidthToString wrote.
        _item.setWifiBandwidth(WifiBandWidthConverter.textToWifiBandWidth(_tmp_12));
        final String _tmpWifiDhcpDns1;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpDns1)) {
          _tmpWifiDhcpDns1 = null;
        } else {
          _tmpWifiDhcpDns1 = _cursor.getString(_cursorIndexOfWifiDhcpDns1);
        }
        _item.setWifiDhcpDns1(_tmpWifiDhcpDns1);
        final String _tmpWifiDhcpDns2;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpDns2)) {
          _tmpWifiDhcpDns2 = null;
        } else {
          _tmpWifiDhcpDns2 = _cursor.getString(_cursorIndexOfWifiDhcpDns2);
        }
        _item.setWifiDhcpDns2(_tmpWifiDhcpDns2);
        final String _tmpWifiDhcpDefaultGateway;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpDefaultGateway)) {
          _tmpWifiDhcpDefaultGateway = null;
        } else {
          _tmpWifiDhcpDefaultGateway = _cursor.getString(_cursorIndexOfWifiDhcpDefaultGateway);
        }
        _item.setWifiDhcpDefaultGateway(_tmpWifiDhcpDefaultGateway);
        final String _tmpWifiDhcpIpAdress;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpIpAdress)) {
          _tmpWifiDhcpIpAdress = null;
        } else {
          _tmpWifiDhcpIpAdress = _cursor.getString(_cursorIndexOfWifiDhcpIpAdress);
        }
        _item.setWifiDhcpIpAdress(_tmpWifiDhcpIpAdress);
        final String _tmpWifiDhcpLeaseDuration;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpLeaseDuration)) {
          _tmpWifiDhcpLeaseDuration = null;
        } else {
          _tmpWifiDhcpLeaseDuration = _cursor.getString(_cursorIndexOfWifiDhcpLeaseDuration);
        }
        _item.setWifiDhcpLeaseDuration(_tmpWifiDhcpLeaseDuration);
        final String _tmpWifiDhcpNetMask;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpNetMask)) {
          _tmpWifiDhcpNetMask = null;
        } else {
          _tmpWifiDhcpNetMask = _cursor.getString(_cursorIndexOfWifiDhcpNetMask);
        }
        _item.setWifiDhcpNetMask(_tmpWifiDhcpNetMask);
        final String _tmpWifiDhcpServerAdress;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpServerAdress)) {
          _tmpWifiDhcpServerAdress = null;
        } else {
          _tmpWifiDhcpServerAdress = _cursor.getString(_cursorIndexOfWifiDhcpServerAdress);
        }
        _item.setWifiDhcpServerAdress(_tmpWifiDhcpServerAdress);
        final Integer _tmpLinkDownStreamBandwidthKbps;
        if (_cursor.isNull(_cursorIndexOfLinkDownStreamBandwidthKbps)) {
          _tmpLinkDownStreamBandwidthKbps = null;
        } else {
          _tmpLinkDownStreamBandwidthKbps = _cursor.getInt(_cursorIndexOfLinkDownStreamBandwidthKbps);
        }
        // The link bandwidth values are read with getInt into Integer setters, although they were
        // written with bindLong.
        _item.setLinkDownStreamBandwidthKbps(_tmpLinkDownStreamBandwidthKbps);
        final Integer _tmpLinkUpStreamBandwidthKbps;
        if (_cursor.isNull(_cursorIndexOfLinkUpStreamBandwidthKbps)) {
          _tmpLinkUpStreamBandwidthKbps = null;
        } else {
          _tmpLinkUpStreamBandwidthKbps = _cursor.getInt(_cursorIndexOfLinkUpStreamBandwidthKbps);
        }
        _item.setLinkUpStreamBandwidthKbps(_tmpLinkUpStreamBandwidthKbps);
        final Boolean _tmpRoaming;
        final Integer _tmp_13;
        // The roaming flag uses the same NULL-aware two-step read as the hidden-SSID flag, so
        // null, false and true all survive the round trip.
        if (_cursor.isNull(_cursorIndexOfRoaming)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getInt(_cursorIndexOfRoaming);
        }
        if (_tmp_13 == null) {
          _tmpRoaming = null;
        } else {
          _tmpRoaming = _tmp_13 != 0;
        }
        _item.setRoaming(_tmpRoaming);
        final Integer _tmpChannelNumber;
        if (_cursor.isNull(_cursorIndexOfChannelNumber)) {
          _tmpChannelNumber = null;
        } else {
          _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
        }
        _item.setChannelNumber(_tmpChannelNumber);
        final String _tmpCellBandwidths;
        if (_cursor.isNull(_cursorIndexOfCellBandwidths)) {
          _tmpCellBandwidths = null;
        } else {
          _tmpCellBandwidths = _cursor.getString(_cursorIndexOfCellBandwidths);
        }
        _item.setCellBandwidths(_tmpCellBandwidths);
        final Float _tmpBatteryLevel;
        if (_cursor.isNull(_cursorIndexOfBatteryLevel)) {
          _tmpBatteryLevel = null;
        } else {
          // This value was written with bindDouble but is read with getFloat into a Float. A
          // stored double is narrowed to float precision, so 0.123456789 reads back as about
          // 0.12345679.
          _tmpBatteryLevel = _cursor.getFloat(_cursorIndexOfBatteryLevel);
        }
        _item.setBatteryLevel(_tmpBatteryLevel);
        final Float _tmpPacketLoss;
        if (_cursor.isNull(_cursorIndexOfPacketLoss)) {
          _tmpPacketLoss = null;
        } else {
          _tmpPacketLoss = _cursor.getFloat(_cursorIndexOfPacketLoss);
        }
        _item.setPacketLoss(_tmpPacketLoss);
        final Long _tmpIdCycle;
        if (_cursor.isNull(_cursorIndexOfIdCycle)) {
          _tmpIdCycle = null;
        } else {
          // The cycle id stays a nullable Long. For rows returned by this query it is always the
          // requested idCycle, because NULL can never satisfy the WHERE clause.
          _tmpIdCycle = _cursor.getLong(_cursorIndexOfIdCycle);
        }
        _item.setIdCycle(_tmpIdCycle);
        final String _tmp_14;
        if (_cursor.isNull(_cursorIndexOfAction)) {
          _tmp_14 = null;
        } else {
          _tmp_14 = _cursor.getString(_cursorIndexOfAction);
        }
        // The action text is mapped back through stringToQSActionType, the reverse of the write at
        // position 91.
        _item.setAction(QSActionTypeConverter.stringToQSActionType(_tmp_14));
        final String _tmpUrl;
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _tmpUrl = null;
        } else {
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        }
        _item.setUrl(_tmpUrl);
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          // The id read here is the value update() and deleteQSTest() later match against. Passing
          // an entity from this list to update() therefore targets the same row.
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final Long _tmpTotalDuration;
        if (_cursor.isNull(_cursorIndexOfTotalDuration)) {
          _tmpTotalDuration = null;
        } else {
          _tmpTotalDuration = _cursor.getLong(_cursorIndexOfTotalDuration);
        }
        _item.setTotalDuration(_tmpTotalDuration);
        final Long _tmpLaunchDuration;
        if (_cursor.isNull(_cursorIndexOfLaunchDuration)) {
          _tmpLaunchDuration = null;
        } else {
          _tmpLaunchDuration = _cursor.getLong(_cursorIndexOfLaunchDuration);
        }
        // launchDuration is the last column copied, and once it is set the entity is complete.
        _item.setLaunchDuration(_tmpLaunchDuration);
        _result.add(_item);
      }
      // Returns the filled list. Its order is exactly the cursor order, since items are appended
      // one per row and never sorted again.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even when a column lookup or a
      // converter throws. The query object goes back to the pool either way.
      _cursor.close();
      _statement.release();
    }
  }

  // Reports no converter instances to supply, because every converter in this class is called
  // through static methods on its class rather than through an object the database must provide.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
