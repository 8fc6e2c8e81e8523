/*
 * Stores QSTrace rows in the SQLite table QSTrace through Room and reads them back grouped by
 * test. The constructor builds two reusable statement adapters over the shared RoomDatabase. One
 * inserts a row. The other rewrites every column of the row whose id matches. Both turn the
 * entity's getters into positional parameters: dates, enum-like values and network state go
 * through the converter classes, and booleans are stored as 0 or 1. insert and update each run
 * their adapter inside their own transaction, while getAllTracesFromIdTest selects one test's rows
 * ordered by date and rebuilds entities by reversing the same conversions.
 */
package melnenix.Database.room.Dao;

import android.database.Cursor;
import android.net.NetworkInfo;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import melnenix.Database.room.Converters.DateConverter;
import melnenix.Database.room.Converters.NRStateConverter;
import melnenix.Database.room.Converters.NetworkFamilyConverter;
import melnenix.Database.room.Converters.NetworkInfoStateConverter;
import melnenix.Database.room.Converters.NetworkTypeConverter;
import melnenix.Database.room.Converters.OverrideNetworkTypeConverter;
import melnenix.Database.room.Converters.QSLocationConverter;
import melnenix.Database.room.Entities.QSTrace;
import melnenix.SystemMetrics.Job.NRState;
import melnenix.SystemMetrics.Job.QSLocationProvider;
import melnenix.TestModule.Model.QSNetworkFamily;
import melnenix.TestModule.Model.QSNetworkTechno;
import melnenix.TestModule.Model.QSOverrideNetworkType;

/**
 * Implements QSTraceDao against a single RoomDatabase. Apart from the two adapters built once in
 * the constructor, an instance keeps no state between calls, so one instance can serve every
 * insert, update and query. The SQL text, the bind positions in both adapters, the cursor column
 * lookups and the QSTrace constructor call all describe the same column set. Adding, removing or
 * reordering a column means changing all of them together, or values land in the wrong columns
 * without any error.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QSTraceDao_Impl implements QSTraceDao {
  // Database handle shared by both adapters and by the query method. Every public operation first
  // calls assertNotSuspendingTransaction on it. The write methods then bracket their work with
  // beginTransaction and endTransaction on it. The read method passes it to DBUtil.query.
  private final RoomDatabase __db;

  // Owns the INSERT statement for QSTrace. insert hands it one entity. The adapter acquires its
  // shared compiled statement, calls bind to fill parameters 1 to 93, executes, and returns the
  // row id the database reports for the new row.
  private final EntityInsertionAdapter<QSTrace> __insertionAdapterOfQSTrace;

  // Owns the UPDATE statement. Its handle method binds one entity into parameters 1 to 94,
  // executes, and returns the number of rows the statement changed. update passes that count back
  // to its caller unchanged.
  private final EntityDeletionOrUpdateAdapter<QSTrace> __updateAdapterOfQSTrace;

  // Only stores the database and creates the two adapter objects. The adapters keep the SQL text
  // and the bind logic. Their statements are compiled when insert or update first acquires them,
  // not here, so building the DAO does not run any SQL.
  public QSTraceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter subclass. The library calls createQuery to get the SQL to compile, and
    // calls bind each time an entity is inserted. This class never calls either method directly.
    this.__insertionAdapterOfQSTrace = new EntityInsertionAdapter<QSTrace>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a duplicate key, fail the statement with
        // an exception instead of replacing or skipping the row. That exception leaves insert
        // before setTransactionSuccessful, so nothing is committed. Placeholders are positional.
        // Position 1 is date and position 93 is id, in the order the columns are listed.
        // Reordering this list without renumbering bind stores values in the wrong columns.
        return "INSERT OR ABORT INTO `QSTrace` (`date`,`eventName`,`tag`,`cellularCid`,`cellularLac`,`cellularMccmnc`,`signalDbm`,`signalQuality`,`lteRsrp`,`lteRsrq`,`lteRssnr`,`lteCqi`,`lteDbm`,`lteAsu`,`lteLevel`,`nrAsu`,`nrLevel`,`nrDbm`,`nrCsiRsrp`,`nrCsiRsrq`,`nrCsiSinr`,`nrSsRsrp`,`nrSsRsrq`,`nrSsSinr`,`gsmAsu`,`gsmLevel`,`lteSignalStrength`,`gsmBitErrorRate`,`gsmDbm`,`cdmaDbm`,`cdmaEcio`,`evdoDbm`,`evdoEcio`,`evdoSnr`,`tdScdmaRscp`,`gsmSignalStrength`,`nrState`,`overrideNetworkType`,`linkDownstreamBandwidth`,`linkUpstreamBandwidth`,`isRoaming`,`channelNumber`,`cellBandwidths`,`locationGpsEnabled`,`locationLatitude`,`locationLongitude`,`locationSpeed`,`locationAccuracy`,`locationProvider`,`networkTechno`,`networkType`,`networkTechnoEnum`,`networkTypeEnum`,`networkGlobalDLTraffic`,`networkGlobalULTraffic`,`testTraffic`,`networkInternalIP`,`networkIsConnected`,`networkIsAvailable`,`networkState`,`networkIsRoaming`,`wifiEnabled`,`wifiSSID`,`wifiBSSID`,`wifiRssi`,`wifiLinkSpeed`,`wifiLinkSpeedUnit`,`wifiChannelFrequency`,`wifiDeviceMac`,`wifiRouterMac`,`wifiHiddenSsid`,`wifiNetworkId`,`wifiSecurityKey`,`wifiVenueName`,`wifiCenterFreq0`,`wifiCenterFreq1`,`wifiCarrierName`,`wifiBandWidth`,`wifiDhcpDns1`,`wifiDhcpDns2`,`wifiDhcpDefaultGateway`,`wifiDhcpIpAdress`,`wifiDhcpLeaseDuration`,`wifiDhcpNetMask`,`wifiDhcpServerAdress`,`cellular_arfcn`,`cellular_pci`,`cellular_bands`,`cellular_bandwidth`,`streamingState`,`streamingQuality`,`id_test`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills all 93 parameters from one entity, in column order. Nullable fields share one
      // pattern: a null getter result binds SQL NULL; otherwise the value goes through bindLong,
      // bindString or bindDouble according to its type, and Integer values widen to long. Each
      // getter is called twice, once for the null test and once for the value, so a getter must
      // return the same value on both calls. Otherwise a value that turns null between the two
      // calls would fail on unboxing.
      @Override
      public void bind(SupportSQLiteStatement stmt, QSTrace value) {
        final Long _tmp;
        // DateConverter turns the Date into a Long before binding. Whatever Long it returns is
        // stored in the date column, and a null result binds NULL. The query method later sorts on
        // this stored number, so the converter's encoding decides the order of traces.
        _tmp = DateConverter.dateToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.getEventName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventName());
        }
        // From tag through gsmSignalStrength (positions 3 to 36, apart from the text columns) each
        // field is an optional Integer bound with bindLong. The read path turns each back into an
        // Integer with getInt. NULL comes back as null rather than 0, so an unset measurement
        // stays distinct from a reading of zero.
        if (value.getTag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTag());
        }
        if (value.getCellularCid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCellularCid());
        }
        if (value.getCellularLac() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCellularLac());
        }
        // cellularMccmnc is bound as text rather than a number, so its exact characters, including
        // any leading zeros, are stored and read back unchanged.
        if (value.getCellularMccmnc() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCellularMccmnc());
        }
        if (value.getSignalDbm() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSignalDbm());
        }
        if (value.getSignalQuality() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSignalQuality());
        }
        if (value.getLteRsrp() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getLteRsrp());
        }
        if (value.getLteRsrq() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getLteRsrq());
        }
        if (value.getLteRssnr() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLteRssnr());
        }
        if (value.getLteCqi() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getLteCqi());
        }
        if (value.getLteDbm() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getLteDbm());
        }
        if (value.getLteAsu() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getLteAsu());
        }
        if (value.getLteLevel() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getLteLevel());
        }
        if (value.getNrAsu() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getNrAsu());
        }
        if (value.getNrLevel() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getNrLevel());
        }
        if (value.getNrDbm() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getNrDbm());
        }
        if (value.getNrCsiRsrp() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getNrCsiRsrp());
        }
        if (value.getNrCsiRsrq() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getNrCsiRsrq());
        }
        if (value.getNrCsiSinr() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getNrCsiSinr());
        }
        if (value.getNrSsRsrp() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getNrSsRsrp());
        }
        if (value.getNrSsRsrq() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getNrSsRsrq());
        }
        if (value.getNrSsSinr() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getNrSsSinr());
        }
        if (value.getGsmAsu() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getGsmAsu());
        }
        if (value.getGsmLevel() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.getGsmLevel());
        }
        if (value.getLteSignalStrength() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getLteSignalStrength());
        }
        if (value.getGsmBitErrorRate() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.getGsmBitErrorRate());
        }
        if (value.getGsmDbm() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.getGsmDbm());
        }
        if (value.getCdmaDbm() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, value.getCdmaDbm());
        }
        if (value.getCdmaEcio() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.getCdmaEcio());
        }
        if (value.getEvdoDbm() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, value.getEvdoDbm());
        }
        if (value.getEvdoEcio() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, value.getEvdoEcio());
        }
        if (value.getEvdoSnr() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, value.getEvdoSnr());
        }
        if (value.getTdScdmaRscp() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.getTdScdmaRscp());
        }
        if (value.getGsmSignalStrength() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getGsmSignalStrength());
        }
        final String _tmp_1;
        // The NRState value is stored as the string NRStateConverter.nrStateToString produces, or
        // as NULL when that string is null. Reading calls NRStateConverter.stringToNsState on the
        // stored text. The two converter methods must stay inverse to each other, or rows come
        // back with a different state than was saved.
        _tmp_1 = NRStateConverter.nrStateToString(value.getNrState());
        if (_tmp_1 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_1);
        }
        final String _tmp_2;
        // Same text round trip for the override network type.
        // OverrideNetworkTypeConverter.overrideNetworkTypeToString writes here, and
        // stringToOverrideNetworkType rebuilds the value on read.
        _tmp_2 = OverrideNetworkTypeConverter.overrideNetworkTypeToString(value.getOverrideNetworkType());
        if (_tmp_2 == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, _tmp_2);
        }
        if (value.getLinkDownstreamBandwidth() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindLong(39, value.getLinkDownstreamBandwidth());
        }
        if (value.getLinkUpstreamBandwidth() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindLong(40, value.getLinkUpstreamBandwidth());
        }
        final Integer _tmp_3;
        // A nullable Boolean first becomes a nullable Integer, then is bound. True gives 1, false
        // gives 0, and null gives NULL. For example, isRoaming() returning false yields _tmp_3 = 0
        // and bindLong(41, 0). The same three-way mapping is used for locationGpsEnabled,
        // networkIsConnected, networkIsAvailable, networkIsRoaming and wifiHiddenSsid.
        if (value.isRoaming() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.isRoaming() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindLong(41, _tmp_3);
        }
        if (value.getChannelNumber() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindLong(42, value.getChannelNumber());
        }
        if (value.getCellBandwidths() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getCellBandwidths());
        }
        final Integer _tmp_4;
        if (value.getLocationGpsEnabled() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getLocationGpsEnabled() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindLong(44, _tmp_4);
        }
        // Location values are bound as REAL through bindDouble. The read path rebuilds them as
        // Double objects with getDouble. NULL stays null, so an absent latitude or longitude is
        // not read back as 0.0.
        if (value.getLocationLatitude() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindDouble(45, value.getLocationLatitude());
        }
        if (value.getLocationLongitude() == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindDouble(46, value.getLocationLongitude());
        }
        if (value.getLocationSpeed() == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindDouble(47, value.getLocationSpeed());
        }
        if (value.getLocationAccuracy() == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindDouble(48, value.getLocationAccuracy());
        }
        final String _tmp_5;
        // The location provider goes through QSLocationConverter.qsLocationToString. A null string
        // result binds NULL. On read, textToQSLocationProvider reverses it.
        _tmp_5 = QSLocationConverter.qsLocationToString(value.getLocationProvider());
        if (_tmp_5 == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, _tmp_5);
        }
        final String _tmp_6;
        // The converter pairing is crosswise to the names. The networkTechno column uses
        // NetworkTypeConverter, while the networkType column uses NetworkFamilyConverter on
        // getNetworkType(). The read path keeps the same pairing with stringToNetworkTechno and
        // stringToNetworkFamily, so both sides must be changed together.
        _tmp_6 = NetworkTypeConverter.networkTechnoToString(value.getNetworkTechno());
        if (_tmp_6 == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = NetworkFamilyConverter.networkFamilyToString(value.getNetworkType());
        if (_tmp_7 == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindString(51, _tmp_7);
        }
        // Besides the converter-produced text in networkTechno and networkType, integer values are
        // also stored in networkTechnoEnum and networkTypeEnum. They come from separate getters
        // and are bound independently of the text columns.
        if (value.getNetworkTechnoEnum() == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindLong(52, value.getNetworkTechnoEnum());
        }
        if (value.getNetworkTypeEnum() == null) {
          stmt.bindNull(53);
        } else {
          stmt.bindLong(53, value.getNetworkTypeEnum());
        }
        // Traffic counters are bound with bindLong from Long values. The read path uses getLong
        // into Long objects, so counts beyond the int range are kept whole, unlike the Integer
        // fields read with getInt.
        if (value.getNetworkGlobalDLTraffic() == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindLong(54, value.getNetworkGlobalDLTraffic());
        }
        if (value.getNetworkGlobalULTraffic() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindLong(55, value.getNetworkGlobalULTraffic());
        }
        if (value.getTestTraffic() == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindLong(56, value.getTestTraffic());
        }
        if (value.getNetworkInternalIP() == null) {
          stmt.bindNull(57);
        } else {
          stmt.bindString(57, value.getNetworkInternalIP());
        }
        final Integer _tmp_8;
        if (value.getNetworkIsConnected() == null) {
          _tmp_8 = null;
        } else {
          _tmp_8 = value.getNetworkIsConnected() ? 1 : 0;
        }
        if (_tmp_8 == null) {
          stmt.bindNull(58);
        } else {
          stmt.bindLong(58, _tmp_8);
        }
        final Integer _tmp_9;
        if (value.getNetworkIsAvailable() == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = value.getNetworkIsAvailable() ? 1 : 0;
        }
        if (_tmp_9 == null) {
          stmt.bindNull(59);
        } else {
          stmt.bindLong(59, _tmp_9);
        }
        final String _tmp_10;
        // NetworkInfo.State is stored as the string
        // NetworkInfoStateConverter.networkInfoStateToString yields, and is rebuilt with
        // stringToNetworkInfoState on read. A null string binds NULL.
        _tmp_10 = NetworkInfoStateConverter.networkInfoStateToString(value.getNetworkState());
        if (_tmp_10 == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, _tmp_10);
        }
        final Integer _tmp_11;
        if (value.getNetworkIsRoaming() == null) {
          _tmp_11 = null;
        } else {
          _tmp_11 = value.getNetworkIsRoaming() ? 1 : 0;
        }
        if (_tmp_11 == null) {
          stmt.bindNull(61);
        } else {
          stmt.bindLong(61, _tmp_11);
        }
        final int _tmp_12;
        // wifiEnabled is the only field bound without a null check. Its value is taken as a plain
        // boolean, so this code always writes 1 or 0 at position 62 and never NULL. The read side
        // relies on that and reads it without an isNull test.
        _tmp_12 = value.getWifiEnabled() ? 1 : 0;
        stmt.bindLong(62, _tmp_12);
        if (value.getWifiSSID() == null) {
          stmt.bindNull(63);
        } else {
          stmt.bindString(63, value.getWifiSSID());
        }
        if (value.getWifiBSSID() == null) {
          stmt.bindNull(64);
        } else {
          stmt.bindString(64, value.getWifiBSSID());
        }
        if (value.getWifiRssi() == null) {
          stmt.bindNull(65);
        } else {
          stmt.bindLong(65, value.getWifiRssi());
        }
        if (value.getWifiLinkSpeed() == null) {
          stmt.bindNull(66);
        } else {
          stmt.bindLong(66, value.getWifiLinkSpeed());
        }
        if (value.getWifiLinkSpeedUnit() == null) {
          stmt.bindNull(67);
        } else {
          stmt.bindString(67, value.getWifiLinkSpeedUnit());
        }
        if (value.getWifiChannelFrequency() == null) {
          stmt.bindNull(68);
        } else {
          stmt.bindLong(68, value.getWifiChannelFrequency());
        }
        if (value.getWifiDeviceMac() == null) {
          stmt.bindNull(69);
        } else {
          stmt.bindString(69, value.getWifiDeviceMac());
        }
        if (value.getWifiRouterMac() == null) {
          stmt.bindNull(70);
        } else {
          stmt.bindString(70, value.getWifiRouterMac());
        }
        final Integer _tmp_13;
        if (value.getWifiHiddenSsid() == null) {
          _tmp_13 = null;
        } else {
          _tmp_13 = value.getWifiHiddenSsid() ? 1 : 0;
        }
        if (_tmp_13 == null) {
          stmt.bindNull(71);
        } else {
          stmt.bindLong(71, _tmp_13);
        }
        if (value.getWifiNetworkId() == null) {
          stmt.bindNull(72);
        } else {
          stmt.bindLong(72, value.getWifiNetworkId());
        }
        if (value.getWifiSecurityKey() == null) {
          stmt.bindNull(73);
        } else {
          stmt.bindString(73, value.getWifiSecurityKey());
        }
        if (value.getWifiVenueName() == null) {
          stmt.bindNull(74);
        } else {
          stmt.bindString(74, value.getWifiVenueName());
        }
        if (value.getWifiCenterFreq0() == null) {
          stmt.bindNull(75);
        } else {
          stmt.bindLong(75, value.getWifiCenterFreq0());
        }
        if (value.getWifiCenterFreq1() == null) {
          stmt.bindNull(76);
        } else {
          stmt.bindLong(76, value.getWifiCenterFreq1());
        }
        if (value.getWifiCarrierName() == null) {
          stmt.bindNull(77);
        } else {
          stmt.bindString(77, value.getWifiCarrierName());
        }
        if (value.getWifiBandWidth() == null) {
          stmt.bindNull(78);
        } else {
          stmt.bindLong(78, value.getWifiBandWidth());
        }
        if (value.getWifiDhcpDns1() == null) {
          stmt.bindNull(79);
        } else {
          stmt.bindString(79, value.getWifiDhcpDns1());
        }
        if (value.getWifiDhcpDns2() == null) {
          stmt.bindNull(80);
        } else {
          stmt.bindString(80, value.getWifiDhcpDns2());
        }
        if (value.getWifiDhcpDefaultGateway() == null) {
          stmt.bindNull(81);
        } else {
          stmt.bindString(81, value.getWifiDhcpDefaultGateway());
        }
        if (value.getWifiDhcpIpAdress() == null) {
          stmt.bindNull(82);
        } else {
          stmt.bindString(82, value.getWifiDhcpIpAdress());
        }
        if (value.getWifiDhcpLeaseDuration() == null) {
          stmt.bindNull(83);
        } else {
          stmt.bindString(83, value.getWifiDhcpLeaseDuration());
        }
        if (value.getWifiDhcpNetMask() == null) {
          stmt.bindNull(84);
        } else {
          stmt.bindString(84, value.getWifiDhcpNetMask());
        }
        if (value.getWifiDhcpServerAdress() == null) {
          stmt.bindNull(85);
        } else {
          stmt.bindString(85, value.getWifiDhcpServerAdress());
        }
        // The four cellular_ columns (arfcn, pci, bands, bandwidth) are filled from getters that
        // drop the prefix: getArfcn, getPci, getBands and getBandWidth. The column names in the
        // SQL and in the cursor lookups are what must match the table, not the getter names.
        if (value.getArfcn() == null) {
          stmt.bindNull(86);
        } else {
          stmt.bindLong(86, value.getArfcn());
        }
        if (value.getPci() == null) {
          stmt.bindNull(87);
        } else {
          stmt.bindLong(87, value.getPci());
        }
        if (value.getBands() == null) {
          stmt.bindNull(88);
        } else {
          stmt.bindString(88, value.getBands());
        }
        if (value.getBandWidth() == null) {
          stmt.bindNull(89);
        } else {
          stmt.bindLong(89, value.getBandWidth());
        }
        if (value.getStreamingState() == null) {
          stmt.bindNull(90);
        } else {
          stmt.bindString(90, value.getStreamingState());
        }
        if (value.getStreamingQuality() == null) {
          stmt.bindNull(91);
        } else {
          stmt.bindString(91, value.getStreamingQuality());
        }
        // id_test is the column getAllTracesFromIdTest filters on. A trace bound with a null
        // idTest is stored with NULL there and is never returned by that query, because id_test =
        // ? does not match NULL in SQL.
        if (value.getIdTest() == null) {
          stmt.bindNull(92);
        } else {
          stmt.bindLong(92, value.getIdTest());
        }
        // The id is bound last, at position 93. When getId() is null, NULL is bound, and the row
        // id insertAndReturnId reports for the new row is what insert returns. A caller that built
        // a trace without an id can take the stored key from that return value.
        if (value.getId() == null) {
          stmt.bindNull(93);
        } else {
          stmt.bindLong(93, value.getId());
        }
      }
    };
    // Update adapter over the same database. Its bind repeats the insert binding for positions 1
    // to 93 and adds position 94 for the WHERE clause. Any change to the insert bind must be
    // mirrored here with identical numbering, or updates write shifted values.
    this.__updateAdapterOfQSTrace = new EntityDeletionOrUpdateAdapter<QSTrace>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column, id included, of the rows whose id equals parameter 94. There is
        // no partial update: fields left null in the entity overwrite stored values with NULL, so
        // callers should pass a fully loaded trace, such as one returned by
        // getAllTracesFromIdTest. OR ABORT makes a constraint conflict throw rather than silently
        // skip.
        return "UPDATE OR ABORT `QSTrace` SET `date` = ?,`eventName` = ?,`tag` = ?,`cellularCid` = ?,`cellularLac` = ?,`cellularMccmnc` = ?,`signalDbm` = ?,`signalQuality` = ?,`lteRsrp` = ?,`lteRsrq` = ?,`lteRssnr` = ?,`lteCqi` = ?,`lteDbm` = ?,`lteAsu` = ?,`lteLevel` = ?,`nrAsu` = ?,`nrLevel` = ?,`nrDbm` = ?,`nrCsiRsrp` = ?,`nrCsiRsrq` = ?,`nrCsiSinr` = ?,`nrSsRsrp` = ?,`nrSsRsrq` = ?,`nrSsSinr` = ?,`gsmAsu` = ?,`gsmLevel` = ?,`lteSignalStrength` = ?,`gsmBitErrorRate` = ?,`gsmDbm` = ?,`cdmaDbm` = ?,`cdmaEcio` = ?,`evdoDbm` = ?,`evdoEcio` = ?,`evdoSnr` = ?,`tdScdmaRscp` = ?,`gsmSignalStrength` = ?,`nrState` = ?,`overrideNetworkType` = ?,`linkDownstreamBandwidth` = ?,`linkUpstreamBandwidth` = ?,`isRoaming` = ?,`channelNumber` = ?,`cellBandwidths` = ?,`locationGpsEnabled` = ?,`locationLatitude` = ?,`locationLongitude` = ?,`locationSpeed` = ?,`locationAccuracy` = ?,`locationProvider` = ?,`networkTechno` = ?,`networkType` = ?,`networkTechnoEnum` = ?,`networkTypeEnum` = ?,`networkGlobalDLTraffic` = ?,`networkGlobalULTraffic` = ?,`testTraffic` = ?,`networkInternalIP` = ?,`networkIsConnected` = ?,`networkIsAvailable` = ?,`networkState` = ?,`networkIsRoaming` = ?,`wifiEnabled` = ?,`wifiSSID` = ?,`wifiBSSID` = ?,`wifiRssi` = ?,`wifiLinkSpeed` = ?,`wifiLinkSpeedUnit` = ?,`wifiChannelFrequency` = ?,`wifiDeviceMac` = ?,`wifiRouterMac` = ?,`wifiHiddenSsid` = ?,`wifiNetworkId` = ?,`wifiSecurityKey` = ?,`wifiVenueName` = ?,`wifiCenterFreq0` = ?,`wifiCenterFreq1` = ?,`wifiCarrierName` = ?,`wifiBandWidth` = ?,`wifiDhcpDns1` = ?,`wifiDhcpDns2` = ?,`wifiDhcpDefaultGateway` = ?,`wifiDhcpIpAdress` = ?,`wifiDhcpLeaseDuration` = ?,`wifiDhcpNetMask` = ?,`wifiDhcpServerAdress` = ?,`cellular_arfcn` = ?,`cellular_pci` = ?,`cellular_bands` = ?,`cellular_bandwidth` = ?,`streamingState` = ?,`streamingQuality` = ?,`id_test` = ?,`id` = ? WHERE `id` = ?";
      }

      // Positions 1 to 93 are bound exactly as in the insertion adapter's bind, with the same null
      // checks, converters and 0/1 boolean encoding. Only the trailing WHERE parameter at 94 is
      // added.
      @Override
      public void bind(SupportSQLiteStatement stmt, QSTrace value) {
        final Long _tmp;
        _tmp = DateConverter.dateToLong(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.getEventName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEventName());
        }
        if (value.getTag() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getTag());
        }
        if (value.getCellularCid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCellularCid());
        }
        if (value.getCellularLac() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getCellularLac());
        }
        if (value.getCellularMccmnc() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCellularMccmnc());
        }
        if (value.getSignalDbm() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSignalDbm());
        }
        if (value.getSignalQuality() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSignalQuality());
        }
        if (value.getLteRsrp() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getLteRsrp());
        }
        if (value.getLteRsrq() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getLteRsrq());
        }
        if (value.getLteRssnr() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getLteRssnr());
        }
        if (value.getLteCqi() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getLteCqi());
        }
        if (value.getLteDbm() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getLteDbm());
        }
        if (value.getLteAsu() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getLteAsu());
        }
        if (value.getLteLevel() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getLteLevel());
        }
        if (value.getNrAsu() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getNrAsu());
        }
        if (value.getNrLevel() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getNrLevel());
        }
        if (value.getNrDbm() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.getNrDbm());
        }
        if (value.getNrCsiRsrp() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, value.getNrCsiRsrp());
        }
        if (value.getNrCsiRsrq() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.getNrCsiRsrq());
        }
        if (value.getNrCsiSinr() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getNrCsiSinr());
        }
        if (value.getNrSsRsrp() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.getNrSsRsrp());
        }
        if (value.getNrSsRsrq() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindLong(23, value.getNrSsRsrq());
        }
        if (value.getNrSsSinr() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.getNrSsSinr());
        }
        if (value.getGsmAsu() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.getGsmAsu());
        }
        if (value.getGsmLevel() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.getGsmLevel());
        }
        if (value.getLteSignalStrength() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.getLteSignalStrength());
        }
        if (value.getGsmBitErrorRate() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.getGsmBitErrorRate());
        }
        if (value.getGsmDbm() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindLong(29, value.getGsmDbm());
        }
        if (value.getCdmaDbm() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindLong(30, value.getCdmaDbm());
        }
        if (value.getCdmaEcio() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.getCdmaEcio());
        }
        if (value.getEvdoDbm() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindLong(32, value.getEvdoDbm());
        }
        if (value.getEvdoEcio() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, value.getEvdoEcio());
        }
        if (value.getEvdoSnr() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, value.getEvdoSnr());
        }
        if (value.getTdScdmaRscp() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.getTdScdmaRscp());
        }
        if (value.getGsmSignalStrength() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getGsmSignalStrength());
        }
        final String _tmp_1;
        _tmp_1 = NRStateConverter.nrStateToString(value.getNrState());
        if (_tmp_1 == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = OverrideNetworkTypeConverter.overrideNetworkTypeToString(value.getOverrideNetworkType());
        if (_tmp_2 == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, _tmp_2);
        }
        if (value.getLinkDownstreamBandwidth() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindLong(39, value.getLinkDownstreamBandwidth());
        }
        if (value.getLinkUpstreamBandwidth() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindLong(40, value.getLinkUpstreamBandwidth());
        }
        final Integer _tmp_3;
        if (value.isRoaming() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.isRoaming() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindLong(41, _tmp_3);
        }
        if (value.getChannelNumber() == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindLong(42, value.getChannelNumber());
        }
        if (value.getCellBandwidths() == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.getCellBandwidths());
        }
        final Integer _tmp_4;
        if (value.getLocationGpsEnabled() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getLocationGpsEnabled() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindLong(44, _tmp_4);
        }
        if (value.getLocationLatitude() == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindDouble(45, value.getLocationLatitude());
        }
        if (value.getLocationLongitude() == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindDouble(46, value.getLocationLongitude());
        }
        if (value.getLocationSpeed() == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindDouble(47, value.getLocationSpeed());
        }
        if (value.getLocationAccuracy() == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindDouble(48, value.getLocationAccuracy());
        }
        final String _tmp_5;
        _tmp_5 = QSLocationConverter.qsLocationToString(value.getLocationProvider());
        if (_tmp_5 == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = NetworkTypeConverter.networkTechnoToString(value.getNetworkTechno());
        if (_tmp_6 == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = NetworkFamilyConverter.networkFamilyToString(value.getNetworkType());
        if (_tmp_7 == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindString(51, _tmp_7);
        }
        if (value.getNetworkTechnoEnum() == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindLong(52, value.getNetworkTechnoEnum());
        }
        if (value.getNetworkTypeEnum() == null) {
          stmt.bindNull(53);
        } else {
          stmt.bindLong(53, value.getNetworkTypeEnum());
        }
        if (value.getNetworkGlobalDLTraffic() == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindLong(54, value.getNetworkGlobalDLTraffic());
        }
        if (value.getNetworkGlobalULTraffic() == null) {
          stmt.bindNull(55);
        } else {
          stmt.bindLong(55, value.getNetworkGlobalULTraffic());
        }
        if (value.getTestTraffic() == null) {
          stmt.bindNull(56);
        } else {
          stmt.bindLong(56, value.getTestTraffic());
        }
        if (value.getNetworkInternalIP() == null) {
          stmt.bindNull(57);
        } else {
          stmt.bindString(57, value.getNetworkInternalIP());
        }
        final Integer _tmp_8;
        if (value.getNetworkIsConnected() == null) {
          _tmp_8 = null;
        } else {
          _tmp_8 = value.getNetworkIsConnected() ? 1 : 0;
        }
        if (_tmp_8 == null) {
          stmt.bindNull(58);
        } else {
          stmt.bindLong(58, _tmp_8);
        }
        final Integer _tmp_9;
        if (value.getNetworkIsAvailable() == null) {
          _tmp_9 = null;
        } else {
          _tmp_9 = value.getNetworkIsAvailable() ? 1 : 0;
        }
        if (_tmp_9 == null) {
          stmt.bindNull(59);
        } else {
          stmt.bindLong(59, _tmp_9);
        }
        final String _tmp_10;
        _tmp_10 = NetworkInfoStateConverter.networkInfoStateToString(value.getNetworkState());
        if (_tmp_10 == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, _tmp_10);
        }
        final Integer _tmp_11;
        if (value.getNetworkIsRoaming() == null) {
          _tmp_11 = null;
        } else {
          _tmp_11 = value.getNetworkIsRoaming() ? 1 : 0;
        }
        if (_tmp_11 == null) {
          stmt.bindNull(61);
        } else {
          stmt.bindLong(61, _tmp_11);
        }
        final int _tmp_12;
        _tmp_12 = value.getWifiEnabled() ? 1 : 0;
        stmt.bindLong(62, _tmp_12);
        if (value.getWifiSSID() == null) {
          stmt.bindNull(63);
        } else {
          stmt.bindString(63, value.getWifiSSID());
        }
        if (value.getWifiBSSID() == null) {
          stmt.bindNull(64);
        } else {
          stmt.bindString(64, value.getWifiBSSID());
        }
        if (value.getWifiRssi() == null) {
          stmt.bindNull(65);
        } else {
          stmt.bindLong(65, value.getWifiRssi());
        }
        if (value.getWifiLinkSpeed() == null) {
          stmt.bindNull(66);
        } else {
          stmt.bindLong(66, value.getWifiLinkSpeed());
        }
        if (value.getWifiLinkSpeedUnit() == null) {
          stmt.bindNull(67);
        } else {
          stmt.bindString(67, value.getWifiLinkSpeedUnit());
        }
        if (value.getWifiChannelFrequency() == null) {
          stmt.bindNull(68);
        } else {
          stmt.bindLong(68, value.getWifiChannelFrequency());
        }
        if (value.getWifiDeviceMac() == null) {
          stmt.bindNull(69);
        } else {
          stmt.bindString(69, value.getWifiDeviceMac());
        }
        if (value.getWifiRouterMac() == null) {
          stmt.bindNull(70);
        } else {
          stmt.bindString(70, value.getWifiRouterMac());
        }
        final Integer _tmp_13;
        if (value.getWifiHiddenSsid() == null) {
          _tmp_13 = null;
        } else {
          _tmp_13 = value.getWifiHiddenSsid() ? 1 : 0;
        }
        if (_tmp_13 == null) {
          stmt.bindNull(71);
        } else {
          stmt.bindLong(71, _tmp_13);
        }
        if (value.getWifiNetworkId() == null) {
          stmt.bindNull(72);
        } else {
          stmt.bindLong(72, value.getWifiNetworkId());
        }
        if (value.getWifiSecurityKey() == null) {
          stmt.bindNull(73);
        } else {
          stmt.bindString(73, value.getWifiSecurityKey());
        }
        if (value.getWifiVenueName() == null) {
          stmt.bindNull(74);
        } else {
          stmt.bindString(74, value.getWifiVenueName());
        }
        if (value.getWifiCenterFreq0() == null) {
          stmt.bindNull(75);
        } else {
          stmt.bindLong(75, value.getWifiCenterFreq0());
        }
        if (value.getWifiCenterFreq1() == null) {
          stmt.bindNull(76);
        } else {
          stmt.bindLong(76, value.getWifiCenterFreq1());
        }
        if (value.getWifiCarrierName() == null) {
          stmt.bindNull(77);
        } else {
          stmt.bindString(77, value.getWifiCarrierName());
        }
        if (value.getWifiBandWidth() == null) {
          stmt.bindNull(78);
        } else {
          stmt.bindLong(78, value.getWifiBandWidth());
        }
        if (value.getWifiDhcpDns1() == null) {
          stmt.bindNull(79);
        } else {
          stmt.bindString(79, value.getWifiDhcpDns1());
        }
        if (value.getWifiDhcpDns2() == null) {
          stmt.bindNull(80);
        } else {
          stmt.bindString(80, value.getWifiDhcpDns2());
        }
        if (value.getWifiDhcpDefaultGateway() == null) {
          stmt.bindNull(81);
        } else {
          stmt.bindString(81, value.getWifiDhcpDefaultGateway());
        }
        if (value.getWifiDhcpIpAdress() == null) {
          stmt.bindNull(82);
        } else {
          stmt.bindString(82, value.getWifiDhcpIpAdress());
        }
        if (value.getWifiDhcpLeaseDuration() == null) {
          stmt.bindNull(83);
        } else {
          stmt.bindString(83, value.getWifiDhcpLeaseDuration());
        }
        if (value.getWifiDhcpNetMask() == null) {
          stmt.bindNull(84);
        } else {
          stmt.bindString(84, value.getWifiDhcpNetMask());
        }
        if (value.getWifiDhcpServerAdress() == null) {
          stmt.bindNull(85);
        } else {
          stmt.bindString(85, value.getWifiDhcpServerAdress());
        }
        if (value.getArfcn() == null) {
          stmt.bindNull(86);
        } else {
          stmt.bindLong(86, value.getArfcn());
        }
        if (value.getPci() == null) {
          stmt.bindNull(87);
        } else {
          stmt.bindLong(87, value.getPci());
        }
        if (value.getBands() == null) {
          stmt.bindNull(88);
        } else {
          stmt.bindString(88, value.getBands());
        }
        if (value.getBandWidth() == null) {
          stmt.bindNull(89);
        } else {
          stmt.bindLong(89, value.getBandWidth());
        }
        if (value.getStreamingState() == null) {
          stmt.bindNull(90);
        } else {
          stmt.bindString(90, value.getStreamingState());
        }
        if (value.getStreamingQuality() == null) {
          stmt.bindNull(91);
        } else {
          stmt.bindString(91, value.getStreamingQuality());
        }
        if (value.getIdTest() == null) {
          stmt.bindNull(92);
        } else {
          stmt.bindLong(92, value.getIdTest());
        }
        // The id is bound twice from getId(). Position 93 is the SET value and position 94 is the
        // WHERE key, so the matched row keeps its id. Example: a trace with id 42 runs SET ..., id
        // = 42 WHERE id = 42, changing that row if it exists and making update return 1.
        if (value.getId() == null) {
          stmt.bindNull(93);
        } else {
          stmt.bindLong(93, value.getId());
        }
        // With a null id, both positions get NULL. WHERE id = NULL matches no row in SQL, so the
        // statement changes nothing and handle reports 0 rather than throwing.
        if (value.getId() == null) {
          stmt.bindNull(94);
        } else {
          stmt.bindLong(94, value.getId());
        }
      }
    };
  }

  // Inserts one trace in its own transaction and returns the row id from insertAndReturnId. If
  // binding or execution throws, setTransactionSuccessful is skipped, endTransaction in the
  // finally block rolls the work back, and the exception propagates. The 0L initial value is
  // therefore never actually returned. If the caller already holds a transaction, this one nests
  // inside it, and the outer transaction decides the final commit.
  @Override
  public long insert(final QSTrace trace) {
    // Throws instead of running when called from a coroutine context inherited from a suspending
    // transaction. The blocking calls below are meant for plain threads.
    __db.assertNotSuspendingTransaction();
    long _result = 0L;
    __db.beginTransaction();
    try {
      // Acquires the adapter's shared compiled statement, runs bind with this trace, executes the
      // insert, and releases the statement for later calls.
      _result = __insertionAdapterOfQSTrace.insertAndReturnId(trace);
      // Marks the transaction as successful only after the insert has returned. endTransaction
      // then commits. Without this call, endTransaction would roll the inserted row back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _result;
  }

  // Writes every column of trace over the stored rows whose id matches, and returns how many rows
  // changed: 0 when none matched or the id is null. handle's count is added to _total, which
  // starts at 0. With a single entity, the result is that one count.
  @Override
  public int update(final QSTrace trace) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the entity into positions 1 to 94, executes the UPDATE and returns the
      // changed-row count. An exception here skips setTransactionSuccessful, so the transaction is
      // rolled back and the exception propagates.
      _total += __updateAdapterOfQSTrace.handle(trace);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  // Returns every trace whose id_test equals id, sorted by the stored date number in ascending
  // order. When nothing matches, it returns an empty list, never null. Rows with a NULL date sort
  // before all dated rows, since SQLite orders NULL first in ascending order. The entire result is
  // built into the list before the cursor is closed.
  @Override
  public List<QSTrace> getAllTracesFromIdTest(final long id) {
    final String _sql = "SELECT * from QSTrace WHERE id_test = ? ORDER BY date ASC";
    // acquire takes a pooled query object sized for one argument. release in the finally block
    // returns it to the pool, so it must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder is bound as a long at index 1, so id_test values are compared as
    // integers.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the statement without copying the result into a separate cursor and
    // without a cancellation signal. The cursor stays live on the database until it is closed in
    // the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once by name before the loop rather than once per row.
      // getColumnIndexOrThrow throws IllegalArgumentException when a name is absent, so a table
      // missing any expected column fails here before any row is read. Looking up by name means
      // the SELECT * column order need not match the insert column list.
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfCellularCid = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularCid");
      final int _cursorIndexOfCellularLac = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularLac");
      final int _cursorIndexOfCellularMccmnc = CursorUtil.getColumnIndexOrThrow(_cursor, "cellularMccmnc");
      final int _cursorIndexOfSignalDbm = CursorUtil.getColumnIndexOrThrow(_cursor, "signalDbm");
      final int _cursorIndexOfSignalQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "signalQuality");
      final int _cursorIndexOfLteRsrp = CursorUtil.getColumnIndexOrThrow(_cursor, "lteRsrp");
      final int _cursorIndexOfLteRsrq = CursorUtil.getColumnIndexOrThrow(_cursor, "lteRsrq");
      final int _cursorIndexOfLteRssnr = CursorUtil.getColumnIndexOrThrow(_cursor, "lteRssnr");
      final int _cursorIndexOfLteCqi = CursorUtil.getColumnIndexOrThrow(_cursor, "lteCqi");
      final int _cursorIndexOfLteDbm = CursorUtil.getColumnIndexOrThrow(_cursor, "lteDbm");
      final int _cursorIndexOfLteAsu = CursorUtil.getColumnIndexOrThrow(_cursor, "lteAsu");
      final int _cursorIndexOfLteLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "lteLevel");
      final int _cursorIndexOfNrAsu = CursorUtil.getColumnIndexOrThrow(_cursor, "nrAsu");
      final int _cursorIndexOfNrLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "nrLevel");
      final int _cursorIndexOfNrDbm = CursorUtil.getColumnIndexOrThrow(_cursor, "nrDbm");
      final int _cursorIndexOfNrCsiRsrp = CursorUtil.getColumnIndexOrThrow(_cursor, "nrCsiRsrp");
      final int _cursorIndexOfNrCsiRsrq = CursorUtil.getColumnIndexOrThrow(_cursor, "nrCsiRsrq");
      final int _cursorIndexOfNrCsiSinr = CursorUtil.getColumnIndexOrThrow(_cursor, "nrCsiSinr");
      final int _cursorIndexOfNrSsRsrp = CursorUtil.getColumnIndexOrThrow(_cursor, "nrSsRsrp");
      final int _cursorIndexOfNrSsRsrq = CursorUtil.getColumnIndexOrThrow(_cursor, "nrSsRsrq");
      final int _cursorIndexOfNrSsSinr = CursorUtil.getColumnIndexOrThrow(_cursor, "nrSsSinr");
      final int _cursorIndexOfGsmAsu = CursorUtil.getColumnIndexOrThrow(_cursor, "gsmAsu");
      final int _cursorIndexOfGsmLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "gsmLevel");
      final int _cursorIndexOfLteSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "lteSignalStrength");
      final int _cursorIndexOfGsmBitErrorRate = CursorUtil.getColumnIndexOrThrow(_cursor, "gsmBitErrorRate");
      final int _cursorIndexOfGsmDbm = CursorUtil.getColumnIndexOrThrow(_cursor, "gsmDbm");
      final int _cursorIndexOfCdmaDbm = CursorUtil.getColumnIndexOrThrow(_cursor, "cdmaDbm");
      final int _cursorIndexOfCdmaEcio = CursorUtil.getColumnIndexOrThrow(_cursor, "cdmaEcio");
      final int _cursorIndexOfEvdoDbm = CursorUtil.getColumnIndexOrThrow(_cursor, "evdoDbm");
      final int _cursorIndexOfEvdoEcio = CursorUtil.getColumnIndexOrThrow(_cursor, "evdoEcio");
      final int _cursorIndexOfEvdoSnr = CursorUtil.getColumnIndexOrThrow(_cursor, "evdoSnr");
      final int _cursorIndexOfTdScdmaRscp = CursorUtil.getColumnIndexOrThrow(_cursor, "tdScdmaRscp");
      final int _cursorIndexOfGsmSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "gsmSignalStrength");
      final int _cursorIndexOfNrState = CursorUtil.getColumnIndexOrThrow(_cursor, "nrState");
      final int _cursorIndexOfOverrideNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "overrideNetworkType");
      final int _cursorIndexOfLinkDownstreamBandwidth = CursorUtil.getColumnIndexOrThrow(_cursor, "linkDownstreamBandwidth");
      final int _cursorIndexOfLinkUpstreamBandwidth = CursorUtil.getColumnIndexOrThrow(_cursor, "linkUpstreamBandwidth");
      final int _cursorIndexOfIsRoaming = CursorUtil.getColumnIndexOrThrow(_cursor, "isRoaming");
      final int _cursorIndexOfChannelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNumber");
      final int _cursorIndexOfCellBandwidths = CursorUtil.getColumnIndexOrThrow(_cursor, "cellBandwidths");
      final int _cursorIndexOfLocationGpsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "locationGpsEnabled");
      final int _cursorIndexOfLocationLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "locationLatitude");
      final int _cursorIndexOfLocationLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "locationLongitude");
      final int _cursorIndexOfLocationSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "locationSpeed");
      final int _cursorIndexOfLocationAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "locationAccuracy");
      final int _cursorIndexOfLocationProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "locationProvider");
      final int _cursorIndexOfNetworkTechno = CursorUtil.getColumnIndexOrThrow(_cursor, "networkTechno");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "networkType");
      final int _cursorIndexOfNetworkTechnoEnum = CursorUtil.getColumnIndexOrThrow(_cursor, "networkTechnoEnum");
      final int _cursorIndexOfNetworkTypeEnum = CursorUtil.getColumnIndexOrThrow(_cursor, "networkTypeEnum");
      final int _cursorIndexOfNetworkGlobalDLTraffic = CursorUtil.getColumnIndexOrThrow(_cursor, "networkGlobalDLTraffic");
      final int _cursorIndexOfNetworkGlobalULTraffic = CursorUtil.getColumnIndexOrThrow(_cursor, "networkGlobalULTraffic");
      final int _cursorIndexOfTestTraffic = CursorUtil.getColumnIndexOrThrow(_cursor, "testTraffic");
      final int _cursorIndexOfNetworkInternalIP = CursorUtil.getColumnIndexOrThrow(_cursor, "networkInternalIP");
      final int _cursorIndexOfNetworkIsConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "networkIsConnected");
      final int _cursorIndexOfNetworkIsAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "networkIsAvailable");
      final int _cursorIndexOfNetworkState = CursorUtil.getColumnIndexOrThrow(_cursor, "networkState");
      final int _cursorIndexOfNetworkIsRoaming = CursorUtil.getColumnIndexOrThrow(_cursor, "networkIsRoaming");
      final int _cursorIndexOfWifiEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiEnabled");
      final int _cursorIndexOfWifiSSID = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiSSID");
      final int _cursorIndexOfWifiBSSID = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiBSSID");
      final int _cursorIndexOfWifiRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiRssi");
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
      final int _cursorIndexOfWifiBandWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiBandWidth");
      final int _cursorIndexOfWifiDhcpDns1 = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpDns1");
      final int _cursorIndexOfWifiDhcpDns2 = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpDns2");
      final int _cursorIndexOfWifiDhcpDefaultGateway = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpDefaultGateway");
      final int _cursorIndexOfWifiDhcpIpAdress = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpIpAdress");
      final int _cursorIndexOfWifiDhcpLeaseDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpLeaseDuration");
      final int _cursorIndexOfWifiDhcpNetMask = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpNetMask");
      final int _cursorIndexOfWifiDhcpServerAdress = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiDhcpServerAdress");
      // Column names keep the table's cellular_ prefix while the locals and entity accessors drop
      // it. This matches how both adapters bind these four values.
      final int _cursorIndexOfCellularArfcn = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_arfcn");
      final int _cursorIndexOfCellularPci = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_pci");
      final int _cursorIndexOfCellularBands = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_bands");
      final int _cursorIndexOfCellularBandwidth = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_bandwidth");
      final int _cursorIndexOfStreamingState = CursorUtil.getColumnIndexOrThrow(_cursor, "streamingState");
      final int _cursorIndexOfStreamingQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "streamingQuality");
      final int _cursorIndexOfIdTest = CursorUtil.getColumnIndexOrThrow(_cursor, "id_test");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Presizing with getCount() avoids regrowing the list. For no matches the count is 0 and an
      // empty list is returned.
      final List<QSTrace> _result = new ArrayList<QSTrace>(_cursor.getCount());
      // The cursor starts before the first row, so each iteration handles exactly one row, in the
      // date order from the SQL, and the loop ends after the last.
      while(_cursor.moveToNext()) {
        final QSTrace _item;
        final Date _tmpDate;
        final Long _tmp;
        // The date is read as a Long only when the column is not NULL. It is then handed to
        // DateConverter.longToDate, the counterpart of the dateToLong call used when binding.
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = DateConverter.longToDate(_tmp);
        final String _tmpEventName;
        if (_cursor.isNull(_cursorIndexOfEventName)) {
          _tmpEventName = null;
        } else {
          _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
        }
        final Integer _tmpTag;
        // Each Integer column uses the same read pattern with isNull first. getInt returns a
        // primitive and cannot express NULL, so without the check an absent reading could not come
        // back as null.
        if (_cursor.isNull(_cursorIndexOfTag)) {
          _tmpTag = null;
        } else {
          _tmpTag = _cursor.getInt(_cursorIndexOfTag);
        }
        final Integer _tmpCellularCid;
        if (_cursor.isNull(_cursorIndexOfCellularCid)) {
          _tmpCellularCid = null;
        } else {
          _tmpCellularCid = _cursor.getInt(_cursorIndexOfCellularCid);
        }
        final Integer _tmpCellularLac;
        if (_cursor.isNull(_cursorIndexOfCellularLac)) {
          _tmpCellularLac = null;
        } else {
          _tmpCellularLac = _cursor.getInt(_cursorIndexOfCellularLac);
        }
        final String _tmpCellularMccmnc;
        if (_cursor.isNull(_cursorIndexOfCellularMccmnc)) {
          _tmpCellularMccmnc = null;
        } else {
          _tmpCellularMccmnc = _cursor.getString(_cursorIndexOfCellularMccmnc);
        }
        final Integer _tmpSignalDbm;
        if (_cursor.isNull(_cursorIndexOfSignalDbm)) {
          _tmpSignalDbm = null;
        } else {
          _tmpSignalDbm = _cursor.getInt(_cursorIndexOfSignalDbm);
        }
        final Integer _tmpSignalQuality;
        if (_cursor.isNull(_cursorIndexOfSignalQuality)) {
          _tmpSignalQuality = null;
        } else {
          _tmpSignalQuality = _cursor.getInt(_cursorIndexOfSignalQuality);
        }
        final Integer _tmpLteRsrp;
        if (_cursor.isNull(_cursorIndexOfLteRsrp)) {
          _tmpLteRsrp = null;
        } else {
          _tmpLteRsrp = _cursor.getInt(_cursorIndexOfLteRsrp);
        }
        final Integer _tmpLteRsrq;
        if (_cursor.isNull(_cursorIndexOfLteRsrq)) {
          _tmpLteRsrq = null;
        } else {
          _tmpLteRsrq = _cursor.getInt(_cursorIndexOfLteRsrq);
        }
        final Integer _tmpLteRssnr;
        if (_cursor.isNull(_cursorIndexOfLteRssnr)) {
          _tmpLteRssnr = null;
        } else {
          _tmpLteRssnr = _cursor.getInt(_cursorIndexOfLteRssnr);
        }
        final Integer _tmpLteCqi;
        if (_cursor.isNull(_cursorIndexOfLteCqi)) {
          _tmpLteCqi = null;
        } else {
          _tmpLteCqi = _cursor.getInt(_cursorIndexOfLteCqi);
        }
        final Integer _tmpLteDbm;
        if (_cursor.isNull(_cursorIndexOfLteDbm)) {
          _tmpLteDbm = null;
        } else {
          _tmpLteDbm = _cursor.getInt(_cursorIndexOfLteDbm);
        }
        final Integer _tmpLteAsu;
        if (_cursor.isNull(_cursorIndexOfLteAsu)) {
          _tmpLteAsu = null;
        } else {
          _tmpLteAsu = _cursor.getInt(_cursorIndexOfLteAsu);
        }
        final Integer _tmpLteLevel;
        if (_cursor.isNull(_cursorIndexOfLteLevel)) {
          _tmpLteLevel = null;
        } else {
          _tmpLteLevel = _cursor.getInt(_cursorIndexOfLteLevel);
        }
        final Integer _tmpNrAsu;
        if (_cursor.isNull(_cursorIndexOfNrAsu)) {
          _tmpNrAsu = null;
        } else {
          _tmpNrAsu = _cursor.getInt(_cursorIndexOfNrAsu);
        }
        final Integer _tmpNrLevel;
        if (_cursor.isNull(_cursorIndexOfNrLevel)) {
          _tmpNrLevel = null;
        } else {
          _tmpNrLevel = _cursor.getInt(_cursorIndexOfNrLevel);
        }
        final Integer _tmpNrDbm;
        if (_cursor.isNull(_cursorIndexOfNrDbm)) {
          _tmpNrDbm = null;
        } else {
          _tmpNrDbm = _cursor.getInt(_cursorIndexOfNrDbm);
        }
        final Integer _tmpNrCsiRsrp;
        if (_cursor.isNull(_cursorIndexOfNrCsiRsrp)) {
          _tmpNrCsiRsrp = null;
        } else {
          _tmpNrCsiRsrp = _cursor.getInt(_cursorIndexOfNrCsiRsrp);
        }
        final Integer _tmpNrCsiRsrq;
        if (_cursor.isNull(_cursorIndexOfNrCsiRsrq)) {
          _tmpNrCsiRsrq = null;
        } else {
          _tmpNrCsiRsrq = _cursor.getInt(_cursorIndexOfNrCsiRsrq);
        }
        final Integer _tmpNrCsiSinr;
        if (_cursor.isNull(_cursorIndexOfNrCsiSinr)) {
          _tmpNrCsiSinr = null;
        } else {
          _tmpNrCsiSinr = _cursor.getInt(_cursorIndexOfNrCsiSinr);
        }
        final Integer _tmpNrSsRsrp;
        if (_cursor.isNull(_cursorIndexOfNrSsRsrp)) {
          _tmpNrSsRsrp = null;
        } else {
          _tmpNrSsRsrp = _cursor.getInt(_cursorIndexOfNrSsRsrp);
        }
        final Integer _tmpNrSsRsrq;
        if (_cursor.isNull(_cursorIndexOfNrSsRsrq)) {
          _tmpNrSsRsrq = null;
        } else {
          _tmpNrSsRsrq = _cursor.getInt(_cursorIndexOfNrSsRsrq);
        }
        final Integer _tmpNrSsSinr;
        if (_cursor.isNull(_cursorIndexOfNrSsSinr)) {
          _tmpNrSsSinr = null;
        } else {
          _tmpNrSsSinr = _cursor.getInt(_cursorIndexOfNrSsSinr);
        }
        final Integer _tmpGsmAsu;
        if (_cursor.isNull(_cursorIndexOfGsmAsu)) {
          _tmpGsmAsu = null;
        } else {
          _tmpGsmAsu = _cursor.getInt(_cursorIndexOfGsmAsu);
        }
        final Integer _tmpGsmLevel;
        if (_cursor.isNull(_cursorIndexOfGsmLevel)) {
          _tmpGsmLevel = null;
        } else {
          _tmpGsmLevel = _cursor.getInt(_cursorIndexOfGsmLevel);
        }
        final Integer _tmpLteSignalStrength;
        if (_cursor.isNull(_cursorIndexOfLteSignalStrength)) {
          _tmpLteSignalStrength = null;
        } else {
          _tmpLteSignalStrength = _cursor.getInt(_cursorIndexOfLteSignalStrength);
        }
        final Integer _tmpGsmBitErrorRate;
        if (_cursor.isNull(_cursorIndexOfGsmBitErrorRate)) {
          _tmpGsmBitErrorRate = null;
        } else {
          _tmpGsmBitErrorRate = _cursor.getInt(_cursorIndexOfGsmBitErrorRate);
        }
        final Integer _tmpGsmDbm;
        if (_cursor.isNull(_cursorIndexOfGsmDbm)) {
          _tmpGsmDbm = null;
        } else {
          _tmpGsmDbm = _cursor.getInt(_cursorIndexOfGsmDbm);
        }
        final Integer _tmpCdmaDbm;
        if (_cursor.isNull(_cursorIndexOfCdmaDbm)) {
          _tmpCdmaDbm = null;
        } else {
          _tmpCdmaDbm = _cursor.getInt(_cursorIndexOfCdmaDbm);
        }
        final Integer _tmpCdmaEcio;
        if (_cursor.isNull(_cursorIndexOfCdmaEcio)) {
          _tmpCdmaEcio = null;
        } else {
          _tmpCdmaEcio = _cursor.getInt(_cursorIndexOfCdmaEcio);
        }
        final Integer _tmpEvdoDbm;
        if (_cursor.isNull(_cursorIndexOfEvdoDbm)) {
          _tmpEvdoDbm = null;
        } else {
          _tmpEvdoDbm = _cursor.getInt(_cursorIndexOfEvdoDbm);
        }
        final Integer _tmpEvdoEcio;
        if (_cursor.isNull(_cursorIndexOfEvdoEcio)) {
          _tmpEvdoEcio = null;
        } else {
          _tmpEvdoEcio = _cursor.getInt(_cursorIndexOfEvdoEcio);
        }
        final Integer _tmpEvdoSnr;
        if (_cursor.isNull(_cursorIndexOfEvdoSnr)) {
          _tmpEvdoSnr = null;
        } else {
          _tmpEvdoSnr = _cursor.getInt(_cursorIndexOfEvdoSnr);
        }
        final Integer _tmpTdScdmaRscp;
        if (_cursor.isNull(_cursorIndexOfTdScdmaRscp)) {
          _tmpTdScdmaRscp = null;
        } else {
          _tmpTdScdmaRscp = _cursor.getInt(_cursorIndexOfTdScdmaRscp);
        }
        final Integer _tmpGsmSignalStrength;
        if (_cursor.isNull(_cursorIndexOfGsmSignalStrength)) {
          _tmpGsmSignalStrength = null;
        } else {
          _tmpGsmSignalStrength = _cursor.getInt(_cursorIndexOfGsmSignalStrength);
        }
        final NRState _tmpNrState;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfNrState)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfNrState);
        }
        // The converter is called even when the column is NULL, with null passed through. How a
        // null or unrecognised string is turned into an NRState is therefore decided entirely
        // inside NRStateConverter.
        _tmpNrState = NRStateConverter.stringToNsState(_tmp_1);
        final QSOverrideNetworkType _tmpOverrideNetworkType;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfOverrideNetworkType)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfOverrideNetworkType);
        }
        _tmpOverrideNetworkType = OverrideNetworkTypeConverter.stringToOverrideNetworkType(_tmp_2);
        final Integer _tmpLinkDownstreamBandwidth;
        if (_cursor.isNull(_cursorIndexOfLinkDownstreamBandwidth)) {
          _tmpLinkDownstreamBandwidth = null;
        } else {
          _tmpLinkDownstreamBandwidth = _cursor.getInt(_cursorIndexOfLinkDownstreamBandwidth);
        }
        final Integer _tmpLinkUpstreamBandwidth;
        if (_cursor.isNull(_cursorIndexOfLinkUpstreamBandwidth)) {
          _tmpLinkUpstreamBandwidth = null;
        } else {
          _tmpLinkUpstreamBandwidth = _cursor.getInt(_cursorIndexOfLinkUpstreamBandwidth);
        }
        final Boolean _tmpIsRoaming;
        final Integer _tmp_3;
        // Booleans come back from integer columns: NULL gives null, 0 gives false, and any other
        // value gives true. A stored 2 would read as true even though the adapters only ever write
        // 0 or 1.
        if (_cursor.isNull(_cursorIndexOfIsRoaming)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsRoaming);
        }
        if (_tmp_3 == null) {
          _tmpIsRoaming = null;
        } else {
          _tmpIsRoaming = _tmp_3 != 0;
        }
        final Integer _tmpChannelNumber;
        if (_cursor.isNull(_cursorIndexOfChannelNumber)) {
          _tmpChannelNumber = null;
        } else {
          _tmpChannelNumber = _cursor.getInt(_cursorIndexOfChannelNumber);
        }
        final String _tmpCellBandwidths;
        if (_cursor.isNull(_cursorIndexOfCellBandwidths)) {
          _tmpCellBandwidths = null;
        } else {
          _tmpCellBandwidths = _cursor.getString(_cursorIndexOfCellBandwidths);
        }
        final Boolean _tmpLocationGpsEnabled;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLocationGpsEnabled)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfLocationGpsEnabled);
        }
        if (_tmp_4 == null) {
          _tmpLocationGpsEnabled = null;
        } else {
          _tmpLocationGpsEnabled = _tmp_4 != 0;
        }
        final Double _tmpLocationLatitude;
        if (_cursor.isNull(_cursorIndexOfLocationLatitude)) {
          _tmpLocationLatitude = null;
        } else {
          // Doubles are read with getDouble only when the column is non-NULL, giving a Double
          // object that keeps absence distinct from 0.0.
          _tmpLocationLatitude = _cursor.getDouble(_cursorIndexOfLocationLatitude);
        }
        final Double _tmpLocationLongitude;
        if (_cursor.isNull(_cursorIndexOfLocationLongitude)) {
          _tmpLocationLongitude = null;
        } else {
          _tmpLocationLongitude = _cursor.getDouble(_cursorIndexOfLocationLongitude);
        }
        final Double _tmpLocationSpeed;
        if (_cursor.isNull(_cursorIndexOfLocationSpeed)) {
          _tmpLocationSpeed = null;
        } else {
          _tmpLocationSpeed = _cursor.getDouble(_cursorIndexOfLocationSpeed);
        }
        final Double _tmpLocationAccuracy;
        if (_cursor.isNull(_cursorIndexOfLocationAccuracy)) {
          _tmpLocationAccuracy = null;
        } else {
          _tmpLocationAccuracy = _cursor.getDouble(_cursorIndexOfLocationAccuracy);
        }
        final QSLocationProvider _tmpLocationProvider;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfLocationProvider)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfLocationProvider);
        }
        // Same text-to-type pattern as for NRState. textToQSLocationProvider receives null for a
        // NULL column and alone decides what that becomes.
        _tmpLocationProvider = QSLocationConverter.textToQSLocationProvider(_tmp_5);
        final QSNetworkTechno _tmpNetworkTechno;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfNetworkTechno)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfNetworkTechno);
        }
        // The networkTechno text goes back through NetworkTypeConverter, matching the converter
        // used when binding that column.
        _tmpNetworkTechno = NetworkTypeConverter.stringToNetworkTechno(_tmp_6);
        final QSNetworkFamily _tmpNetworkType;
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfNetworkType)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfNetworkType);
        }
        // The networkType text goes back through NetworkFamilyConverter, producing a
        // QSNetworkFamily, which is the counterpart of networkFamilyToString on the write side.
        _tmpNetworkType = NetworkFamilyConverter.stringToNetworkFamily(_tmp_7);
        final Integer _tmpNetworkTechnoEnum;
        if (_cursor.isNull(_cursorIndexOfNetworkTechnoEnum)) {
          _tmpNetworkTechnoEnum = null;
        } else {
          _tmpNetworkTechnoEnum = _cursor.getInt(_cursorIndexOfNetworkTechnoEnum);
        }
        final Integer _tmpNetworkTypeEnum;
        if (_cursor.isNull(_cursorIndexOfNetworkTypeEnum)) {
          _tmpNetworkTypeEnum = null;
        } else {
          _tmpNetworkTypeEnum = _cursor.getInt(_cursorIndexOfNetworkTypeEnum);
        }
        final Long _tmpNetworkGlobalDLTraffic;
        if (_cursor.isNull(_cursorIndexOfNetworkGlobalDLTraffic)) {
          _tmpNetworkGlobalDLTraffic = null;
        } else {
          // Traffic columns use getLong, so values written with bindLong from Long fields come
          // back without being narrowed to int.
          _tmpNetworkGlobalDLTraffic = _cursor.getLong(_cursorIndexOfNetworkGlobalDLTraffic);
        }
        final Long _tmpNetworkGlobalULTraffic;
        if (_cursor.isNull(_cursorIndexOfNetworkGlobalULTraffic)) {
          _tmpNetworkGlobalULTraffic = null;
        } else {
          _tmpNetworkGlobalULTraffic = _cursor.getLong(_cursorIndexOfNetworkGlobalULTraffic);
        }
        final Long _tmpTestTraffic;
        if (_cursor.isNull(_cursorIndexOfTestTraffic)) {
          _tmpTestTraffic = null;
        } else {
          _tmpTestTraffic = _cursor.getLong(_cursorIndexOfTestTraffic);
        }
        final String _tmpNetworkInternalIP;
        if (_cursor.isNull(_cursorIndexOfNetworkInternalIP)) {
          _tmpNetworkInternalIP = null;
        } else {
          _tmpNetworkInternalIP = _cursor.getString(_cursorIndexOfNetworkInternalIP);
        }
        final Boolean _tmpNetworkIsConnected;
        final Integer _tmp_8;
        if (_cursor.isNull(_cursorIndexOfNetworkIsConnected)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getInt(_cursorIndexOfNetworkIsConnected);
        }
        if (_tmp_8 == null) {
          _tmpNetworkIsConnected = null;
        } else {
          _tmpNetworkIsConnected = _tmp_8 != 0;
        }
        final Boolean _tmpNetworkIsAvailable;
        final Integer _tmp_9;
        if (_cursor.isNull(_cursorIndexOfNetworkIsAvailable)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getInt(_cursorIndexOfNetworkIsAvailable);
        }
        if (_tmp_9 == null) {
          _tmpNetworkIsAvailable = null;
        } else {
          _tmpNetworkIsAvailable = _tmp_9 != 0;
        }
        final NetworkInfo.State _tmpNetworkState;
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfNetworkState)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfNetworkState);
        }
        // NetworkInfoStateConverter rebuilds the Android NetworkInfo.State from the stored text. A
        // NULL column reaches the converter as null.
        _tmpNetworkState = NetworkInfoStateConverter.stringToNetworkInfoState(_tmp_10);
        final Boolean _tmpNetworkIsRoaming;
        final Integer _tmp_11;
        if (_cursor.isNull(_cursorIndexOfNetworkIsRoaming)) {
          _tmp_11 = null;
        } else {
          _tmp_11 = _cursor.getInt(_cursorIndexOfNetworkIsRoaming);
        }
        if (_tmp_11 == null) {
          _tmpNetworkIsRoaming = null;
        } else {
          _tmpNetworkIsRoaming = _tmp_11 != 0;
        }
        final boolean _tmpWifiEnabled;
        final int _tmp_12;
        // Read without an isNull check into a primitive boolean, matching the write side, which
        // never binds NULL for this column. Any non-zero integer gives true.
        _tmp_12 = _cursor.getInt(_cursorIndexOfWifiEnabled);
        _tmpWifiEnabled = _tmp_12 != 0;
        final String _tmpWifiSSID;
        if (_cursor.isNull(_cursorIndexOfWifiSSID)) {
          _tmpWifiSSID = null;
        } else {
          _tmpWifiSSID = _cursor.getString(_cursorIndexOfWifiSSID);
        }
        final String _tmpWifiBSSID;
        if (_cursor.isNull(_cursorIndexOfWifiBSSID)) {
          _tmpWifiBSSID = null;
        } else {
          _tmpWifiBSSID = _cursor.getString(_cursorIndexOfWifiBSSID);
        }
        final Integer _tmpWifiRssi;
        if (_cursor.isNull(_cursorIndexOfWifiRssi)) {
          _tmpWifiRssi = null;
        } else {
          _tmpWifiRssi = _cursor.getInt(_cursorIndexOfWifiRssi);
        }
        final Integer _tmpWifiLinkSpeed;
        if (_cursor.isNull(_cursorIndexOfWifiLinkSpeed)) {
          _tmpWifiLinkSpeed = null;
        } else {
          _tmpWifiLinkSpeed = _cursor.getInt(_cursorIndexOfWifiLinkSpeed);
        }
        final String _tmpWifiLinkSpeedUnit;
        if (_cursor.isNull(_cursorIndexOfWifiLinkSpeedUnit)) {
          _tmpWifiLinkSpeedUnit = null;
        } else {
          _tmpWifiLinkSpeedUnit = _cursor.getString(_cursorIndexOfWifiLinkSpeedUnit);
        }
        final Integer _tmpWifiChannelFrequency;
        if (_cursor.isNull(_cursorIndexOfWifiChannelFrequency)) {
          _tmpWifiChannelFrequency = null;
        } else {
          _tmpWifiChannelFrequency = _cursor.getInt(_cursorIndexOfWifiChannelFrequency);
        }
        final String _tmpWifiDeviceMac;
        if (_cursor.isNull(_cursorIndexOfWifiDeviceMac)) {
          _tmpWifiDeviceMac = null;
        } else {
          _tmpWifiDeviceMac = _cursor.getString(_cursorIndexOfWifiDeviceMac);
        }
        final String _tmpWifiRouterMac;
        if (_cursor.isNull(_cursorIndexOfWifiRouterMac)) {
          _tmpWifiRouterMac = null;
        } else {
          _tmpWifiRouterMac = _cursor.getString(_cursorIndexOfWifiRouterMac);
        }
        final Boolean _tmpWifiHiddenSsid;
        final Integer _tmp_13;
        if (_cursor.isNull(_cursorIndexOfWifiHiddenSsid)) {
          _tmp_13 = null;
        } else {
          _tmp_13 = _cursor.getInt(_cursorIndexOfWifiHiddenSsid);
        }
        if (_tmp_13 == null) {
          _tmpWifiHiddenSsid = null;
        } else {
          _tmpWifiHiddenSsid = _tmp_13 != 0;
        }
        final Integer _tmpWifiNetworkId;
        if (_cursor.isNull(_cursorIndexOfWifiNetworkId)) {
          _tmpWifiNetworkId = null;
        } else {
          _tmpWifiNetworkId = _cursor.getInt(_cursorIndexOfWifiNetworkId);
        }
        final String _tmpWifiSecurityKey;
        if (_cursor.isNull(_cursorIndexOfWifiSecurityKey)) {
          _tmpWifiSecurityKey = null;
        } else {
          _tmpWifiSecurityKey = _cursor.getString(_cursorIndexOfWifiSecurityKey);
        }
        final String _tmpWifiVenueName;
        if (_cursor.isNull(_cursorIndexOfWifiVenueName)) {
          _tmpWifiVenueName = null;
        } else {
          _tmpWifiVenueName = _cursor.getString(_cursorIndexOfWifiVenueName);
        }
        final Integer _tmpWifiCenterFreq0;
        if (_cursor.isNull(_cursorIndexOfWifiCenterFreq0)) {
          _tmpWifiCenterFreq0 = null;
        } else {
          _tmpWifiCenterFreq0 = _cursor.getInt(_cursorIndexOfWifiCenterFreq0);
        }
        final Integer _tmpWifiCenterFreq1;
        if (_cursor.isNull(_cursorIndexOfWifiCenterFreq1)) {
          _tmpWifiCenterFreq1 = null;
        } else {
          _tmpWifiCenterFreq1 = _cursor.getInt(_cursorIndexOfWifiCenterFreq1);
        }
        final String _tmpWifiCarrierName;
        if (_cursor.isNull(_cursorIndexOfWifiCarrierName)) {
          _tmpWifiCarrierName = null;
        } else {
          _tmpWifiCarrierName = _cursor.getString(_cursorIndexOfWifiCarrierName);
        }
        final Integer _tmpWifiBandWidth;
        if (_cursor.isNull(_cursorIndexOfWifiBandWidth)) {
          _tmpWifiBandWidth = null;
        } else {
          _tmpWifiBandWidth = _cursor.getInt(_cursorIndexOfWifiBandWidth);
        }
        final String _tmpWifiDhcpDns1;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpDns1)) {
          _tmpWifiDhcpDns1 = null;
        } else {
          _tmpWifiDhcpDns1 = _cursor.getString(_cursorIndexOfWifiDhcpDns1);
        }
        final String _tmpWifiDhcpDns2;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpDns2)) {
          _tmpWifiDhcpDns2 = null;
        } else {
          _tmpWifiDhcpDns2 = _cursor.getString(_cursorIndexOfWifiDhcpDns2);
        }
        final String _tmpWifiDhcpDefaultGateway;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpDefaultGateway)) {
          _tmpWifiDhcpDefaultGateway = null;
        } else {
          _tmpWifiDhcpDefaultGateway = _cursor.getString(_cursorIndexOfWifiDhcpDefaultGateway);
        }
        final String _tmpWifiDhcpIpAdress;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpIpAdress)) {
          _tmpWifiDhcpIpAdress = null;
        } else {
          _tmpWifiDhcpIpAdress = _cursor.getString(_cursorIndexOfWifiDhcpIpAdress);
        }
        final String _tmpWifiDhcpLeaseDuration;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpLeaseDuration)) {
          _tmpWifiDhcpLeaseDuration = null;
        } else {
          _tmpWifiDhcpLeaseDuration = _cursor.getString(_cursorIndexOfWifiDhcpLeaseDuration);
        }
        final String _tmpWifiDhcpNetMask;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpNetMask)) {
          _tmpWifiDhcpNetMask = null;
        } else {
          _tmpWifiDhcpNetMask = _cursor.getString(_cursorIndexOfWifiDhcpNetMask);
        }
        final String _tmpWifiDhcpServerAdress;
        if (_cursor.isNull(_cursorIndexOfWifiDhcpServerAdress)) {
          _tmpWifiDhcpServerAdress = null;
        } else {
          _tmpWifiDhcpServerAdress = _cursor.getString(_cursorIndexOfWifiDhcpServerAdress);
        }
        final Integer _tmpArfcn;
        if (_cursor.isNull(_cursorIndexOfCellularArfcn)) {
          _tmpArfcn = null;
        } else {
          // The cellular_arfcn column feeds the entity's arfcn value. The column and the local use
          // different names for the same data.
          _tmpArfcn = _cursor.getInt(_cursorIndexOfCellularArfcn);
        }
        final Integer _tmpPci;
        if (_cursor.isNull(_cursorIndexOfCellularPci)) {
          _tmpPci = null;
        } else {
          _tmpPci = _cursor.getInt(_cursorIndexOfCellularPci);
        }
        final String _tmpBands;
        if (_cursor.isNull(_cursorIndexOfCellularBands)) {
          _tmpBands = null;
        } else {
          _tmpBands = _cursor.getString(_cursorIndexOfCellularBands);
        }
        final Integer _tmpBandWidth;
        if (_cursor.isNull(_cursorIndexOfCellularBandwidth)) {
          _tmpBandWidth = null;
        } else {
          _tmpBandWidth = _cursor.getInt(_cursorIndexOfCellularBandwidth);
        }
        final String _tmpStreamingState;
        if (_cursor.isNull(_cursorIndexOfStreamingState)) {
          _tmpStreamingState = null;
        } else {
          _tmpStreamingState = _cursor.getString(_cursorIndexOfStreamingState);
        }
        final String _tmpStreamingQuality;
        if (_cursor.isNull(_cursorIndexOfStreamingQuality)) {
          _tmpStreamingQuality = null;
        } else {
          _tmpStreamingQuality = _cursor.getString(_cursorIndexOfStreamingQuality);
        }
        final Long _tmpIdTest;
        if (_cursor.isNull(_cursorIndexOfIdTest)) {
          _tmpIdTest = null;
        } else {
          // id_test is read with getLong into a Long. This is the same value that was compared
          // against the query argument, so for rows returned here it always equals id.
          _tmpIdTest = _cursor.getLong(_cursorIndexOfIdTest);
        }
        // Every column except id is passed to the QSTrace constructor in the same order as the
        // insert column list. The arguments are positional, so if this call and the constructor's
        // parameter order disagree, values of the same type are swapped without any error.
        _item = new QSTrace(_tmpDate,_tmpEventName,_tmpTag,_tmpCellularCid,_tmpCellularLac,_tmpCellularMccmnc,_tmpSignalDbm,_tmpSignalQuality,_tmpLteRsrp,_tmpLteRsrq,_tmpLteRssnr,_tmpLteCqi,_tmpLteDbm,_tmpLteAsu,_tmpLteLevel,_tmpNrAsu,_tmpNrLevel,_tmpNrDbm,_tmpNrCsiRsrp,_tmpNrCsiRsrq,_tmpNrCsiSinr,_tmpNrSsRsrp,_tmpNrSsRsrq,_tmpNrSsSinr,_tmpGsmAsu,_tmpGsmLevel,_tmpLteSignalStrength,_tmpGsmBitErrorRate,_tmpGsmDbm,_tmpCdmaDbm,_tmpCdmaEcio,_tmpEvdoDbm,_tmpEvdoEcio,_tmpEvdoSnr,_tmpTdScdmaRscp,_tmpGsmSignalStrength,_tmpNrState,_tmpOverrideNetworkType,_tmpLinkDownstreamBandwidth,_tmpLinkUpstreamBandwidth,_tmpIsRoaming,_tmpChannelNumber,_tmpCellBandwidths,_tmpLocationGpsEnabled,_tmpLocationLatitude,_tmpLocationLongitude,_tmpLocationSpeed,_tmpLocationAccuracy,_tmpLocationProvider,_tmpNetworkTechno,_tmpNetworkType,_tmpNetworkTechnoEnum,_tmpNetworkTypeEnum,_tmpNetworkGlobalDLTraffic,_tmpNetworkGlobalULTraffic,_tmpTestTraffic,_tmpNetworkInternalIP,_tmpNetworkIsConnected,_tmpNetworkIsAvailable,_tmpNetworkState,_tmpNetworkIsRoaming,_tmpWifiEnabled,_tmpWifiSSID,_tmpWifiBSSID,_tmpWifiRssi,_tmpWifiLinkSpeed,_tmpWifiLinkSpeedUnit,_tmpWifiChannelFrequency,_tmpWifiDeviceMac,_tmpWifiRouterMac,_tmpWifiHiddenSsid,_tmpWifiNetworkId,_tmpWifiSecurityKey,_tmpWifiVenueName,_tmpWifiCenterFreq0,_tmpWifiCenterFreq1,_tmpWifiCarrierName,_tmpWifiBandWidth,_tmpWifiDhcpDns1,_tmpWifiDhcpDns2,_tmpWifiDhcpDefaultGateway,_tmpWifiDhcpIpAdress,_tmpWifiDhcpLeaseDuration,_tmpWifiDhcpNetMask,_tmpWifiDhcpServerAdress,_tmpArfcn,_tmpPci,_tmpBands,_tmpBandWidth,_tmpStreamingState,_tmpStreamingQuality,_tmpIdTest);
        // id is not a constructor argument, so it is read separately after the entity exists.
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        // setId applies the stored key after construction. The returned entity carries its row's
        // id and can be passed straight to update, whose WHERE clause needs that id.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // close and release run even if a column lookup or converter throws. The cursor is not
      // leaked and the pooled query object returns to the pool. In that case the partly built list
      // is discarded and the exception propagates.
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that this DAO needs no converter instances supplied when the database is built. Every
  // conversion above is a static method call on a converter class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
