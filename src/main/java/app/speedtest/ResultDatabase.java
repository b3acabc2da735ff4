/*
 * Saves each speed test outcome as a row of text values in local SQLite tables, and reads failure
 * rows back into SpeedTester's shared lists. Each public method builds its own SqlTableHelper from
 * a CREATE statement and a table name, opens it, does one job and closes it at the end. The three
 * save methods gather values from static fields of SpeedTester, SpeedTestActivity and
 * SplashActivity into one ContentValues row, delete the oldest rows over the table's cap, then
 * insert. saveResult and saveSendFail also write back into shared state, such as the padded
 * SpeedTester.bssid, so code that runs after them sees the changed values.
 */
package app.speedtest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import kr.co.brametra.speedtestlibrary.core.ReportTable;
import kr.co.brametra.speedtestlibrary.core.ResultTable;
import kr.co.brametra.speedtestlibrary.core.SqlTableHelper;

/**
 * Stores speed test records in three local tables. BRAMETRA keeps finished results, trimmed to 100
 * rows. TESTFAIL and SENDFAIL keep failure records, each trimmed to 10 rows. All values are read
 * from and partly written back to static fields of SpeedTester and SpeedTestActivity, so a save
 * reflects whatever those fields hold at the time of the call. Every column is TEXT, so numbers
 * are stored as their string forms.
 */
public class ResultDatabase {
    /**
     * Passed to every SqlTableHelper this class creates and used to build deviceInfo. It is set
     * once in the constructor and never replaced.
     */
    Context context;
    /**
     * Read only by saveTestFail and saveSendFail, which take the model column from getDeviceModel.
     * It is built once per instance, so every save through one ResultDatabase asks the same
     * ServerSelector.
     */
    ServerSelector deviceInfo;

    /**
     * Stores the context and builds the ServerSelector. No table is opened here; database access
     * starts only inside the method that is called.
     */
    public ResultDatabase(Context context) {
        this.context = context;
        deviceInfo = new ServerSelector(context);
    }

    /**
     * rowid is matched against the AUTOINCREMENT id column, so callers pass a row's primary key,
     * not its position in SpeedTester.failedResults. The int widens to long for deleteByLong.
     */
    public void deleteSendFail(int rowid) {
        String strTableName = "SENDFAIL";
        // The same SENDFAIL CREATE text appears in loadSendFails and saveSendFail. Each method
        // hands the helper its own copy, so a column change has to be made in every copy for all
        // three methods to describe one table.
        SqlTableHelper db = new SqlTableHelper(context, "CREATE TABLE SENDFAIL (id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", platform TEXT" +
                ", os TEXT" +
                ", model TEXT" +
                ", mode TEXT" +
                ", avgDn TEXT" +
                ", avgUp TEXT" +
                ", blinkratedn TEXT" +
                ", blinkrateup TEXT" +
                ", avgPing TEXT" +
                ", maxPing TEXT" +
                ", minPing TEXT" +
                ", lossPing TEXT" +
                ", latitude TEXT" +
                ", longitude TEXT" +
                ", latitude2 TEXT" +
                ", longitude2 TEXT" +
                ", change TEXT" +
                ", provider TEXT" +
                ", networktype TEXT" +
                ", signalStrength TEXT" +
                ", appver TEXT" +
                ", telecom TEXT" +
                ", mac TEXT" +
                ", ssid TEXT" +
                ", chkdate TEXT" +
                ", avgDn_stdev TEXT" +
                ", avgUp_stdev TEXT" +
                ", avgPing_stdev TEXT" +
                ", sido TEXT" +
                ", gugun TEXT" +
                ", dong TEXT" +
                ", serverip TEXT" +
                ", localip TEXT" +
                ", move TEXT" +
                ", cellid TEXT" +
                ", lac TEXT" +
                ", uarfcn TEXT" +
                ", psc TEXT" +
                ", ec_io TEXT" +
                ", active_set_size TEXT" +
                ", ap_ip_addr TEXT" +
                ", rssi TEXT" +

                ", gpsReceiveCnt TEXT" +
                ", gpsReceiveCnt1 TEXT" +
                ", gpsReceiveCnt2 TEXT" +
                ", gpsReceiveCnt3 TEXT" +
                ", errRadius TEXT" +
                ", ap_mac TEXT" +
                ", start_time TEXT" +
                ", pci TEXT" +
                ", earfcn_uplink TEXT" +
                ", earfcn_downlink TEXT" +
                ", cell_id TEXT" +
                ", mnc TEXT" +
                ", rsrp TEXT" +
                ", rsrq TEXT" +
                ", sinr TEXT" +
                ", lte_rssi TEXT" +
                ", tx_power TEXT" +
                ", cqi TEXT" +
                ", band TEXT" +
                ", bandwidth TEXT" +
                ", tac TEXT" +
                ", mobile_quality_info TEXT" +
                ", deviceid TEXT" +
                ", gpsOnoff TEXT" +
                ", ca_onoff TEXT" +
                ", ca_pci TEXT" +
                ", ca_freq TEXT" +
                ", ca TEXT" +
                ", s_pci TEXT" +
                ", s_freq TEXT" +

                ", session_n TEXT" +
                ", exclude_slowstart TEXT" +
                ", whole_avgDn TEXT" +
                ", whole_avgDn_stdev TEXT" +
                ", down_graph TEXT" +
                ", mSlow_time TEXT" +
                ", test_totaldownperiod TEXT" +
                ", socket_LTE_size TEXT" +
                ", mobile_LTE_size TEXT" +
                ", down_graph_500 TEXT" +
                ", cellInfossize TEXT" +
                ", cellStr TEXT" +
                ", wifiScanResultsize TEXT" +
                ", wifiStr TEXT" +
                ", sum_distance_result TEXT" +
                ", loc_Altitude TEXT" +
                ", loc_Bearing TEXT" +
                ", loc_Speed TEXT" +
                ", loc_satellites TEXT" +
                ", lightcheck TEXT" +
                ", test_totalpingperiod TEXT" +
                ", test_totalupperiod TEXT" +
                ", reason TEXT" +
                ", wififrequency TEXT" +
                ", postalcode TEXT" +
                ", address_fullname TEXT" +
                ", address_countryname TEXT" +
                ", address_adminarea TEXT" +
                ", address_locality TEXT" +
                ", address_sublocality TEXT" +
                ", address_thoroughfare TEXT" +
                ", place TEXT" +
                ", company_name TEXT" +
                ", company_uid TEXT" +
                ", device_serial TEXT" +
                ", start_mode TEXT" +
                ", network_mccmnc TEXT" +
                ", sim_mccmnc TEXT" +
                ", country TEXT" +
                ", uid TEXT" +
                ", mvno TEXT" +
                ", ap_model TEXT" +
                ", ap_manufacturer TEXT" +
                ", conn_type_start TEXT" +
                ", conn_type_end TEXT" +
                ", tel_type_start TEXT" +
                ", tel_type_end TEXT" +
                ", metered_start TEXT" +
                ", metered_end TEXT" +
                ", net_state_detail TEXT" +
                ", up_session_n TEXT" +
                ", mocklocation TEXT" +
                ", down_mode TEXT" +
                ", up_mode TEXT" +
                ", firmware_ver TEXT" +
                ", lte_eci TEXT" +
                ", lte_enb TEXT" +
                ", lte_nid TEXT" +
                ", lte_rssnr TEXT" +
                ", lte_ta TEXT" +
                ", lte_gci TEXT" +
                ", thirdg_ucid TEXT" +
                ", thirdg_rnc TEXT" +
                ", asu TEXT" +
                ", mode_graph_ping TEXT" +
                ", mode_graph_down TEXT" +
                ", mode_graph_up TEXT" +
                ", rate_5g_ping TEXT" +
                ", rate_5g_down TEXT" +
                ", rate_5g_up TEXT" +
                ", freq_down TEXT" +
                ", freq_up TEXT" +
                ", firmware_display TEXT" +
                ", battery_temp TEXT" +
                ", battery_percent TEXT" +
                ", cpu_temp TEXT" +
                ", ping_type TEXT" +
                ", ping_send_count TEXT" +
                ", ping_recv_count TEXT" +
                ", up_slow_time TEXT" +
                ", select_mode TEXT" +
                ", wakeup_result TEXT" +
                ", wakeup_bytes TEXT" +
                ", counter_type TEXT" +
                ", skey TEXT" +
                ", skey_id TEXT" +
                ")", strTableName);

        // Open, delete and close happen together, so each deletion is its own short use of the
        // database and no helper is kept between calls.
        db.open();
        db.deleteByLong("id", rowid);
        db.close();
    }

    /**
     * Rebuilds SpeedTester.resultItems from every TESTFAIL row, newest first, with one ResultTable
     * per row.
     */
    public void loadTestFails() {
        String strTableName = "TESTFAIL";
        // Clearing comes before the query, so afterwards the list holds only rows read by this
        // call, and an empty table leaves it empty instead of keeping earlier entries.
        SpeedTester.resultItems.clear();

        // This CREATE text matches the one in saveTestFail column for column. The projection below
        // names columns from it, so a renamed column must change in both places.
        SqlTableHelper db = new SqlTableHelper(context, "CREATE TABLE TESTFAIL (id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", platform TEXT" +
                ", os TEXT" +
                ", model TEXT" +
                ", mode TEXT" +
                ", avgDn TEXT" +
                ", avgUp TEXT" +
                ", blinkratedn TEXT" +
                ", blinkrateup TEXT" +
                ", avgPing TEXT" +
                ", maxPing TEXT" +
                ", minPing TEXT" +
                ", lossPing TEXT" +
                ", latitude TEXT" +
                ", longitude TEXT" +
                ", latitude2 TEXT" +
                ", longitude2 TEXT" +
                ", change TEXT" +
                ", provider TEXT" +
                ", networktype TEXT" +
                ", signalStrength TEXT" +
                ", appver TEXT" +
                ", telecom TEXT" +
                ", mac TEXT" +
                ", ssid TEXT" +
                ", chkdate TEXT" +
                ", avgDn_stdev TEXT" +
                ", avgUp_stdev TEXT" +
                ", avgPing_stdev TEXT" +
                ", sido TEXT" +
                ", gugun TEXT" +
                ", dong TEXT" +
                ", serverip TEXT" +
                ", localip TEXT" +
                ", move TEXT" +
                ", cellid TEXT" +
                ", lac TEXT" +
                ", uarfcn TEXT" +
                ", psc TEXT" +
                ", ec_io TEXT" +
                ", active_set_size TEXT" +
                ", ap_ip_addr TEXT" +
                ", rssi TEXT" +
                ")", strTableName);

        db.open();

        // values[j] is filled by position in this projection, so this order defines what each
        // ResultTable slot means. There are 42 data columns and id comes last at index 42, so id
        // is copied only if size is 43. Sorting by id DESC puts the most recently inserted
        // rows first, because AUTOINCREMENT ids only increase.
        Cursor cursor = db.query(new String[]{"platform", "os", "model", "mode", "avgDn", "avgUp", "blinkratedn", "blinkrateup"
                , "avgPing", "maxPing", "minPing", "lossPing", "latitude", "longitude", "latitude2", "longitude2", "change", "provider"
                , "networktype", "signalStrength", "appver", "telecom", "mac", "ssid", "chkdate", "avgDn_stdev", "avgUp_stdev"
                , "avgPing_stdev", "sido", "gugun", "dong", "serverip", "localip", "move", "cellid", "lac", "uarfcn", "psc", "ec_io"
                , "active_set_size", "ap_ip_addr", "rssi", "id"}, null, null, null, null, "id DESC");

        // moveToFirst returns false when no row matched. The do-while reads a row before it tests
        // moveToNext, so this guard is what keeps it from running on an empty cursor.
        if (cursor.moveToFirst()) {
            do {
                // Each row gets a new ResultTable, so no two list entries share one values array.
                ResultTable table = new ResultTable();
                for (int j = 0; j < table.size; j++) {
                    table.values[j] = cursor.getString(j);
                }
                // Entries are appended in cursor order, so index 0 of resultItems is the row with
                // the largest id.
                SpeedTester.resultItems.add(table);
            } while (cursor.moveToNext());
        }

        // The cursor is closed before the helper that produced it.
        cursor.close();
        db.close();
    }

    /**
     * Rebuilds SpeedTester.failedResults from every SENDFAIL row, newest first, with one
     * ReportTable per row, then logs the count in some builds.
     */
    public void loadSendFails() {
        String strTableName = "SENDFAIL";
        // Clearing first means the list reflects only this read; with no SENDFAIL rows it ends up
        // empty.
        SpeedTester.failedResults.clear();

        // Same SENDFAIL schema as deleteSendFail and saveSendFail, repeated here so the helper
        // gets the full statement.
        SqlTableHelper db = new SqlTableHelper(context, "CREATE TABLE SENDFAIL (id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ", platform TEXT" +
                ", os TEXT" +
                ", model TEXT" +
                ", mode TEXT" +
                ", avgDn TEXT" +
                ", avgUp TEXT" +
                ", blinkratedn TEXT" +
                ", blinkrateup TEXT" +
                ", avgPing TEXT" +
                ", maxPing TEXT" +
                ", minPing TEXT" +
                ", lossPing TEXT" +
                ", latitude TEXT" +
                ", longitude TEXT" +
                ", latitude2 TEXT" +
                ", longitude2 TEXT" +
                ", change TEXT" +
                ", provider TEXT" +
                ", networktype TEXT" +
                ", signalStrength TEXT" +
                ", appver TEXT" +
                ", telecom TEXT" +
                ", mac TEXT" +
                ", ssid TEXT" +
                ", chkdate TEXT" +
                ", avgDn_stdev TEXT" +
                ", avgUp_stdev TEXT" +
                ", avgPing_stdev TEXT" +
                ", sido TEXT" +
                ", gugun TEXT" +
                ", dong TEXT" +
                ", serverip TEXT" +
                ", localip TEXT" +
                ", move TEXT" +
                ", cellid TEXT" +
                ", lac TEXT" +
                ", uarfcn TEXT" +
                ", psc TEXT" +
                ", ec_io TEXT" +
                ", active_set_size TEXT" +
                ", ap_ip_addr TEXT" +
                ", rssi TEXT" +
                ", gpsReceiveCnt TEXT" +
                ", gpsReceiveCnt1 TEXT" +
                ", gpsReceiveCnt2 TEXT" +
                ", gpsReceiveCnt3 TEXT" +
                ", errRadius TEXT" +
                ", ap_mac TEXT" +
                ", start_time TEXT" +
                ", pci TEXT" +
                ", earfcn_uplink TEXT" +
                ", earfcn_downlink TEXT" +
                ", cell_id TEXT" +
                ", mnc TEXT" +
                ", rsrp TEXT" +
                ", rsrq TEXT" +
                ", sinr TEXT" +
                ", lte_rssi TEXT" +
                ", tx_power TEXT" +
                ", cqi TEXT" +
                ", band TEXT" +
                ", bandwidth TEXT" +
                ", tac TEXT" +
                ", mobile_quality_info TEXT" +
                ", deviceid TEXT" +
                ", gpsOnoff TEXT" +
                ", ca_onoff TEXT" +
                ", ca_pci TEXT" +
                ", ca_freq TEXT" +
                ", ca TEXT" +
                ", s_pci TEXT" +
                ", s_freq TEXT" +
                ", session_n TEXT" +
                ", exclude_slowstart TEXT" +
                ", whole_avgDn TEXT" +
                ", whole_avgDn_stdev TEXT" +
                ", down_graph TEXT" +
                ", mSlow_time TEXT" +
                ", test_totaldownperiod TEXT" +
                ", socket_LTE_size TEXT" +
                ", mobile_LTE_size TEXT" +
                ", down_graph_500 TEXT" +
                ", cellInfossize TEXT" +
                ", cellStr TEXT" +
                ", wifiScanResultsize TEXT" +
                ", wifiStr TEXT" +
                ", sum_distance_result TEXT" +
                ", loc_Altitude TEXT" +
                ", loc_Bearing TEXT" +
                ", loc_Speed TEXT" +
                ", loc_satellites TEXT" +
                ", lightcheck TEXT" +
                ", test_totalpingperiod TEXT" +
                ", test_totalupperiod TEXT" +
                ", reason TEXT" +
                ", wififrequency TEXT" +
                ", postalcode TEXT" +
                ", address_fullname TEXT" +
                ", address_countryname TEXT" +
                ", address_adminarea TEXT" +
                ", address_locality TEXT" +
                ", address_sublocality TEXT" +
                ", address_thoroughfare TEXT" +
                ", place TEXT" +
                ", company_name TEXT" +
                ", company_uid TEXT" +
                ", device_serial TEXT" +
                ", start_mode TEXT" +
                ", network_mccmnc TEXT" +
                ", sim_mccmnc TEXT" +
                ", country TEXT" +
                ", uid TEXT" +
                ", mvno TEXT" +
                ", ap_model TEXT" +
                ", ap_manufacturer TEXT" +
                ", conn_type_start TEXT" +
                ", conn_type_end TEXT" +
                ", tel_type_start TEXT" +
                ", tel_type_end TEXT" +
                ", metered_start TEXT" +
                ", metered_end TEXT" +
                ", net_state_detail TEXT" +
                ", up_session_n TEXT" +
                ", mocklocation TEXT" +
                ", down_mode TEXT" +
                ", up_mode TEXT" +
                ", firmware_ver TEXT" +
                ", lte_eci TEXT" +
                ", lte_enb TEXT" +
                ", lte_nid TEXT" +
                ", lte_rssnr TEXT" +
                ", lte_ta TEXT" +
                ", lte_gci TEXT" +
                ", thirdg_ucid TEXT" +
                ", thirdg_rnc TEXT" +
                ", asu TEXT" +
                ", mode_graph_ping TEXT" +
                ", mode_graph_down TEXT" +
                ", mode_graph_up TEXT" +
                ", rate_5g_ping TEXT" +
                ", rate_5g_down TEXT" +
                ", rate_5g_up TEXT" +
                ", freq_down TEXT" +
                ", freq_up TEXT" +
                ", firmware_display TEXT" +
                ", battery_temp TEXT" +
                ", battery_percent TEXT" +
                ", cpu_temp TEXT" +
                ", ping_type TEXT" +
                ", ping_send_count TEXT" +
                ", ping_recv_count TEXT" +
                ", up_slow_time TEXT" +
                ", select_mode TEXT" +
                ", wakeup_result TEXT" +
                ", wakeup_bytes TEXT" +
                ", counter_type TEXT" +
                ", skey TEXT" +
                ", skey_id TEXT" +
                ")", strTableName);
        // The helper is opened only after the list is cleared, and it stays open until the rows
        // are copied.
        db.open();

        // Slot j of each ReportTable takes column j of this projection, so this list decides what
        // each slot means. Here skey and skey_id come right after place, while the CREATE
        // statement lists them last, so slot positions follow the projection, not the schema. id
        // is the final entry and is copied only when arraySize reaches it. Sorting by id DESC
        // returns the newest rows first.
        Cursor cursor = db.query(new String[]{"platform", "os", "model", "mode", "avgDn", "avgUp", "blinkratedn", "blinkrateup"
                , "avgPing", "maxPing", "minPing", "lossPing", "latitude", "longitude", "latitude2", "longitude2", "change", "provider"
                , "networktype", "signalStrength", "appver", "telecom", "mac", "ssid", "chkdate", "avgDn_stdev", "avgUp_stdev"
                , "avgPing_stdev", "sido", "gugun", "dong", "serverip", "localip", "move", "cellid", "lac", "uarfcn", "psc", "ec_io"
                , "active_set_size", "ap_ip_addr", "rssi", "gpsReceiveCnt", "gpsReceiveCnt1", "gpsReceiveCnt2", "gpsReceiveCnt3"
                , "errRadius", "ap_mac", "start_time", "pci", "earfcn_uplink", "earfcn_downlink", "cell_id", "mnc", "rsrp"
                , "rsrq", "sinr", "lte_rssi", "tx_power", "cqi", "band", "bandwidth", "tac", "mobile_quality_info", "deviceid"
                , "gpsOnoff", "ca_onoff", "ca_pci", "ca_freq", "ca", "s_pci", "s_freq", "session_n", "exclude_slowstart"
                , "whole_avgDn", "whole_avgDn_stdev", "down_graph", "mSlow_time", "test_totaldownperiod", "socket_LTE_size"
                , "mobile_LTE_size", "down_graph_500", "cellInfossize", "cellStr", "wifiScanResultsize", "wifiStr", "sum_distance_result"
                , "loc_Altitude", "loc_Bearing", "loc_Speed", "loc_satellites", "lightcheck", "test_totalpingperiod", "test_totalupperiod"
                , "reason", "wififrequency", "postalcode", "address_fullname", "address_countryname", "address_adminarea", "address_locality"
                , "address_sublocality", "address_thoroughfare", "place", "skey", "skey_id", "company_name", "company_uid"
                , "device_serial", "start_mode", "network_mccmnc", "sim_mccmnc", "country", "uid", "mvno", "ap_model", "ap_manufacturer"
                , "conn_type_start", "conn_type_end", "tel_type_start", "tel_type_end", "metered_start", "metered_end"
                , "net_state_detail", "up_session_n", "mocklocation", "down_mode", "up_mode", "firmware_ver", "lte_eci"
                , "lte_enb", "lte_nid", "lte_rssnr", "lte_ta", "lte_gci", "thirdg_ucid", "thirdg_rnc", "asu", "mode_graph_ping"
                , "mode_graph_down", "mode_graph_up", "rate_5g_ping", "rate_5g_down", "rate_5g_up", "freq_down", "freq_up"
                , "firmware_display", "battery_temp", "battery_percent", "cpu_temp", "ping_type", "ping_send_count", "ping_recv_count"
                , "up_slow_time", "select_mode", "wakeup_result", "wakeup_bytes", "counter_type", "id"}, null, null, null, null, "id DESC");

        // Same empty-cursor guard as loadTestFails: with no rows the do-while never runs and
        // failedResults stays empty.
        if (cursor.moveToFirst()) {
            do {
                // A fresh ReportTable per row; values beyond the loop bound keep whatever
                // ReportTable starts them with.
                ReportTable table = new ReportTable();
                for (int j = 0; j < table.arraySize; j++) {
                    table.values[j] = cursor.getString(j);
                }
                // Appended in cursor order, so index 0 holds the row with the largest id.
                SpeedTester.failedResults.add(table);
            } while (cursor.moveToNext());
        }

        // Both the cursor and the helper are closed before logging, so the log step touches only
        // the in-memory list.
        cursor.close();
        db.close();

        // Logging happens for the test and company flavors, or for the library flavor when
        // versionName is jpn or KTroaming; any other combination logs nothing. For three rows the
        // message ends with "Count =3".
        if (SplashActivity.flavor.equals("test") || SplashActivity.flavor.equals("company")) {
            Log.d("[Speedmeter.AST]", String.format("[Dev] sendFailItems Count =%d",  SpeedTester.failedResults.size()));
        }else if (SplashActivity.flavor.equals("library"))
        {
            if(SplashActivity.versionName.equals("jpn") || SplashActivity.versionName.equals("KTroaming")) {
                Log.d("[Speedmeter.AST]", String.format("[Dev] sendFailItems Count =%d",  SpeedTester.failedResults.size()));
            }

        }
    }

    /**
     * Writes one finished result into BRAMETRA and records the inserted row id in
     * SpeedTester.resultBuffer.dbId. It also copies area names into the Out fields, pads
     * SpeedTester.bssid, and fills several result buffer slots, so callers see those side effects
     * even when they only need the row.
     */
    public void saveResult() {

        // The Out fields receive the raw values, nulls included, before any null handling, while
        // the row further down stores "" in place of null.
        SpeedTester.sidoOut = SpeedTester.sido;
        SpeedTester.gugunOut = SpeedTester.gugun;
        SpeedTester.dongOut = SpeedTester.dong;

        String strTableName = "BRAMETRA";
        // The BRAMETRA schema is written out only here in this class, so a column added to this
        // text has to be matched by a put below, or it stays NULL.
        SqlTableHelper db = new SqlTableHelper(context,
                "CREATE TABLE BRAMETRA (id INTEGER PRIMARY KEY AUTOINCREMENT " +
                        ", date TEXT" +
                        ", mode TEXT" +
                        ", down TEXT" +
                        ", up TEXT" +
                        ", blink TEXT" +
                        ", ping TEXT" +
                        ", max TEXT" +
                        ", min TEXT" +
                        ", loss TEXT" +
                        ", consume TEXT" +
                        ", type TEXT" +
                        ", signal TEXT" +
                        ", area TEXT" +
                        ", latitude TEXT" +
                        ", longitude TEXT" +
                        ", sido TEXT" +
                        ", gugun TEXT" +
                        ", dong TEXT" +
                        ", localip TEXT" +
                        ", serverip TEXT" +
                        ", provider TEXT" +
                        ", accuracy TEXT" +
                        ", apmac TEXT" +
                        ", ssid TEXT" +
                        ", mobile_quality_info TEXT" +
                        ", errorreason TEXT" +
                        ", totalbyte TEXT" +
                        ", gcm_id TEXT" +
                        ", gpsOnoff TEXT" +
                        ", connectCnt TEXT" +
                        ", test_totaldownperiod TEXT" +
                        ", down_graph_500 TEXT" +
                        ", down_graph TEXT" +
                        ", cellStr TEXT" +
                        ", wifiStr TEXT" +
                        ", test_upperiod TEXT" +
                        ", downmax TEXT" +
                        ", upmax TEXT" +
                        ", telecom TEXT" +
                        ", place TEXT" +
                        ", wififrequency TEXT" +
                        ", postalcode TEXT" +
                        ", address_fullname TEXT" +
                        ", address_countryname TEXT" +
                        ", address_adminarea TEXT" +
                        ", address_locality TEXT" +
                        ", address_sublocality TEXT" +
                        ", address_thoroughfare TEXT" +
                        ", company_name TEXT" +
                        ", company_uid TEXT" +
                        ", device_serial TEXT" +
                        ", start_mode TEXT" +
                        ", network_mccmnc TEXT" +
                        ", sim_mccmnc TEXT" +
                        ", country TEXT" +
                        ", metered_start TEXT" +
                        ", metered_end TEXT" +
                        ", down_mode TEXT" +
                        ", up_mode TEXT" +
                        ", mode_graph_ping TEXT" +
                        ", mode_graph_down TEXT" +
                        ", mode_graph_up TEXT" +
                        ", skey TEXT" +
                        ", skey_id TEXT" + ")", strTableName);

        // The helper must be open before the trim query and the insert at the end, and it stays
        // open through building the row.
        db.open();

        // Slot 0 is overwritten with timestampMs first, so the date column and resultValues[0] hold
        // the same text after this method.
        SpeedTester.resultBuffer.resultValues[0] = SpeedTester.timestampMs;
        ContentValues contentValues = new ContentValues();
        // date through area come straight from resultValues slots 0 to 12 by fixed index, so a
        // value's position in that array decides which column it lands in.
        contentValues.put("date", SpeedTester.resultBuffer.resultValues[0]);
        contentValues.put("mode", SpeedTester.resultBuffer.resultValues[1]);
        contentValues.put("down", SpeedTester.resultBuffer.resultValues[2]);
        contentValues.put("up", SpeedTester.resultBuffer.resultValues[3]);
        contentValues.put("blink", SpeedTester.resultBuffer.resultValues[4]);
        contentValues.put("ping", SpeedTester.resultBuffer.resultValues[5]);
        contentValues.put("max", SpeedTester.resultBuffer.resultValues[6]);
        contentValues.put("min", SpeedTester.resultBuffer.resultValues[7]);
        contentValues.put("loss", SpeedTester.resultBuffer.resultValues[8]);
        contentValues.put("consume", SpeedTester.resultBuffer.resultValues[9]);
        contentValues.put("type", SpeedTester.resultBuffer.resultValues[10]);
        contentValues.put("signal", SpeedTester.resultBuffer.resultValues[11]);
        contentValues.put("area", SpeedTester.resultBuffer.resultValues[12]);

        // The row keeps the last fix, at index gpsCount - 1, from GPS if there is any, otherwise
        // from the network list. For example, with gpsCount 4 it reads gpsLatitudes[3]. The fail
        // saves keep the first fix instead.
        if (SpeedTester.gpsCount > 0) {
            contentValues.put("latitude", Double.toString(SpeedTester.gpsLatitudes[SpeedTester.gpsCount - 1]));
            contentValues.put("longitude", Double.toString(SpeedTester.gpsLongitudes[SpeedTester.gpsCount - 1]));
        } else if (SpeedTester.networkCount > 0) {
            contentValues.put("latitude", Double.toString(SpeedTester.networkLatitudes[SpeedTester.networkCount - 1]));
            contentValues.put("longitude", Double.toString(SpeedTester.networkLongitudes[SpeedTester.networkCount - 1]));
        } else {
            // With no fix from either source, both coordinates are the text "0", not NULL.
            contentValues.put("latitude", "0");
            contentValues.put("longitude", "0");
        }

        // A null area name is stored as an empty string here; the fail tables store the text
        // "null" in the same case.
        String sido = "";
        if (SpeedTester.sido != null) {
            sido = SpeedTester.sido;
        }
        contentValues.put("sido", sido);

        String gugun = "";
        if (SpeedTester.gugun != null) {
            gugun = SpeedTester.gugun;
        }
        contentValues.put("gugun", gugun);

        String dong = "";
        if (SpeedTester.dong != null) {
            dong = SpeedTester.dong;
        }
        contentValues.put("dong", dong);

        // getLocalAddress is called here and again when slotEighteen is filled, so the column and
        // the slot each come from their own call.
        contentValues.put("localip", SpeedTester.getLocalAddress());

        // serverIp is stored as it is, with no name lookup; saveTestFail and saveSendFail resolve
        // serverHost instead.
        String serverip = "";
        if (SpeedTester.serverIp != null) {
            serverip = SpeedTester.serverIp;
        }
        contentValues.put("serverip", serverip);

        // GPS fixes take priority over network fixes. Only when both counts are zero does the
        // slotTwenty value stand in, and when that slot is null too the provider is "".
        String provider = "";
        if (SpeedTester.gpsCount > 0) {
            provider = "gps";
        } else if (SpeedTester.networkCount > 0) {
            provider = "network";
        } else {
            if (SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwenty] != null) {
                provider = SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwenty];
            }
        }
        contentValues.put("provider", provider);

        // Only null is replaced by ""; any other slotTwentyOne text, "-" included, is stored as it
        // is. saveSendFail also maps "-" to "".
        String accuracy = "";
        if (SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwentyOne] != null) {
            accuracy = SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwentyOne];
        }
        contentValues.put("accuracy", accuracy);

        // Zero-pad each octet of the AP MAC address
        if (SpeedTester.bssid != null) {
            // Each group shorter than two characters gets one leading zero, so "a:1b:3:4d:5:6f"
            // becomes "0a:1b:03:4d:05:6f". Groups of two characters or more stay the same, so
            // running this on an already padded value changes nothing.
            String[] macTemp = SpeedTester.bssid.split(":");
            SpeedTester.bssid = "";

            for(int i = 0; i < macTemp.length; i++) {
                if(macTemp[i].length() < 2) {
                    macTemp[i] = "0" + macTemp[i];
                }
                SpeedTester.bssid = SpeedTester.bssid + macTemp[i] + ":";
            }

            // The loop leaves a trailing colon, which this drops. An empty bssid splits into one
            // empty group, which becomes "0", so the result is "0".
            SpeedTester.bssid = SpeedTester.bssid.substring(0, SpeedTester.bssid.length() - 1);
        }

        // When bssid is null the column holds the four-letter text "null", not SQL NULL.
        String apmac = "null";
        if (SpeedTester.bssid != null) {
            apmac = SpeedTester.bssid;
        }
        contentValues.put("apmac", apmac);

        String strssid = "null";
        if (SpeedTester.ssid != null) {
            strssid = SpeedTester.ssid;
        }
        contentValues.put("ssid", strssid);

        // Values from SpeedTestActivity are stored as they stand; a null string becomes SQL NULL
        // in the row.
        contentValues.put("mobile_quality_info", SpeedTestActivity.cellQualityText);
        contentValues.put("errorreason", String.valueOf(SpeedTester.errorCode));

        // Download and upload byte counts are added before conversion, so 1500 and 700 are stored
        // as "2200".
        long totalByte = SpeedTester.downloadBytes + SpeedTester.uploadBytes;
        contentValues.put("totalbyte", String.valueOf(totalByte));

        // gcm_id and device_serial both receive SpeedTester.deviceId.
        contentValues.put("gcm_id", SpeedTester.deviceId);
        contentValues.put("gpsOnoff", SpeedTester.gpsFlag);
        contentValues.put("connectCnt", Integer.toString(SpeedTester.sessionCount));

        // Periods are stored as decimal text by Integer.toString, so a period of 10000 becomes
        // "10000".
        contentValues.put("test_totaldownperiod", Integer.toString(SpeedTester.downloadPeriod));
        contentValues.put("down_graph_500", SpeedTester.downSeries);
        contentValues.put("down_graph", SpeedTester.downSpeedLog);

        // cellStr and wifiStr take the SpeedTestActivity text as it stands; unlike saveSendFail,
        // this method does not rebuild wifiScanText from scanResults first.
        contentValues.put("cellStr", SpeedTestActivity.cellInfoText);
        contentValues.put("wifiStr", SpeedTestActivity.wifiScanText);
        contentValues.put("test_upperiod", Integer.toString(SpeedTester.uploadPeriod));

        contentValues.put("wififrequency",String.valueOf(SpeedTestActivity.bssidFrequency));

        // postalcode and the company fields are copied as they stand; nulls become SQL NULL.
        contentValues.put("postalcode",SpeedTester.postalCode);
        contentValues.put("company_name", SpeedTester.companyName);
        contentValues.put("company_uid", SpeedTester.companyUid);

        contentValues.put("device_serial", SpeedTester.deviceId);
        contentValues.put("start_mode", SpeedTestActivity.startMode);

        // The six address columns are copied from their resultBuffer slots with no null handling.
        contentValues.put("address_fullname",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressFullname]);
        contentValues.put("address_countryname",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressCountryName]);
        contentValues.put("address_adminarea",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressAdminArea]);
        contentValues.put("address_locality",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressLocality]);
        contentValues.put("address_sublocality",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressSubLocality]);
        contentValues.put("address_thoroughfare",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressThoroughfare]);

        // skey and skey_id go into the row exactly as SpeedTester holds them.
        contentValues.put("skey",SpeedTester.skey);
        contentValues.put("skey_id",SpeedTester.skeyId);

        // These writes change shared result buffer slots. slotTwentyTwo receives the padded bssid
        // produced above, and missing ssid or bssid become the text "null" while a missing
        // serverIp becomes "".
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwentyThree] = (SpeedTester.ssid != null) ? SpeedTester.ssid : "null";
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwentyTwo] = (SpeedTester.bssid != null) ? SpeedTester.bssid : "null";
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotNineteen] = (SpeedTester.serverIp != null) ? SpeedTester.serverIp : "";
        SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotEighteen] = SpeedTester.getLocalAddress();
        // telecom here comes from the slotTelecom result buffer slot, while the fail tables take
        // SpeedTester.operatorCode.
        contentValues.put("telecom", SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTelecom]);


        // Double.toString keeps the full double text, so 95.5 becomes "95.5" and 100 becomes
        // "100.0".
        contentValues.put("downmax", Double.toString(SpeedTester.maxDownSpeed));
        contentValues.put("upmax", Double.toString(SpeedTester.maxUpSpeed));

        contentValues.put("place", SpeedTester.place);

        // The metered columns come from the result buffer here; saveSendFail reads meteredA and
        // meteredB instead.
        contentValues.put("metered_start",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotMeteredStart]);
        contentValues.put("metered_end",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotMeteredEnd]);

        // ContentValues keeps one value per key, so this replaces the start_mode value put earlier
        // from SpeedTestActivity.startMode. The row gets the slotStartMode value.
        contentValues.put("start_mode",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotStartMode]);
        // down_mode and up_mode come from result buffer slots, while saveSendFail reads
        // downNetwork and upNetwork.
        contentValues.put("down_mode",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotDownMode]);
        contentValues.put("up_mode",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotUpMode]);

        // The mode_graph columns are copied as slot text; saveSendFail builds them from lists with
        // whitespace stripped.
        contentValues.put("mode_graph_ping",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotModeGraphPing]);
        contentValues.put("mode_graph_down",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotModeGraphDown]);
        contentValues.put("mode_graph_up",SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotModeGraphUp]);

        // Only the CJHV build adds these extra keys. That build also writes downmin and upmin into
        // the result buffer, so other builds leave slotDownMin and slotUpMin as they were.
        if(SplashActivity.versionName.equals("CJHV")) {

            // Each of these identifiers falls back to "" when null, so the row never gets NULL for
            // them.
            contentValues.put("sm_id", (SpeedTester.smId != null) ? SpeedTester.smId : "");
            contentValues.put("user_number", (SpeedTester.userNumber != null) ? SpeedTester.userNumber : "");
            contentValues.put("task_number", (SpeedTester.taskNumber != null) ? SpeedTester.taskNumber : "");

            contentValues.put("so_code", (SpeedTester.soCode != null) ? SpeedTester.soCode : "");
            contentValues.put("service_name", (SpeedTester.serviceName != null) ? SpeedTester.serviceName : "");
            contentValues.put("service_code", (SpeedTester.serviceCode != null) ? SpeedTester.serviceCode : "");

            // current_channel receives wifiScanText, the same text that wifiStr got above.
            contentValues.put("current_channel", SpeedTestActivity.wifiScanText);
            contentValues.put("current_channel_value", SpeedTestActivity.currentChannelValue);
            contentValues.put("current_channel_state", SpeedTestActivity.currentChannelIndex);

            contentValues.put("best_channel", SpeedTestActivity.bestChannelIndex);
            contentValues.put("best_channel_value", SpeedTestActivity.bestChannelValue);

            // Each minimum is written to its result buffer slot and to the row from separate
            // Double.toString calls on the same value, so both hold the same text.
            SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotDownMin] = Double.toString(SpeedTester.minDownSpeed);
            contentValues.put("downmin", Double.toString(SpeedTester.minDownSpeed));
            SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotUpMin] = Double.toString(SpeedTester.minUpSpeed);
            contentValues.put("upmin", Double.toString(SpeedTester.minUpSpeed));

            // wifi_bandwidth is the decimal text of bestWifiSignal, and frequency_values takes
            // SpeedTester.wifiSsidText unchanged.
            contentValues.put("wifi_bandwidth", String.valueOf(SpeedTestActivity.bestWifiSignal));
            contentValues.put("frequency_values", SpeedTester.wifiSsidText);


        }

        // Drop the oldest rows so the table keeps at most 100 results
        Cursor cursor = db.query(new String[]{"id"}, null, null, null, null, "date ASC");

        // The cursor lists rows oldest first by the text of date, so the first rows are the ones
        // deleted. Below 100 rows nothing is deleted and the table grows by one. Because date is a
        // TEXT column, "oldest" means smallest by text comparison, so the stored timestampMs format
        // must sort in time order.
        int cnt = cursor.getCount();
        // Enough rows are removed for the insert to bring the table back to 100. With 103 rows the
        // loop runs for i from 0 to 3, deleting the four oldest, leaving 99, and the insert makes
        // 100. With exactly 100 rows it deletes one. Below 100 nothing is removed.
        if (cnt >= 100) {
            cursor.moveToFirst();
            for (int i = 0; i <= cnt - 100; i++) {
                // Rows are deleted by the id text read from the cursor, one call per row, while
                // the cursor keeps walking forward.
                db.deleteByString("id", cursor.getString(0));
                cursor.moveToNext();
            }
        }
        // The cursor is closed before the insert, so the trim and the insert do not overlap.
        cursor.close();

        // The value returned by insert is narrowed to int and kept in resultBuffer.dbId. The
        // helper is closed before that assignment, so nothing after the insert touches the
        // database.
        int id = (int) db.insert(contentValues);
        db.close();
        // dbId is set last, after the helper has been closed.
        SpeedTester.resultBuffer.dbId = id;
    }

    /**
     * Stores one failed test run in TESTFAIL, keeping the ten most recent rows by chkdate. Unlike
     * the other two saves it changes no shared field; it only reads them.
     */
    public void saveTestFail() {
        String strTableName = "TESTFAIL";
        // Column names in this CREATE text must match the projection in loadTestFails, which reads
        // them back by position.
        SqlTableHelper db = new SqlTableHelper(context,
                "CREATE TABLE TESTFAIL (id INTEGER PRIMARY KEY AUTOINCREMENT " +
                        ", platform TEXT" +
                        ", os TEXT" +
                        ", model TEXT" +
                        ", mode TEXT" +
                        ", avgDn TEXT" +
                        ", avgUp TEXT" +
                        ", blinkratedn TEXT" +
                        ", blinkrateup TEXT" +
                        ", avgPing TEXT" +
                        ", maxPing TEXT" +
                        ", minPing TEXT" +
                        ", lossPing TEXT" +
                        ", latitude TEXT" +
                        ", longitude TEXT" +
                        ", latitude2 TEXT" +
                        ", longitude2 TEXT" +
                        ", change TEXT" +
                        ", provider TEXT" +
                        ", networktype TEXT" +
                        ", signalStrength TEXT" +
                        ", appver TEXT" +
                        ", telecom TEXT" +
                        ", mac TEXT" +
                        ", ssid TEXT" +
                        ", chkdate TEXT" +
                        ", avgDn_stdev TEXT" +
                        ", avgUp_stdev TEXT" +
                        ", avgPing_stdev TEXT" +
                        ", sido TEXT" +
                        ", gugun TEXT" +
                        ", dong TEXT" +
                        ", serverip TEXT" +
                        ", localip TEXT" +
                        ", move TEXT" +
                        ", cellid TEXT" +
                        ", lac TEXT" +
                        ", uarfcn TEXT" +
                        ", psc TEXT" +
                        ", ec_io TEXT" +
                        ", active_set_size TEXT" +
                        ", ap_ip_addr TEXT" +
                        ", rssi TEXT" +
                        ")", strTableName);

        // The helper stays open for the trim query and the insert at the end.
        db.open();

        ContentValues contentValues = new ContentValues();
        // platform is always "1" and os is the Android release string from Build.VERSION.RELEASE.
        contentValues.put("platform", "1");
        contentValues.put("os", Build.VERSION.RELEASE);
        contentValues.put("model", deviceInfo.getDeviceModel());
        // mode, averages and ping values come from fixed resultValues indexes 1, 2, 3 and 5 to 8;
        // index 4 is not stored in this table.
        contentValues.put("mode", SpeedTester.resultBuffer.resultValues[1]);
        contentValues.put("avgDn", SpeedTester.resultBuffer.resultValues[2]);
        contentValues.put("avgUp", SpeedTester.resultBuffer.resultValues[3]);
        // Two decimals with a decimal point, so 3.14159 is stored as "3.14".
        contentValues.put("blinkratedn", String.format(Locale.US, "%.2f", SpeedTester.blinkRateDown));
        contentValues.put("blinkrateup", String.format(Locale.US, "%.2f", SpeedTester.blinkRateUp));
        contentValues.put("avgPing", SpeedTester.resultBuffer.resultValues[5]);
        contentValues.put("maxPing", SpeedTester.resultBuffer.resultValues[6]);
        contentValues.put("minPing", SpeedTester.resultBuffer.resultValues[7]);
        contentValues.put("lossPing", SpeedTester.resultBuffer.resultValues[8]);

        // The first fix goes to latitude and longitude. A second pair is added only when there are
        // at least two fixes, so with gpsCount 1 the latitude2 and longitude2 columns stay NULL.
        if (SpeedTester.gpsCount > 0) {
            contentValues.put("latitude", Double.toString(SpeedTester.gpsLatitudes[0]));
            contentValues.put("longitude", Double.toString(SpeedTester.gpsLongitudes[0]));

            if (SpeedTester.gpsCount > 1) {
                contentValues.put("latitude2", Double.toString(SpeedTester.gpsLatitudes[SpeedTester.gpsCount - 1]));
                contentValues.put("longitude2", Double.toString(SpeedTester.gpsLongitudes[SpeedTester.gpsCount - 1]));
            }
        } else if (SpeedTester.networkCount > 0) {
            // Network fixes are used only when there are no GPS fixes, following the same
            // first-and-last pattern.
            contentValues.put("latitude", Double.toString(SpeedTester.networkLatitudes[0]));
            contentValues.put("longitude", Double.toString(SpeedTester.networkLongitudes[0]));

            if (SpeedTester.networkCount > 1) {
                contentValues.put("latitude2", Double.toString(SpeedTester.networkLatitudes[SpeedTester.networkCount - 1]));
                contentValues.put("longitude2", Double.toString(SpeedTester.networkLongitudes[SpeedTester.networkCount - 1]));
            }
        } else {
            // With no fix at all, latitude and longitude are "0" and the second pair stays NULL.
            contentValues.put("latitude", "0");
            contentValues.put("longitude", "0");
        }

        // change holds warningCode only while networkWarning is true; otherwise it is "0",
        // whatever warningCode holds.
        if (SpeedTestActivity.networkWarning == true) {
            contentValues.put("change", Integer.toString(SpeedTestActivity.warningCode));
        } else {
            contentValues.put("change", "0");
        }

        // Same provider precedence as saveResult: gps, then network, then the slotTwenty text or
        // "".
        String provider = "";

        if (SpeedTester.gpsCount > 0) {
            provider = "gps";
        } else if (SpeedTester.networkCount > 0) {
            provider = "network";
        } else {
            if (SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwenty] != null) {
                provider = SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwenty];
            }
        }

        contentValues.put("provider", provider);
        // networktype is read from slotTen, and signalStrength is the decimal text of
        // signalAverage.
        contentValues.put("networktype", SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTen]);
        contentValues.put("signalStrength", Integer.toString(SpeedTester.signalAverage));
        contentValues.put("appver", SpeedTester.currentVersion);
        contentValues.put("telecom", SpeedTester.operatorCode);

        // A null MAC address is stored as the text "null".
        String mac = "null";
        if (SpeedTester.macAddress != null) {
            mac = SpeedTester.macAddress;
        }
        contentValues.put("mac", mac);

        String strssid = "null";
        if (SpeedTester.ssid != null) {
            strssid = SpeedTester.ssid;
        }
        contentValues.put("ssid", strssid);

        // chkdate is the timestamp text the trim below orders by. When timestampText is null the
        // row gets the text "null".
        String date = "null";
        if (SpeedTester.timestampText != null) {
            date = SpeedTester.timestampText;
        }
        contentValues.put("chkdate", date);

        // The download and upload deviations are divided by 1,000,000 before formatting, but the
        // ping deviation is not. For example, 2,500,000 becomes "2.500000". Locale.US keeps the
        // decimal mark a point whatever the device locale.
        contentValues.put("avgDn_stdev", String.format(Locale.US, "%.6f", SpeedTester.downStdDev / 1E06));
        contentValues.put("avgUp_stdev", String.format(Locale.US, "%.6f", SpeedTester.upStdDev / 1E06));
        contentValues.put("avgPing_stdev", String.format(Locale.US, "%.6f", SpeedTester.jitter));

        // Missing area names become the text "null" here, where saveResult stores "".
        String sido = "null";
        if (SpeedTester.sido != null) {
            sido = SpeedTester.sido;
        }
        contentValues.put("sido", sido);

        String gugun = "null";
        if (SpeedTester.gugun != null) {
            gugun = SpeedTester.gugun;
        }
        contentValues.put("gugun", gugun);

        String dong = "null";
        if (SpeedTester.dong != null) {
            dong = SpeedTester.dong;
        }
        contentValues.put("dong", dong);

        String serverIp = "000.000.000.000";
        try {
            InetAddress ipAddress = InetAddress.getByName(SpeedTester.serverHost);
            serverIp = ipAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        contentValues.put("serverip", serverIp);

        contentValues.put("localip", SpeedTester.getLocalAddress());

        // Both bounds are exclusive: a distance of 150 or 2500 gives "0", while 151 or 2499 gives
        // "1".
        if (SpeedTester.totalDistance < 2500 && SpeedTester.totalDistance > 150) {
            contentValues.put("move", "1");
        } else {
            contentValues.put("move", "0");
        }

        // cellId is written in lowercase hexadecimal, so 255 becomes "ff" and 4096 becomes "1000".
        // saveSendFail writes the same field in decimal.
        String cellId = String.format("%x", SpeedTester.cellId);
        contentValues.put("cellid", cellId);
        contentValues.put("lac", Integer.toString(SpeedTester.lac));
        // uarfcn, ec_io and ap_ip_addr are stored as empty strings, never NULL.
        contentValues.put("uarfcn", "");
        contentValues.put("psc", Integer.toString(SpeedTester.psc));
        contentValues.put("ec_io", "");
        contentValues.put("active_set_size", Integer.toString(SpeedTester.activeSetSize));
        contentValues.put("ap_ip_addr", "");
        contentValues.put("rssi", Integer.toString(SpeedTester.rssi));

        // The whole row is logged only in the test and company flavors.
        if (SplashActivity.flavor.equals("test") || SplashActivity.flavor.equals("company")) {
            Log.d("[Speedmeter.AST]", "[Dev] SaveFailDB =" + contentValues.toString());
        }

        // Drop the oldest rows so the table keeps at most 10 entries
        Cursor cursor = db.query(new String[]{"id"}, null, null, null, null, "chkdate ASC");

        // chkdate is TEXT and is ordered by text comparison, so the timestampText format must sort in
        // time order for the oldest rows to go first. Rows saved with the literal "null" sort
        // after any value that starts with a digit, so they are removed last.
        int cnt = cursor.getCount();
        // Same trim pattern with a cap of 10: with 12 rows the loop runs for i from 0 to 2,
        // deleting three, leaving 9, and the insert brings the table to 10.
        if (cnt >= 10) {
            cursor.moveToFirst();
            for (int i = 0; i <= cnt - 10; i++) {
                db.deleteByString("id", cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();

        // The id returned by insert is not used, unlike saveResult, which keeps it in dbId.
        db.insert(contentValues);
        db.close();
    }

    /**
     * Stores one record in SENDFAIL, keeping the ten most recent by chkdate. The row holds the
     * base TESTFAIL fields plus radio, location, device and session details. Along the way it pads
     * SpeedTester.bssid and rebuilds SpeedTestActivity.scanCount and wifiScanText.
     */
    public void saveSendFail() {
        String strTableName = "SENDFAIL";
        // This CREATE text must stay the same as the SENDFAIL copies in deleteSendFail and
        // loadSendFails.
        SqlTableHelper db = new SqlTableHelper(context,
                "CREATE TABLE SENDFAIL (id INTEGER PRIMARY KEY AUTOINCREMENT " +
                        ", platform TEXT" +
                        ", os TEXT" +
                        ", model TEXT" +
                        ", mode TEXT" +
                        ", avgDn TEXT" +
                        ", avgUp TEXT" +
                        ", blinkratedn TEXT" +
                        ", blinkrateup TEXT" +
                        ", avgPing TEXT" +
                        ", maxPing TEXT" +
                        ", minPing TEXT" +
                        ", lossPing TEXT" +
                        ", latitude TEXT" +
                        ", longitude TEXT" +
                        ", latitude2 TEXT" +
                        ", longitude2 TEXT" +
                        ", change TEXT" +
                        ", provider TEXT" +
                        ", networktype TEXT" +
                        ", signalStrength TEXT" +
                        ", appver TEXT" +
                        ", telecom TEXT" +
                        ", mac TEXT" +
                        ", ssid TEXT" +
                        ", chkdate TEXT" +
                        ", avgDn_stdev TEXT" +
                        ", avgUp_stdev TEXT" +
                        ", avgPing_stdev TEXT" +
                        ", sido TEXT" +
                        ", gugun TEXT" +
                        ", dong TEXT" +
                        ", serverip TEXT" +
                        ", localip TEXT" +
                        ", move TEXT" +
                        ", cellid TEXT" +
                        ", lac TEXT" +
                        ", uarfcn TEXT" +
                        ", psc TEXT" +
                        ", ec_io TEXT" +
                        ", active_set_size TEXT" +
                        ", ap_ip_addr TEXT" +
                        ", rssi TEXT" +

                        ", gpsReceiveCnt TEXT" +
                        ", gpsReceiveCnt1 TEXT" +
                        ", gpsReceiveCnt2 TEXT" +
                        ", gpsReceiveCnt3 TEXT" +
                        ", errRadius TEXT" +
                        ", ap_mac TEXT" +
                        ", start_time TEXT" +
                        ", pci TEXT" +
                        ", earfcn_uplink TEXT" +
                        ", earfcn_downlink TEXT" +
                        ", cell_id TEXT" +
                        ", mnc TEXT" +
                        ", rsrp TEXT" +
                        ", rsrq TEXT" +
                        ", sinr TEXT" +
                        ", lte_rssi TEXT" +
                        ", tx_power TEXT" +
                        ", cqi TEXT" +
                        ", band TEXT" +
                        ", bandwidth TEXT" +
                        ", tac TEXT" +
                        ", mobile_quality_info TEXT" +
                        ", deviceid TEXT" +
                        ", gpsOnoff TEXT" +
                        ", ca_onoff TEXT" +
                        ", ca_pci TEXT" +
                        ", ca_freq TEXT" +
                        ", ca TEXT" +
                        ", s_pci TEXT" +
                        ", s_freq TEXT" +
                        ", session_n TEXT" +
                        ", exclude_slowstart TEXT" +
                        ", whole_avgDn TEXT" +
                        ", whole_avgDn_stdev TEXT" +
                        ", down_graph TEXT" +
                        ", mSlow_time TEXT" +
                        ", test_totaldownperiod TEXT" +
                        ", socket_LTE_size TEXT" +
                        ", mobile_LTE_size TEXT" +
                        ", down_graph_500 TEXT" +
                        ", cellInfossize TEXT" +
                        ", cellStr TEXT" +
                        ", wifiScanResultsize TEXT" +
                        ", wifiStr TEXT" +
                        ", sum_distance_result TEXT" +
                        ", loc_Altitude TEXT" +
                        ", loc_Bearing TEXT" +
                        ", loc_Speed TEXT" +
                        ", loc_satellites TEXT" +
                        ", lightcheck TEXT" +
                        ", test_totalpingperiod TEXT" +
                        ", test_totalupperiod TEXT" +
                        ", reason TEXT" +
                        ", wififrequency TEXT" +
                        ", postalcode TEXT" +
                        ", address_fullname TEXT" +
                        ", address_countryname TEXT" +
                        ", address_adminarea TEXT" +
                        ", address_locality TEXT" +
                        ", address_sublocality TEXT" +
                        ", address_thoroughfare TEXT" +
                        ", place TEXT" +
                        ", company_name TEXT" +
                        ", company_uid TEXT" +
                        ", device_serial TEXT" +
                        ", start_mode TEXT" +
                        ", network_mccmnc TEXT" +
                        ", sim_mccmnc TEXT" +
                        ", country TEXT" +
                        ", uid TEXT" +
                        ", mvno TEXT" +
                        ", ap_model TEXT" +
                        ", ap_manufacturer TEXT" +
                        ", conn_type_start TEXT" +
                        ", conn_type_end TEXT" +
                        ", tel_type_start TEXT" +
                        ", tel_type_end TEXT" +
                        ", metered_start TEXT" +
                        ", metered_end TEXT" +
                        ", net_state_detail TEXT" +
                        ", up_session_n TEXT" +
                        ", mocklocation TEXT" +
                        ", down_mode TEXT" +
                        ", up_mode TEXT" +
                        ", firmware_ver TEXT" +
                        ", lte_eci TEXT" +
                        ", lte_enb TEXT" +
                        ", lte_nid TEXT" +
                        ", lte_rssnr TEXT" +
                        ", lte_ta TEXT" +
                        ", lte_gci TEXT" +
                        ", thirdg_ucid TEXT" +
                        ", thirdg_rnc TEXT" +
                        ", asu TEXT" +
                        ", mode_graph_ping TEXT" +
                        ", mode_graph_down TEXT" +
                        ", mode_graph_up TEXT" +
                        ", rate_5g_ping TEXT" +
                        ", rate_5g_down TEXT" +
                        ", rate_5g_up TEXT" +
                        ", freq_down TEXT" +
                        ", freq_up TEXT" +
                        ", firmware_display TEXT" +
                        ", battery_temp TEXT" +
                        ", battery_percent TEXT" +
                        ", cpu_temp TEXT" +
                        ", ping_type TEXT" +
                        ", ping_send_count TEXT" +
                        ", ping_recv_count TEXT" +
                        ", up_slow_time TEXT" +
                        ", select_mode TEXT" +
                        ", wakeup_result TEXT" +
                        ", wakeup_bytes TEXT" +
                        ", counter_type TEXT" +

                        ", skey TEXT" +
                        ", skey_id TEXT" +

                        ")", strTableName);

        // The helper stays open from here through the trim and the insert at the end.
        db.open();

        ContentValues contentValues = new ContentValues();
        // The opening columns up to rssi are built the same way as in saveTestFail, so the two
        // tables share their first columns.
        contentValues.put("platform", "1");
        contentValues.put("os", Build.VERSION.RELEASE);
        contentValues.put("model", deviceInfo.getDeviceModel());
        contentValues.put("mode", SpeedTester.resultBuffer.resultValues[1]);
        contentValues.put("avgDn", SpeedTester.resultBuffer.resultValues[2]);
        contentValues.put("avgUp", SpeedTester.resultBuffer.resultValues[3]);
        contentValues.put("blinkratedn", String.format(Locale.US, "%.2f", SpeedTester.blinkRateDown));
        contentValues.put("blinkrateup", String.format(Locale.US, "%.2f", SpeedTester.blinkRateUp));
        contentValues.put("avgPing", SpeedTester.resultBuffer.resultValues[5]);
        contentValues.put("maxPing", SpeedTester.resultBuffer.resultValues[6]);
        contentValues.put("minPing", SpeedTester.resultBuffer.resultValues[7]);
        contentValues.put("lossPing", SpeedTester.resultBuffer.resultValues[8]);

        // First fix into latitude and longitude, last fix into the second pair only when there are
        // two or more, with GPS preferred over network.
        if (SpeedTester.gpsCount > 0) {
            contentValues.put("latitude", Double.toString(SpeedTester.gpsLatitudes[0]));
            contentValues.put("longitude", Double.toString(SpeedTester.gpsLongitudes[0]));

            if (SpeedTester.gpsCount > 1) {
                contentValues.put("latitude2", Double.toString(SpeedTester.gpsLatitudes[SpeedTester.gpsCount - 1]));
                contentValues.put("longitude2", Double.toString(SpeedTester.gpsLongitudes[SpeedTester.gpsCount - 1]));
            }
        } else if (SpeedTester.networkCount > 0) {
            contentValues.put("latitude", Double.toString(SpeedTester.networkLatitudes[0]));
            contentValues.put("longitude", Double.toString(SpeedTester.networkLongitudes[0]));

            if (SpeedTester.networkCount > 1) {
                contentValues.put("latitude2", Double.toString(SpeedTester.networkLatitudes[SpeedTester.networkCount - 1]));
                contentValues.put("longitude2", Double.toString(SpeedTester.networkLongitudes[SpeedTester.networkCount - 1]));
            }
        } else {
            contentValues.put("latitude", "0");
            contentValues.put("longitude", "0");
        }

        // change is warningCode only while networkWarning is true, otherwise "0".
        if (SpeedTestActivity.networkWarning == true) {
            contentValues.put("change", Integer.toString(SpeedTestActivity.warningCode));
        } else {
            contentValues.put("change", "0");
        }

        String provider = "";

        if (SpeedTester.gpsCount > 0) {
            provider = "gps";
        } else if (SpeedTester.networkCount > 0) {
            provider = "network";
        } else {
            if (SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwenty] != null) {
                provider = SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwenty];
            }
        }

        contentValues.put("provider", provider);
        contentValues.put("networktype", SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTen]);
        contentValues.put("signalStrength", Integer.toString(SpeedTester.signalAverage));
        contentValues.put("appver", SpeedTester.currentVersion);
        contentValues.put("telecom", SpeedTester.operatorCode);

        String mac = "null";
        if (SpeedTester.macAddress != null) {
            mac = SpeedTester.macAddress;
        }
        contentValues.put("mac", mac);

        String strssid = "null";
        if (SpeedTester.ssid != null) {
            strssid = SpeedTester.ssid;
        }
        contentValues.put("ssid", strssid);

        // chkdate orders the trim below; a null timestampText is stored as the text "null".
        String date = "null";
        if (SpeedTester.timestampText != null) {
            date = SpeedTester.timestampText;
        }
        contentValues.put("chkdate", date);

        contentValues.put("avgDn_stdev", String.format(Locale.US, "%.6f", SpeedTester.downStdDev / 1E06));
        contentValues.put("avgUp_stdev", String.format(Locale.US, "%.6f", SpeedTester.upStdDev / 1E06));
        contentValues.put("avgPing_stdev", String.format(Locale.US, "%.6f", SpeedTester.jitter));

        String sido = "null";
        if (SpeedTester.sido != null) {
            sido = SpeedTester.sido;
        }
        contentValues.put("sido", sido);

        String gugun = "null";
        if (SpeedTester.gugun != null) {
            gugun = SpeedTester.gugun;
        }
        contentValues.put("gugun", gugun);

        String dong = "null";
        if (SpeedTester.dong != null) {
            dong = SpeedTester.dong;
        }
        contentValues.put("dong", dong);

        // The server address comes from a fresh lookup of serverHost; if that throws, the
        // zero-filled default is stored.
        String serverIp = "000.000.000.000";
        try {
            InetAddress ipAddress = InetAddress.getByName(SpeedTester.serverHost);
            serverIp = ipAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        contentValues.put("serverip", serverIp);

        contentValues.put("localip", SpeedTester.getLocalAddress());

        // move is "1" only for distances strictly between 150 and 2500.
        if (SpeedTester.totalDistance < 2500 && SpeedTester.totalDistance > 150) {
            contentValues.put("move", "1");
        } else {
            contentValues.put("move", "0");
        }

        // cellid and cell_id are both decimal text of cellId here, where TESTFAIL stores
        // hexadecimal. uarfcn, ec_io and ap_ip_addr are stored as "".
        contentValues.put("cellid", String.valueOf(SpeedTester.cellId));
        contentValues.put("lac", String.valueOf(SpeedTester.lac));
        contentValues.put("uarfcn", "");
        contentValues.put("psc", String.valueOf(SpeedTester.psc));
        contentValues.put("ec_io", "");
        contentValues.put("active_set_size", String.valueOf(SpeedTester.activeSetSize));
        contentValues.put("ap_ip_addr", "");
        contentValues.put("rssi", String.valueOf(SpeedTester.rssi));

        // gpsReceiveCnt takes totalSamples, and the numbered columns take mode1Samples through
        // mode3Samples, each as decimal text.
        contentValues.put("gpsReceiveCnt", Integer.toString(SpeedTester.totalSamples));
        contentValues.put("gpsReceiveCnt1", Integer.toString(SpeedTester.mode1Samples));
        contentValues.put("gpsReceiveCnt2", Integer.toString(SpeedTester.mode2Samples));
        contentValues.put("gpsReceiveCnt3", Integer.toString(SpeedTester.mode3Samples));

        String errorRadius = "";
        // errRadius is "" when the slot is null or exactly "-"; any other text is kept, so "12.5"
        // is stored as "12.5".
        if (SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwentyOne] == null || SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwentyOne].equals("-")) {
            errorRadius = "";
        } else {
            errorRadius = SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotTwentyOne];
        }

        contentValues.put("errRadius", errorRadius);

        // Zero-pad each octet of the AP MAC address
        if (SpeedTester.bssid != null) {
            // Same padding as saveResult, and it rewrites the shared SpeedTester.bssid. Running
            // both saves on one value changes it only once, because groups already two characters
            // long are left alone.
            String[] macTemp = SpeedTester.bssid.split(":");
            SpeedTester.bssid = "";

            for(int i = 0; i < macTemp.length; i++) {
                if(macTemp[i].length() < 2) {
                    macTemp[i] = "0" + macTemp[i];
                }
                SpeedTester.bssid = SpeedTester.bssid + macTemp[i] + ":";
            }

            SpeedTester.bssid = SpeedTester.bssid.substring(0, SpeedTester.bssid.length() - 1);
        }

        // ap_mac falls back to the text "null" when no bssid is set.
        String bssid = "null";
        if (SpeedTester.bssid != null) {
            bssid = SpeedTester.bssid;
        }
        contentValues.put("ap_mac", bssid);

        // start_time takes serverTime as it stands.
        contentValues.put("start_time", SpeedTester.serverTime);

        contentValues.put("pci", String.valueOf(SpeedTester.pci));
        contentValues.put("earfcn_uplink", String.valueOf(SpeedTester.earfcnUplink));
        contentValues.put("earfcn_downlink", String.valueOf(SpeedTester.earfcnDownlink));
        contentValues.put("cell_id", String.valueOf(SpeedTester.cellId));
        contentValues.put("mnc", "");
        // rsrp receives lteDbm, and sinr, lte_rssi and tx_power are stored without conversion; mnc
        // is always "".
        contentValues.put("rsrp", String.valueOf(SpeedTester.lteDbm));
        contentValues.put("rsrq", String.valueOf(SpeedTester.rsrq));
        contentValues.put("sinr", SpeedTester.sinr);
        contentValues.put("lte_rssi", SpeedTester.rssiText);
        contentValues.put("tx_power", SpeedTester.txPower);
        contentValues.put("cqi", String.valueOf(SpeedTester.cqi));
        contentValues.put("band", String.valueOf(SpeedTester.band));
        contentValues.put("bandwidth", String.valueOf(SpeedTester.bandwidth));
        contentValues.put("tac", String.valueOf(SpeedTester.tac));

        contentValues.put("mobile_quality_info", SpeedTestActivity.cellQualityText);

        // Both deviceid and device_serial take deviceId.
        contentValues.put("deviceid", SpeedTester.deviceId);
        // The carrier aggregation and secondary cell values are copied as they stand, so a null
        // becomes SQL NULL.
        contentValues.put("gpsOnoff", SpeedTester.gpsFlag);
        contentValues.put("ca_onoff", SpeedTester.caOnOff);
        contentValues.put("ca_pci", SpeedTester.caPci);
        contentValues.put("ca_freq", SpeedTester.caFreq);
        contentValues.put("ca", SpeedTester.caText);
        contentValues.put("s_pci", SpeedTester.secondaryPci);
        contentValues.put("s_freq", SpeedTester.secondaryFreq);

        contentValues.put("session_n", Integer.toString(SpeedTester.sessionCount));
        // exclude_slowstart is "1" for any positive slowStartTime and "0" for zero or below.
        contentValues.put("exclude_slowstart", (SpeedTester.slowStartTime > 0) ? "1" : "0");
        // The cast truncates toward zero, so an average of 12.9 is stored as "12".
        contentValues.put("whole_avgDn", Integer.toString((int) SpeedTester.avgDownSpeed));
        // A NaN deviation is passed to the formatter as null, which prints the text "null".
        // Otherwise the value is divided by a million, so 2,500,000 becomes "2.500000".
        contentValues.put("whole_avgDn_stdev", String.format(Locale.US, "%.6f", Double.isNaN(SpeedTester.lastDownStdDev) ? null : SpeedTester.lastDownStdDev / 1E06));
        contentValues.put("down_graph", SpeedTester.downSpeedLog);
        contentValues.put("mSlow_time", Integer.toString(SpeedTester.slowStartTime));
        // test_totaldownperiod and down_graph_500 match what saveResult stores for the same run.
        contentValues.put("test_totaldownperiod", Integer.toString(SpeedTester.downloadPeriod));

        contentValues.put("socket_LTE_size", Integer.toString(SpeedTester.socketBufferSize));
        contentValues.put("mobile_LTE_size", Integer.toString(SpeedTester.mobileBufferSize));

        contentValues.put("down_graph_500", SpeedTester.downSeries);

        // scanCount and wifiScanText are recomputed from scanResults just before they are stored,
        // and the shared SpeedTestActivity fields keep these new values afterwards. saveResult
        // stores wifiScanText as it finds it, without recomputing.
        SpeedTestActivity.scanCount = SpeedTestActivity.scanResults.size();
        SpeedTestActivity.wifiScanText = SpeedTestActivity.toJson(SpeedTestActivity.scanResults);

        // cellInfossize and cellStr come from SpeedTestActivity as they stand, while the wifi pair
        // uses the values rebuilt just above.
        contentValues.put("cellInfossize", Integer.toString(SpeedTestActivity.cellCount));
        contentValues.put("cellStr", SpeedTestActivity.cellInfoText);
        contentValues.put("wifiScanResultsize", Integer.toString(SpeedTestActivity.scanCount));
        contentValues.put("wifiStr", SpeedTestActivity.wifiScanText);

        // Float.toString and Double.toString give full decimal text, so a distance of 200 becomes
        // "200.0".
        contentValues.put("sum_distance_result", Float.toString(SpeedTester.totalDistance));
        contentValues.put("loc_Altitude", Double.toString(SpeedTestActivity.altitude));
        contentValues.put("loc_Bearing", Float.toString(SpeedTestActivity.bearing));
        contentValues.put("loc_Speed", Float.toString(SpeedTestActivity.locationSpeed));
        contentValues.put("loc_satellites", Integer.toString(SpeedTester.satelliteCount));

        contentValues.put("lightcheck", SpeedTestActivity.lightText);

        // test_totalpingperiod takes timeoutMs, and reason takes errorCode as decimal text.
        contentValues.put("test_totalpingperiod", Integer.toString(SpeedTester.timeoutMs));
        contentValues.put("test_totalupperiod", Integer.toString(SpeedTester.uploadPeriod));
        contentValues.put("reason", String.valueOf(SpeedTester.errorCode));

        contentValues.put("wififrequency",String.valueOf(SpeedTestActivity.bssidFrequency));

        contentValues.put("postalcode",SpeedTester.postalCode);

        contentValues.put("address_fullname", SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressFullname]);
        contentValues.put("address_countryname", SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressCountryName]);
        contentValues.put("address_adminarea", SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressAdminArea]);
        contentValues.put("address_locality", SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressLocality]);
        contentValues.put("address_sublocality", SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressSubLocality]);
        contentValues.put("address_thoroughfare", SpeedTester.resultBuffer.resultValues[SpeedTester.resultBuffer.slotAddressThoroughfare]);
        contentValues.put("place", SpeedTester.place);
        contentValues.put("company_name", SpeedTester.companyName);
        contentValues.put("company_uid", SpeedTester.companyUid);

        // network_mccmnc, sim_mccmnc and country are copied from SpeedTester as they stand.
        contentValues.put("device_serial", SpeedTester.deviceId);
        contentValues.put("network_mccmnc", SpeedTester.networkOperatorCode);
        contentValues.put("sim_mccmnc", SpeedTester.simOperatorCode);
        contentValues.put("country", SpeedTester.mccCountry);
        // start_mode here comes from SpeedTestActivity.startMode and is not replaced later, unlike
        // saveResult, which ends up storing the slotStartMode value.
        contentValues.put("start_mode", SpeedTestActivity.startMode);

        contentValues.put("uid", SpeedTester.uid);
        contentValues.put("mvno", SpeedTester.mvno);
        // ap_model receives resultId and ap_manufacturer receives resultUrl, exactly as written.
        contentValues.put("ap_model", SpeedTester.resultId);
        contentValues.put("ap_manufacturer", SpeedTester.resultUrl);

        // Each A and B field pair fills the matching _start and _end columns.
        contentValues.put("conn_type_start", SpeedTester.activeNetTypeA);
        contentValues.put("conn_type_end", SpeedTester.activeNetTypeB);
        contentValues.put("tel_type_start", SpeedTester.radioTypeA);
        contentValues.put("tel_type_end", SpeedTester.radioTypeB);
        contentValues.put("metered_start", SpeedTester.meteredA);
        contentValues.put("metered_end", SpeedTester.meteredB);
        contentValues.put("net_state_detail", SpeedTester.detailedState);
        contentValues.put("up_session_n", Integer.toString(SpeedTester.uploadSessionCount));
        // mocklocation is "1" when lastIsMock is true, otherwise "0".
        contentValues.put("mocklocation", (SpeedTester.lastIsMock ? "1" : "0"));
        contentValues.put("down_mode", SpeedTester.downNetwork);
        contentValues.put("up_mode", SpeedTester.upNetwork);

        // firmware_ver comes from SpeedTestActivity.getFirmwareVersion, while firmware_display
        // below takes Build.DISPLAY.
        contentValues.put("firmware_ver", SpeedTestActivity.getFirmwareVersion());
        contentValues.put("lte_eci", String.valueOf(SpeedTester.lteEci));
        contentValues.put("lte_enb", String.valueOf(SpeedTester.enbId));
        contentValues.put("lte_nid", SpeedTester.lteNid);
        contentValues.put("lte_rssnr", String.valueOf(SpeedTester.rssnr));
        contentValues.put("lte_ta", String.valueOf(SpeedTester.timingAdvance));
        contentValues.put("lte_gci", SpeedTester.lteGci);
        contentValues.put("thirdg_ucid", String.valueOf(SpeedTester.thirdgUcid));
        contentValues.put("thirdg_rnc", String.valueOf(SpeedTester.thirdgRnc));
        contentValues.put("asu", String.valueOf(SpeedTester.lteAsu));

        // Every whitespace character is removed from the toString text, so "[1, 2, 3]" is stored
        // as "[1,2,3]".
        contentValues.put("mode_graph_ping", SpeedTester.pingNetworkTypes.toString().replaceAll("\\s",""));
        contentValues.put("mode_graph_down", SpeedTester.downloadNetworkTypes.toString().replaceAll("\\s",""));
        contentValues.put("mode_graph_up", SpeedTester.uploadNetworkTypes.toString().replaceAll("\\s",""));

        // The 5G rates and frequencies are stored as String.valueOf text of each field.
        contentValues.put("rate_5g_ping", String.valueOf(SpeedTester.ping5gRate));
        contentValues.put("rate_5g_down", String.valueOf(SpeedTester.down5gRate));
        contentValues.put("rate_5g_up", String.valueOf(SpeedTester.up5gRate));

        contentValues.put("freq_down", String.valueOf(SpeedTester.freqDown));
        contentValues.put("freq_up", String.valueOf(SpeedTester.freqUp));
        contentValues.put("firmware_display", Build.DISPLAY);

        contentValues.put("battery_temp", String.valueOf(SpeedTester.batteryTemp));
        contentValues.put("battery_percent", String.valueOf(SpeedTester.batteryPercent));
        contentValues.put("cpu_temp", String.valueOf(SpeedTester.cpuTemp));

        // ping_type and counter_type store the code of the current mode objects, not their names.
        contentValues.put("ping_type", SpeedTester.pingMode.code);
        contentValues.put("ping_send_count", SpeedTester.pingSent);
        contentValues.put("ping_recv_count", SpeedTester.pingReceived);

        contentValues.put("up_slow_time", SpeedTester.uploadSlowTime);
        contentValues.put("select_mode", SpeedTester.networkName);
        contentValues.put("wakeup_result", SpeedTester.probeResult);
        contentValues.put("wakeup_bytes", SpeedTester.probeBytesRead);
        contentValues.put("counter_type", SpeedTester.counterType.code);

        // skey and skey_id are the last values put before the trim.
        contentValues.put("skey", SpeedTester.skey);
        contentValues.put("skey_id", SpeedTester.skeyId);

        // Drop the oldest rows so the table keeps at most 10 entries
        Cursor cursor = db.query(new String[]{"id"}, null, null, null, null, "chkdate ASC");

        // With the same cap of 10, 10 rows lead to one deletion and 15 rows to six; in each case 9
        // remain before the insert.
        int cnt = cursor.getCount();
        if (cnt >= 10) {
            cursor.moveToFirst();
            for (int i = 0; i <= cnt - 10; i++) {
                db.deleteByString("id", cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
        // The insert follows the trim and the cursor close, and its returned id is not used.
        db.insert(contentValues);
        db.close();
    }
}
