/*
 * Gives the app one SQLite database, brametraDB, with per-table access to it. Each SqlTableHelper
 * instance is bound to one table name and forwards inserts, updates, deletes and queries to the
 * SQLiteDatabase that open() obtains. The nested DatabaseOpenHelper owns the schema. On first open
 * it creates BRAMETRA, TESTFAIL and SENDFAIL, plus SENDFAILKT and SENDFAILWEB for two flavors. On
 * later opens it walks a stored database forward to version 28, one guarded block per version.
 * Apart from each autoincrement id, every column is declared TEXT, so values put in through
 * ContentValues are stored under text affinity.
 */
package kr.co.brametra.speedtestlibrary.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.speedtest.SplashActivity;

/**
 * Thin wrapper that runs insert, update, delete and query against one table in the brametraDB
 * database. open() must be called before any of them, because database and helper stay null until
 * then.
 */
public class SqlTableHelper {
    /**
     * Used only by open() to build the DatabaseOpenHelper; no data method reads it.
     */
    public final Context context;
    /**
     * The table this instance works on, set once by the constructor.
     */
    public String tableName = null;

    /**
     * Shared by every data method of this instance. close() does not clear it, so after close() it
     * still points at the closed database object, and SQLiteDatabase throws IllegalStateException
     * when a closed object is used.
     */
    public SQLiteDatabase database;
    /**
     * Holds the connection behind database; close() releases it through this helper rather than
     * through database directly.
     */
    public DatabaseOpenHelper helper;

    /**
     * Only records the context and the table name; createSql is not used, as the schema comes from
     * DatabaseOpenHelper.onCreate. No database work happens until open().
     */
    public SqlTableHelper(Context context, String createSql, String table) {
        this.context = context;
        tableName = table;
    }

    /**
     * Returns this so that opening and the first call can chain, e.g. new SqlTableHelper(ctx,
     * null, "BRAMETRA").open().insert(values), where the createSql argument has no effect.
     */
    public SqlTableHelper open() {
        // Each call builds a fresh helper and replaces both fields, so calling open() again after
        // close() gives a new working connection.
        helper = new DatabaseOpenHelper(context);
        // getWritableDatabase is where SQLiteOpenHelper runs onCreate or onUpgrade, on the calling
        // thread. The first open after install or after an app update can therefore execute dozens
        // of DDL statements before returning. It throws SQLiteException if the file cannot be
        // opened for writing.
        database = helper.getWritableDatabase();

        return this;
    }

    /**
     * Closes the database opened by the last open(). It throws NullPointerException if open()
     * never ran, because helper is still null. Reuse after close needs another open().
     */
    public void close() {
        helper.close();
    }

    /**
     * SQLiteDatabase.insert returns the new row's AUTOINCREMENT id, or -1 when the statement
     * fails, for example on a column the table lacks. It does not throw in that case, so callers
     * must check for -1 themselves.
     */
    public long insert(ContentValues values) {
        return database.insert(tableName, null, values);
    }

    /**
     * Returns true when at least one row matched col = id, and false when none did. Example:
     * update(values, "id", "7") runs UPDATE ... WHERE id=? with "7" bound, and the id column's
     * integer affinity lets that text match row 7. Every key in values must be a column of
     * tableName.
     */
    public boolean update(ContentValues values, String col, String id) {
        // The monitor is this SQLiteDatabase object, and only update takes it. Two SqlTableHelper
        // instances serialize their updates only if they share the same database object. Separate
        // open() calls each create their own helper and database object, so they do not share it.
        synchronized (database) {
            // the value is bound as an argument instead of being pasted into the clause
            return database.update(tableName, values, col + "=?", new String[]{String.valueOf(id)}) > 0;
        }
    }

    /**
     * A null where clause removes every row, and the result is true only if the table held at
     * least one. AUTOINCREMENT never reuses ids, so after rows 1 to 5 are deleted here the next
     * insert still gets id 6.
     */
    public boolean deleteAll() {
        return database.delete(tableName, null, null) > 0;
    }

    /**
     * The long is written into the clause as decimal text: col "id" with 12 gives "id=12", and
     * with -3 gives "id=-3". The column name is concatenated unquoted, so col has to be a plain
     * column identifier. Returns true only when at least one row was removed.
     */
    public boolean deleteByLong(String col, long id) {
        return database.delete(tableName, col + "=" + id, null) > 0;
    }

    /**
     * The value is bound as an argument, so it is passed plain, without quotes.
     */
    public boolean deleteByString(String col, String id) {
        // Example: deleteByString("skey_id", "abc") runs DELETE ... WHERE skey_id=? with abc
        // bound. As with the other deletes, true means one or more rows went away.
        return database.delete(tableName, col + "=?", new String[]{id}) > 0;
    }

    /**
     * Direct pass-through to SQLiteDatabase.query. Null columns selects every column, null
     * selection returns every row, and null groupBy, having or orderBy drops that clause. Each ?
     * in selection takes the next entry of selectionArgs in order. The caller owns the returned
     * Cursor and has to close it.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /**
     * SQLiteOpenHelper compares the version stored in the database file with DATABASE_VERSION. If
     * no file exists it calls onCreate, if the stored version is lower it calls onUpgrade(old,
     * 28), and in every case it then calls onOpen. Being static, the class needs only a Context
     * and holds no reference to an outer SqlTableHelper.
     */
    public static class DatabaseOpenHelper extends SQLiteOpenHelper {

        /**
         * The null CursorFactory gives default cursors. The name and version come from the
         * constants at the end of the outer class.
         */
        public DatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Builds the version-28 schema directly, so a freshly created database never passes
         * through onUpgrade. SQLiteOpenHelper runs this inside a transaction, so a failing
         * statement leaves no tables behind and the next open tries onCreate again.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // SplashActivity.versionName must be set before the first getWritableDatabase call,
            // because equals on a null value throws here and in onUpgrade. The value picks which
            // column set BRAMETRA gets, so the same code can produce different schemas per build.
            if (SplashActivity.versionName.equals("CJHV")) {
                // Fresh CJHV column list. Its downmin, upmin, frequency_values and wifi_bandwidth
                // match the CJHV-only version-18 step. Columns such as so_code, service_name,
                // current_channel and best_channel appear in no upgrade step, so they exist only
                // in BRAMETRA tables created by this statement.
                String LoadBrametraTable = "CREATE TABLE BRAMETRA (id INTEGER PRIMARY KEY AUTOINCREMENT , date TEXT, "
                        + "mode TEXT, down TEXT, up TEXT, blink TEXT, ping TEXT, max TEXT, min TEXT, loss TEXT, consume TEXT, type TEXT, "
                        + "signal TEXT, area TEXT, latitude TEXT, longitude TEXT, sido TEXT, gugun TEXT, dong TEXT, localip TEXT, serverip TEXT, provider TEXT, "
                        + "accuracy TEXT, apmac TEXT, ssid TEXT, mobile_quality_info TEXT, errorreason TEXT, totalbyte TEXT, gcm_id TEXT, "
                        + "gpsOnoff TEXT, connectCnt TEXT, test_totaldownperiod TEXT, down_graph_500 TEXT, down_graph TEXT, "
                        + "cellStr TEXT, wifiStr TEXT, test_upperiod TEXT, downmax TEXT, upmax TEXT, telecom TEXT, place TEXT, wififrequency TEXT, "
                        + "postalcode TEXT, address_fullname TEXT, address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, "
                        + "address_sublocality TEXT, address_thoroughfare TEXT, company_name TEXT, company_uid TEXT, device_serial TEXT, start_mode TEXT, "
                        + "skey TEXT, skey_id TEXT, sm_id TEXT, user_number TEXT, task_number TEXT, so_code TEXT, service_name TEXT, service_code TEXT, "
                        + "current_channel TEXT, current_channel_value TEXT, current_channel_state TEXT, best_channel TEXT, best_channel_value TEXT, "
                        + "downmin TEXT, upmin TEXT, frequency_values TEXT, wifi_bandwidth TEXT, network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, "
                        + "metered_start TEXT, metered_end TEXT, down_mode TEXT, up_mode TEXT, mode_graph_ping TEXT, mode_graph_down TEXT, mode_graph_up TEXT)";
                // execSQL throws SQLException on a rejected statement, which aborts onCreate
                // before any later table is made.
                db.execSQL(LoadBrametraTable);
            } else {
                // This branch lacks the CJHV service, channel and bandwidth columns. Code that
                // writes BRAMETRA must only use columns of the flavor it runs in. Otherwise insert
                // returns -1.
                String LoadBrametraTable = "CREATE TABLE BRAMETRA (id INTEGER PRIMARY KEY AUTOINCREMENT , date TEXT, "
                        + "mode TEXT, down TEXT, up TEXT, blink TEXT, ping TEXT, max TEXT, min TEXT, loss TEXT, consume TEXT, type TEXT, "
                        + "signal TEXT, area TEXT, latitude TEXT, longitude TEXT, sido TEXT, gugun TEXT, dong TEXT, localip TEXT, serverip TEXT, provider TEXT, "
                        + "accuracy TEXT, apmac TEXT, ssid TEXT, mobile_quality_info TEXT, errorreason TEXT, totalbyte TEXT, gcm_id TEXT, "
                        + "gpsOnoff TEXT, connectCnt TEXT, test_totaldownperiod TEXT, down_graph_500 TEXT, down_graph TEXT, "
                        + "cellStr TEXT, wifiStr TEXT, test_upperiod TEXT, downmax TEXT, upmax TEXT, telecom TEXT, place TEXT, wififrequency TEXT, "
                        + "postalcode TEXT, address_fullname TEXT, address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, "
                        + "address_sublocality TEXT, address_thoroughfare TEXT, company_name TEXT, company_uid TEXT, device_serial TEXT, start_mode TEXT, "
                        + "network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, metered_start TEXT, metered_end TEXT, down_mode TEXT, up_mode TEXT, "
                        + "mode_graph_ping TEXT, mode_graph_down TEXT, mode_graph_up TEXT, skey TEXT, skey_id TEXT)";
                // Every column that the BRAMETRA upgrade steps 5 through 23 add appears in this
                // list, except the four from the CJHV-only step 18. A fresh non-CJHV table and an
                // upgraded one therefore share those columns, though their positions differ.
                db.execSQL(LoadBrametraTable);

                // Nested in the else branch, so CJHV never reaches it. The comparison is exact and
                // case-sensitive. Any other flavor gets neither SENDFAILKT nor SENDFAILWEB, so
                // inserts into them return -1 and queries on them throw.
                if (SplashActivity.versionName.equals("KTroaming") || SplashActivity.versionName.equals("SKroaming")) {
                    // Already contains failcode and the four company columns, which upgraded
                    // databases get from steps 15 and 16. It also contains failcode before skey,
                    // unlike the version-14 statement in onUpgrade.
                    String LoadKTTable = "CREATE TABLE SENDFAILKT (id INTEGER PRIMARY KEY AUTOINCREMENT , platform TEXT, os TEXT, model TEXT, "
                            + "mode TEXT, avgDn TEXT, avgUp TEXT, blinkratedn TEXT, blinkrateup TEXT, avgPing TEXT, maxPing TEXT, minPing TEXT, lossPing TEXT, "
                            + "latitude TEXT, longitude TEXT, latitude2 TEXT, longitude2 TEXT, change TEXT, provider TEXT, networktype TEXT, signalStrength TEXT, "
                            + "appver TEXT, telecom TEXT, mac TEXT, ssid TEXT, chkdate TEXT, avgDn_stdev TEXT, avgUp_stdev TEXT, avgPing_stdev TEXT, "
                            + "sido TEXT, gugun TEXT, dong TEXT, serverip TEXT, localip TEXT, move TEXT, cellid TEXT, lac TEXT, uarfcn TEXT, psc TEXT, ec_io TEXT, "
                            + "active_set_size TEXT, ap_ip_addr TEXT, rssi TEXT, gpsReceiveCnt TEXT, gpsReceiveCnt1 TEXT, gpsReceiveCnt2 TEXT, gpsReceiveCnt3 TEXT, "
                            + "errRadius TEXT, ap_mac TEXT, start_time TEXT, pci TEXT, earfcn_uplink TEXT, earfcn_downlink TEXT, cell_id TEXT, mnc TEXT, rsrp TEXT, "
                            + "rsrq TEXT, sinr TEXT, lte_rssi TEXT, tx_power TEXT, cqi TEXT, band TEXT, bandwidth TEXT, tac TEXT, mobile_quality_info TEXT, "
                            + "deviceid TEXT, gpsOnoff TEXT, ca_onoff TEXT, ca_pci TEXT, ca_freq TEXT, ca TEXT, s_pci TEXT, s_freq TEXT, session_n TEXT, "
                            + "exclude_slowstart TEXT, whole_avgDn TEXT, whole_avgDn_stdev TEXT, down_graph TEXT, mSlow_time TEXT, test_totaldownperiod TEXT, "
                            + "socket_LTE_size TEXT, mobile_LTE_size TEXT, down_graph_500 TEXT, cellInfossize TEXT, cellStr TEXT, wifiScanResultsize TEXT, wifiStr TEXT, "
                            + "sum_distance_result TEXT, loc_Altitude TEXT, loc_Bearing TEXT, loc_Speed TEXT, loc_satellites TEXT, lightcheck TEXT, "
                            + "test_totalpingperiod TEXT, test_totalupperiod TEXT, reason TEXT, wififrequency TEXT, postalcode TEXT, address_fullname TEXT, "
                            + "address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, address_sublocality TEXT, address_thoroughfare TEXT, "
                            + "place TEXT, phone_number TEXT, total_cnt TEXT, current_cnt TEXT, " + "network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, "
                            + "failcode TEXT, "
                            + "company_name TEXT, company_uid TEXT, device_serial TEXT, start_mode TEXT, " + "skey TEXT, skey_id TEXT)";
                    db.execSQL(LoadKTTable);

                    // No onUpgrade step creates or alters SENDFAILWEB, so it exists only where
                    // onCreate ran under one of the two roaming flavors.
                    String LoadWebTable = "CREATE TABLE SENDFAILWEB (id INTEGER PRIMARY KEY AUTOINCREMENT , platform TEXT, os TEXT, appver TEXT, "
                            + "telecom TEXT, model TEXT, mode TEXT, macaddr TEXT, company_name TEXT, phone_number TEXT, sim_mccmnc TEXT, network_mccmnc TEXT, "
                            + "country TEXT, latitude TEXT, longitude TEXT, provider TEXT, errRadius TEXT, postalcode TEXT, address_fullname TEXT, "
                            + "address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, address_sublocality TEXT, address_thoroughfare TEXT, "
                            + "start_time TEXT, timeout TEXT, " + "testResults TEXT)";
                    db.execSQL(LoadWebTable);
                }
            }

            // The same statement as the version-3 step in onUpgrade, and no later step alters
            // TESTFAIL. Fresh and upgraded databases therefore end with identical TESTFAIL tables.
            String LoadFailTable = "CREATE TABLE TESTFAIL (id INTEGER PRIMARY KEY AUTOINCREMENT , platform TEXT, os TEXT, model TEXT, mode TEXT, avgDn TEXT, "
                    + "avgUp TEXT, blinkratedn TEXT, blinkrateup TEXT, avgPing TEXT, maxPing TEXT, minPing TEXT, lossPing TEXT, "
                    + "latitude TEXT, longitude TEXT, latitude2 TEXT, longitude2 TEXT, change TEXT, provider TEXT, networktype TEXT, "
                    + "signalStrength TEXT, appver TEXT, telecom TEXT, mac TEXT, ssid TEXT, chkdate TEXT, avgDn_stdev TEXT, "
                    + "avgUp_stdev TEXT, avgPing_stdev TEXT, sido TEXT, gugun TEXT, dong TEXT, serverip TEXT, localip TEXT, "
                    + "move TEXT, cellid TEXT, lac TEXT, uarfcn TEXT, psc TEXT, ec_io TEXT, active_set_size TEXT, ap_ip_addr TEXT, "
                    + "rssi TEXT)";
            db.execSQL(LoadFailTable);

            // Created for every flavor. Each column that SENDFAIL upgrade steps 12 through 28 add
            // is already in this list, except the two from the KT5GTEST-only step 22.
            String LoadSendFailTable = "CREATE TABLE SENDFAIL (id INTEGER PRIMARY KEY AUTOINCREMENT , platform TEXT, os TEXT, model TEXT, mode TEXT, avgDn TEXT, "
                    + "avgUp TEXT, blinkratedn TEXT, blinkrateup TEXT, avgPing TEXT, maxPing TEXT, minPing TEXT, lossPing TEXT, "
                    + "latitude TEXT, longitude TEXT, latitude2 TEXT, longitude2 TEXT, change TEXT, provider TEXT, networktype TEXT, "
                    + "signalStrength TEXT, appver TEXT, telecom TEXT, mac TEXT, ssid TEXT, chkdate TEXT, avgDn_stdev TEXT, "
                    + "avgUp_stdev TEXT, avgPing_stdev TEXT, sido TEXT, gugun TEXT, dong TEXT, serverip TEXT, localip TEXT, "
                    + "move TEXT, cellid TEXT, lac TEXT, uarfcn TEXT, psc TEXT, ec_io TEXT, active_set_size TEXT, ap_ip_addr TEXT, "
                    + "rssi TEXT, gpsReceiveCnt TEXT, gpsReceiveCnt1 TEXT, gpsReceiveCnt2 TEXT, gpsReceiveCnt3 TEXT, "
                    + "errRadius TEXT, ap_mac TEXT, start_time TEXT, pci TEXT, earfcn_uplink TEXT, earfcn_downlink TEXT, cell_id TEXT, mnc TEXT, "
                    + "rsrp TEXT, rsrq TEXT, sinr TEXT, lte_rssi TEXT, tx_power TEXT, cqi TEXT, band TEXT, bandwidth TEXT, tac TEXT, "
                    + "mobile_quality_info TEXT, deviceid TEXT, gpsOnoff TEXT, ca_onoff TEXT, ca_pci TEXT, ca_freq TEXT, ca TEXT, s_pci TEXT, "
                    + "s_freq TEXT, session_n TEXT, exclude_slowstart TEXT, whole_avgDn TEXT, whole_avgDn_stdev TEXT, down_graph TEXT, mSlow_time TEXT, "
                    + "test_totaldownperiod TEXT, socket_LTE_size TEXT, mobile_LTE_size TEXT, down_graph_500 TEXT, cellInfossize TEXT, "
                    + "cellStr TEXT, wifiScanResultsize TEXT, wifiStr TEXT, sum_distance_result TEXT, loc_Altitude TEXT, loc_Bearing TEXT, loc_Speed TEXT, "
                    + "loc_satellites TEXT, lightcheck TEXT, test_totalpingperiod TEXT, test_totalupperiod TEXT, reason TEXT, wififrequency TEXT, postalcode TEXT, "
                    + "address_fullname TEXT, address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, address_sublocality TEXT, "
                    + "address_thoroughfare TEXT, place TEXT, company_name TEXT, company_uid TEXT, "
                    + "device_serial TEXT, start_mode TEXT, network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, "
                    + "uid TEXT, mvno TEXT, ap_model TEXT, ap_manufacturer TEXT, conn_type_start TEXT, conn_type_end TEXT, "
                    + "tel_type_start TEXT, tel_type_end TEXT, metered_start TEXT, metered_end TEXT, net_state_detail TEXT, "
                    + "up_session_n TEXT, mocklocation TEXT, down_mode TEXT, up_mode TEXT, firmware_ver TEXT, lte_eci TEXT, lte_enb TEXT, lte_nid TEXT, "
                    + "lte_rssnr TEXT, lte_ta TEXT, lte_gci TEXT, thirdg_ucid TEXT, thirdg_rnc TEXT, asu TEXT, "
                    + "mode_graph_ping TEXT, mode_graph_down TEXT, mode_graph_up TEXT, "
                    + "rate_5g_ping TEXT, rate_5g_down TEXT, rate_5g_up TEXT, "
                    + "freq_down TEXT, freq_up TEXT, "
                    + "firmware_display TEXT, battery_temp TEXT, battery_percent TEXT, cpu_temp TEXT, "
                    + "ping_type TEXT, ping_send_count TEXT, ping_recv_count TEXT, up_slow_time TEXT, "
                    + "select_mode TEXT, wakeup_result TEXT, wakeup_bytes TEXT, counter_type TEXT, "
                    + "skey TEXT, skey_id TEXT)";
            // The shown statements declare no foreign keys, so the order of these CREATE TABLE
            // statements does not matter.
            db.execSQL(LoadSendFailTable);
        }

        /**
         * The blocks are independent ifs in ascending order, not else-if, so a stored database
         * runs every block above its own version. Example: stored version 26 runs only the <27 and
         * <28 blocks, adding eight SENDFAIL columns. Stored version 20 runs <21, the KT5GTEST <22
         * block when that flavor is active, then <23 through <28. The whole call shares one
         * transaction.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only databases stored at version 1 or 2 get TESTFAIL here; databases created at 3 or
            // later got it from onCreate.
            if (oldVersion < 3) {
                String LoadFailTable = "CREATE TABLE TESTFAIL (id INTEGER PRIMARY KEY AUTOINCREMENT , platform TEXT, os TEXT, model TEXT, mode TEXT, avgDn TEXT, "
                        + "avgUp TEXT, blinkratedn TEXT, blinkrateup TEXT, avgPing TEXT, maxPing TEXT, minPing TEXT, lossPing TEXT, "
                        + "latitude TEXT, longitude TEXT, latitude2 TEXT, longitude2 TEXT, change TEXT, provider TEXT, networktype TEXT, "
                        + "signalStrength TEXT, appver TEXT, telecom TEXT, mac TEXT, ssid TEXT, chkdate TEXT, avgDn_stdev TEXT, "
                        + "avgUp_stdev TEXT, avgPing_stdev TEXT, sido TEXT, gugun TEXT, dong TEXT, serverip TEXT, localip TEXT, "
                        + "move TEXT, cellid TEXT, lac TEXT, uarfcn TEXT, psc TEXT, ec_io TEXT, active_set_size TEXT, ap_ip_addr TEXT, "
                        + "rssi TEXT)";
                db.execSQL(LoadFailTable);
            }

            // The ALTER steps assume BRAMETRA already exists, which onCreate guarantees for every
            // database that reaches onUpgrade. SQLite rejects ADD for a column the table already
            // has, and that error rolls back the whole upgrade.
            if (oldVersion < 5) {
                // SQLite's ALTER TABLE ADD adds one column per statement, and the COLUMN keyword
                // is optional, so each new column needs its own execSQL call. Existing rows read
                // NULL for a newly added column.
                String tableName = "BRAMETRA";
                String success = "ALTER TABLE " + tableName + " ADD latitude TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName + " ADD longitude TEXT";
                db.execSQL(success2);
                String success3 = "ALTER TABLE " + tableName + " ADD sido TEXT";
                db.execSQL(success3);
                String success4 = "ALTER TABLE " + tableName + " ADD gugun TEXT";
                db.execSQL(success4);
                String success5 = "ALTER TABLE " + tableName + " ADD dong TEXT";
                db.execSQL(success5);
            }

            // Like every ALTER-only block, this one uses a local literal table name, not the outer
            // instance's tableName field.
            if (oldVersion < 7) {
                String tableName = "BRAMETRA";
                String success = "ALTER TABLE " + tableName + " ADD localip TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName + " ADD serverip TEXT";
                db.execSQL(success2);
                String success3 = "ALTER TABLE " + tableName + " ADD provider TEXT";
                db.execSQL(success3);
                String success4 = "ALTER TABLE " + tableName + " ADD accuracy TEXT";
                db.execSQL(success4);
                String success5 = "ALTER TABLE " + tableName + " ADD apmac TEXT";
                db.execSQL(success5);
                String success6 = "ALTER TABLE " + tableName + " ADD ssid TEXT";
                db.execSQL(success6);
            }

            // A single column, so a database stored at version 7 runs this block and then every
            // block from 9 upward.
            if (oldVersion < 8) {
                String tableName = "BRAMETRA";
                String success = "ALTER TABLE " + tableName + " ADD mobile_quality_info TEXT";
                db.execSQL(success);
            }

            // Creates SENDFAIL as it was at version 9 for databases older than 9; the later steps
            // add the rest. Databases created at 9 or later already got it from onCreate.
            if (oldVersion < 9) {
                // This statement has to stay at its version-9 shape. If a column added by step 12
                // or later were placed here, that step's ALTER would hit an existing column and
                // the whole upgrade would roll back.
                String LoadSendFailTable = "CREATE TABLE SENDFAIL (id INTEGER PRIMARY KEY AUTOINCREMENT , platform TEXT, os TEXT, model TEXT, mode TEXT, avgDn TEXT, "
                        + "avgUp TEXT, blinkratedn TEXT, blinkrateup TEXT, avgPing TEXT, maxPing TEXT, minPing TEXT, lossPing TEXT, "
                        + "latitude TEXT, longitude TEXT, latitude2 TEXT, longitude2 TEXT, change TEXT, provider TEXT, networktype TEXT, "
                        + "signalStrength TEXT, appver TEXT, telecom TEXT, mac TEXT, ssid TEXT, chkdate TEXT, avgDn_stdev TEXT, "
                        + "avgUp_stdev TEXT, avgPing_stdev TEXT, sido TEXT, gugun TEXT, dong TEXT, serverip TEXT, localip TEXT, "
                        + "move TEXT, cellid TEXT, lac TEXT, uarfcn TEXT, psc TEXT, ec_io TEXT, active_set_size TEXT, ap_ip_addr TEXT, "
                        + "rssi TEXT, gpsReceiveCnt TEXT, gpsReceiveCnt1 TEXT, gpsReceiveCnt2 TEXT, gpsReceiveCnt3 TEXT, "
                        + "errRadius TEXT, ap_mac TEXT, start_time TEXT, pci TEXT, earfcn_uplink TEXT, earfcn_downlink TEXT, cell_id TEXT, mnc TEXT, "
                        + "rsrp TEXT, rsrq TEXT, sinr TEXT, lte_rssi TEXT, tx_power TEXT, cqi TEXT, band TEXT, bandwidth TEXT, tac TEXT, "
                        + "mobile_quality_info TEXT, deviceid TEXT, gpsOnoff TEXT, ca_onoff TEXT, ca_pci TEXT, ca_freq TEXT, ca TEXT, s_pci TEXT, "
                        + "s_freq TEXT, session_n TEXT, exclude_slowstart TEXT, whole_avgDn TEXT, whole_avgDn_stdev TEXT, down_graph TEXT, mSlow_time TEXT, "
                        + "test_totaldownperiod TEXT, socket_LTE_size TEXT, mobile_LTE_size TEXT, down_graph_500 TEXT, cellInfossize TEXT, "
                        + "cellStr TEXT, wifiScanResultsize TEXT, wifiStr TEXT, sum_distance_result TEXT, loc_Altitude TEXT, loc_Bearing TEXT, loc_Speed TEXT, "
                        + "loc_satellites TEXT, lightcheck TEXT, test_totalpingperiod TEXT, test_totalupperiod TEXT, "
                        + "skey TEXT, skey_id TEXT)";
                db.execSQL(LoadSendFailTable);
            }

            // Two BRAMETRA columns; SENDFAIL is untouched in this step.
            if (oldVersion < 10) {
                String tableName = "BRAMETRA";
                String success = "ALTER TABLE " + tableName + " ADD errorreason TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName + " ADD totalbyte TEXT";
                db.execSQL(success2);
            }

            // Nine BRAMETRA columns, added in the order shown, each by its own statement.
            if (oldVersion < 11) {
                String tableName = "BRAMETRA";
                String success = "ALTER TABLE " + tableName + " ADD gcm_id TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName + " ADD gpsOnoff TEXT";
                db.execSQL(success2);
                String success3 = "ALTER TABLE " + tableName + " ADD connectCnt TEXT";
                db.execSQL(success3);
                String success4 = "ALTER TABLE " + tableName + " ADD test_totaldownperiod TEXT";
                db.execSQL(success4);
                String success5 = "ALTER TABLE " + tableName + " ADD down_graph_500 TEXT";
                db.execSQL(success5);
                String success6 = "ALTER TABLE " + tableName + " ADD down_graph TEXT";
                db.execSQL(success6);
                String success7 = "ALTER TABLE " + tableName + " ADD cellStr TEXT";
                db.execSQL(success7);
                String success8 = "ALTER TABLE " + tableName + " ADD wifiStr TEXT";
                db.execSQL(success8);
                String success9 = "ALTER TABLE " + tableName + " ADD test_upperiod TEXT";
                db.execSQL(success9);
            }

            // This block alters SENDFAIL as well as BRAMETRA. It relies on the <9 block running
            // before it for any database older than 9, so creation has to stay ahead of these
            // ALTERs.
            if (oldVersion < 12) {
                String tableName = "BRAMETRA";
                String success = "ALTER TABLE " + tableName + " ADD downmax TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName + " ADD upmax TEXT";
                db.execSQL(success2);
                String success3 = "ALTER TABLE " + tableName + " ADD telecom TEXT";
                db.execSQL(success3);
                String success4 = "ALTER TABLE " + tableName + " ADD place TEXT";
                db.execSQL(success4);
                String success5 = "ALTER TABLE " + tableName + " ADD wififrequency TEXT";
                db.execSQL(success5);
                String success6 = "ALTER TABLE " + tableName + " ADD postalcode TEXT";
                db.execSQL(success6);
                String success7 = "ALTER TABLE " + tableName + " ADD address_fullname TEXT";
                db.execSQL(success7);
                String success8 = "ALTER TABLE " + tableName + " ADD address_countryname TEXT";
                db.execSQL(success8);
                String success9 = "ALTER TABLE " + tableName + " ADD address_adminarea TEXT";
                db.execSQL(success9);
                String success10 = "ALTER TABLE " + tableName + " ADD address_locality TEXT";
                db.execSQL(success10);
                String success11 = "ALTER TABLE " + tableName + " ADD address_sublocality TEXT";
                db.execSQL(success11);
                String success12 = "ALTER TABLE " + tableName + " ADD address_thoroughfare TEXT";
                db.execSQL(success12);

                // The nine SENDFAIL columns that onCreate's SENDFAIL already lists in the same
                // order after test_totalupperiod.
                String tableName2 = "SENDFAIL";
                String success13 = "ALTER TABLE " + tableName2 + " ADD reason TEXT";
                db.execSQL(success13);
                String success14 = "ALTER TABLE " + tableName2 + " ADD wififrequency TEXT";
                db.execSQL(success14);
                String success15 = "ALTER TABLE " + tableName2 + " ADD postalcode TEXT";
                db.execSQL(success15);
                String success16 = "ALTER TABLE " + tableName2 + " ADD address_fullname TEXT";
                db.execSQL(success16);
                String success17 = "ALTER TABLE " + tableName2 + " ADD address_countryname TEXT";
                db.execSQL(success17);
                String success18 = "ALTER TABLE " + tableName2 + " ADD address_adminarea TEXT";
                db.execSQL(success18);
                String success19 = "ALTER TABLE " + tableName2 + " ADD address_locality TEXT";
                db.execSQL(success19);
                String success20 = "ALTER TABLE " + tableName2 + " ADD address_sublocality TEXT";
                db.execSQL(success20);
                String success21 = "ALTER TABLE " + tableName2 + " ADD address_thoroughfare TEXT";
                db.execSQL(success21);
            }

            // SENDFAIL received skey and skey_id in its version-9 CREATE, so only BRAMETRA gets
            // them here and SENDFAIL gains only place.
            if (oldVersion < 13) {
                String tableName = "BRAMETRA";
                String success = "ALTER TABLE " + tableName + " ADD skey TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName + " ADD skey_id TEXT";
                db.execSQL(success2);

                String tableName2 = "SENDFAIL";
                String success13 = "ALTER TABLE " + tableName2 + " ADD place TEXT";
                db.execSQL(success13);
            }

            // This step has no flavor check, so any database stored below 14 gets SENDFAILKT
            // whatever the flavor. It has to precede steps 15 and 16, which alter this table.
            // Example: stored version 13 creates the table, then adds failcode, then the four
            // company columns. That yields the roaming onCreate column set, with those five
            // columns after skey_id instead of before it.
            if (oldVersion < 14) {
                String LoadKTTable = "CREATE TABLE SENDFAILKT (id INTEGER PRIMARY KEY AUTOINCREMENT , platform TEXT, os TEXT, model TEXT, "
                        + "mode TEXT, avgDn TEXT, avgUp TEXT, blinkratedn TEXT, blinkrateup TEXT, avgPing TEXT, maxPing TEXT, minPing TEXT, lossPing TEXT, "
                        + "latitude TEXT, longitude TEXT, latitude2 TEXT, longitude2 TEXT, change TEXT, provider TEXT, networktype TEXT, signalStrength TEXT, "
                        + "appver TEXT, telecom TEXT, mac TEXT, ssid TEXT, chkdate TEXT, avgDn_stdev TEXT, avgUp_stdev TEXT, avgPing_stdev TEXT, "
                        + "sido TEXT, gugun TEXT, dong TEXT, serverip TEXT, localip TEXT, move TEXT, cellid TEXT, lac TEXT, uarfcn TEXT, psc TEXT, ec_io TEXT, "
                        + "active_set_size TEXT, ap_ip_addr TEXT, rssi TEXT, gpsReceiveCnt TEXT, gpsReceiveCnt1 TEXT, gpsReceiveCnt2 TEXT, gpsReceiveCnt3 TEXT, "
                        + "errRadius TEXT, ap_mac TEXT, start_time TEXT, pci TEXT, earfcn_uplink TEXT, earfcn_downlink TEXT, cell_id TEXT, mnc TEXT, rsrp TEXT, "
                        + "rsrq TEXT, sinr TEXT, lte_rssi TEXT, tx_power TEXT, cqi TEXT, band TEXT, bandwidth TEXT, tac TEXT, mobile_quality_info TEXT, "
                        + "deviceid TEXT, gpsOnoff TEXT, ca_onoff TEXT, ca_pci TEXT, ca_freq TEXT, ca TEXT, s_pci TEXT, s_freq TEXT, session_n TEXT, "
                        + "exclude_slowstart TEXT, whole_avgDn TEXT, whole_avgDn_stdev TEXT, down_graph TEXT, mSlow_time TEXT, test_totaldownperiod TEXT, "
                        + "socket_LTE_size TEXT, mobile_LTE_size TEXT, down_graph_500 TEXT, cellInfossize TEXT, cellStr TEXT, wifiScanResultsize TEXT, wifiStr TEXT, "
                        + "sum_distance_result TEXT, loc_Altitude TEXT, loc_Bearing TEXT, loc_Speed TEXT, loc_satellites TEXT, lightcheck TEXT, "
                        + "test_totalpingperiod TEXT, test_totalupperiod TEXT, reason TEXT, wififrequency TEXT, postalcode TEXT, address_fullname TEXT, "
                        + "address_countryname TEXT, address_adminarea TEXT, address_locality TEXT, address_sublocality TEXT, address_thoroughfare TEXT, "
                        + "place TEXT, phone_number TEXT, total_cnt TEXT, current_cnt TEXT, "
                        + "network_mccmnc TEXT, sim_mccmnc TEXT, country TEXT, "
                        + "skey TEXT, skey_id TEXT)";
                db.execSQL(LoadKTTable);

            }

            // Depends on SENDFAILKT existing. For databases older than 14, the block just above
            // has created it a moment earlier in the same transaction.
            if (oldVersion < 15) {
                String tableName = "SENDFAILKT";
                String success = "ALTER TABLE " + tableName + " ADD failcode TEXT";
                db.execSQL(success);
            }

            // Twelve statements: the same four columns go to BRAMETRA, SENDFAIL and SENDFAILKT in
            // turn.
            if (oldVersion < 16) {
                String tableName = "BRAMETRA";
                String success = "ALTER TABLE " + tableName + " ADD company_name TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName + " ADD company_uid TEXT";
                db.execSQL(success2);
                String success3 = "ALTER TABLE " + tableName + " ADD device_serial TEXT";
                db.execSQL(success3);
                String success4 = "ALTER TABLE " + tableName + " ADD start_mode TEXT";
                db.execSQL(success4);

                String tableName2 = "SENDFAIL";
                String success5 = "ALTER TABLE " + tableName2 + " ADD company_name TEXT";
                db.execSQL(success5);
                String success6 = "ALTER TABLE " + tableName2 + " ADD company_uid TEXT";
                db.execSQL(success6);
                String success7 = "ALTER TABLE " + tableName2 + " ADD device_serial TEXT";
                db.execSQL(success7);
                String success8 = "ALTER TABLE " + tableName2 + " ADD start_mode TEXT";
                db.execSQL(success8);

                String tableName3 = "SENDFAILKT";
                String success9 = "ALTER TABLE " + tableName3 + " ADD company_name TEXT";
                db.execSQL(success9);
                String success10 = "ALTER TABLE " + tableName3 + " ADD company_uid TEXT";
                db.execSQL(success10);
                String success11 = "ALTER TABLE " + tableName3 + " ADD device_serial TEXT";
                db.execSQL(success11);
                String success12 = "ALTER TABLE " + tableName3 + " ADD start_mode TEXT";
                db.execSQL(success12);
            }

            // BRAMETRA and SENDFAIL each gain network_mccmnc, sim_mccmnc and country; SENDFAILKT
            // already had them from its version-14 CREATE.
            if (oldVersion < 17) {
                String tableName = "BRAMETRA";
                String success = "ALTER TABLE " + tableName + " ADD network_mccmnc TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName + " ADD sim_mccmnc TEXT";
                db.execSQL(success2);
                String success3 = "ALTER TABLE " + tableName + " ADD country TEXT";
                db.execSQL(success3);

                String tableName2 = "SENDFAIL";
                String success4 = "ALTER TABLE " + tableName2 + " ADD network_mccmnc TEXT";
                db.execSQL(success4);
                String success5 = "ALTER TABLE " + tableName2 + " ADD sim_mccmnc TEXT";
                db.execSQL(success5);
                String success6 = "ALTER TABLE " + tableName2 + " ADD country TEXT";
                db.execSQL(success6);
            }
            // The flavor check sits inside the version check here, the reverse nesting of step 22,
            // but the effect is the same: only matching flavors below the version run it. Non-CJHV
            // BRAMETRA tables never get these four columns, which matches onCreate's else branch.
            if (oldVersion < 18) {
                if (SplashActivity.versionName.equals("CJHV")) {
                    String tableName = "BRAMETRA";
                    String success = "ALTER TABLE " + tableName + " ADD downmin TEXT";
                    db.execSQL(success);
                    String success2 = "ALTER TABLE " + tableName + " ADD upmin TEXT";
                    db.execSQL(success2);
                    String success3 = "ALTER TABLE " + tableName + " ADD frequency_values TEXT";
                    db.execSQL(success3);
                    String success4 = "ALTER TABLE " + tableName + " ADD wifi_bandwidth TEXT";
                    db.execSQL(success4);
                }
            }
            // Eleven SENDFAIL columns, including metered_start and metered_end. Step 23 therefore
            // adds those two to BRAMETRA only.
            if (oldVersion < 19) {
                String tableName2 = "SENDFAIL";
                String success4 = "ALTER TABLE " + tableName2 + " ADD uid TEXT";
                db.execSQL(success4);
                String success5 = "ALTER TABLE " + tableName2 + " ADD mvno TEXT";
                db.execSQL(success5);
                String success6 = "ALTER TABLE " + tableName2 + " ADD ap_model TEXT";
                db.execSQL(success6);
                String success7 = "ALTER TABLE " + tableName2 + " ADD ap_manufacturer TEXT";
                db.execSQL(success7);
                String success8 = "ALTER TABLE " + tableName2 + " ADD conn_type_start TEXT";
                db.execSQL(success8);
                String success9 = "ALTER TABLE " + tableName2 + " ADD conn_type_end TEXT";
                db.execSQL(success9);
                String success10 = "ALTER TABLE " + tableName2 + " ADD tel_type_start TEXT";
                db.execSQL(success10);
                String success11 = "ALTER TABLE " + tableName2 + " ADD tel_type_end TEXT";
                db.execSQL(success11);
                String success12 = "ALTER TABLE " + tableName2 + " ADD metered_start TEXT";
                db.execSQL(success12);
                String success13 = "ALTER TABLE " + tableName2 + " ADD metered_end TEXT";
                db.execSQL(success13);
                String success14 = "ALTER TABLE " + tableName2 + " ADD net_state_detail TEXT";
                db.execSQL(success14);
            }

            // One SENDFAIL column, up_session_n.
            if (oldVersion < 20) {
                String tableName2 = "SENDFAIL";
                String success = "ALTER TABLE " + tableName2 + " ADD up_session_n TEXT";
                db.execSQL(success);
            }
            // One SENDFAIL column, mocklocation.
            if (oldVersion < 21) {
                String tableName2 = "SENDFAIL";
                String success = "ALTER TABLE " + tableName2 + " ADD mocklocation TEXT";
                db.execSQL(success);
            }
            // Only KT5GTEST databases upgraded from below 22 run this step. onCreate's SENDFAIL
            // lists neither down_protocol nor speed_calc, so a KT5GTEST SENDFAIL created fresh
            // lacks both columns and an upgraded one has them. Code writing these columns has to
            // handle both cases.
            if (SplashActivity.versionName.equals("KT5GTEST")) {
                if (oldVersion < 22) {
                    String tableName2 = "SENDFAIL";
                    String success = "ALTER TABLE " + tableName2 + " ADD down_protocol TEXT";
                    db.execSQL(success);
                    String success2 = "ALTER TABLE " + tableName2 + " ADD speed_calc TEXT";
                    db.execSQL(success2);

                }
            }

            // Seven BRAMETRA columns and eighteen SENDFAIL columns. SENDFAIL's metered columns are
            // not repeated here because step 19 already added them, and a second ADD of the same
            // column would fail.
            if (oldVersion < 23) {
                String tableName = "BRAMETRA";
                String success = "ALTER TABLE " + tableName + " ADD metered_start TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName + " ADD metered_end TEXT";
                db.execSQL(success2);
                String success3 = "ALTER TABLE " + tableName + " ADD down_mode TEXT";
                db.execSQL(success3);
                String success4 = "ALTER TABLE " + tableName + " ADD up_mode TEXT";
                db.execSQL(success4);
                String success5 = "ALTER TABLE " + tableName + " ADD mode_graph_ping TEXT";
                db.execSQL(success5);
                String success6 = "ALTER TABLE " + tableName + " ADD mode_graph_down TEXT";
                db.execSQL(success6);
                String success7 = "ALTER TABLE " + tableName + " ADD mode_graph_up TEXT";
                db.execSQL(success7);

                String tableName2 = "SENDFAIL";
                String success8 = "ALTER TABLE " + tableName2 + " ADD down_mode TEXT";
                db.execSQL(success8);
                String success9 = "ALTER TABLE " + tableName2 + " ADD up_mode TEXT";
                db.execSQL(success9);
                String success10 = "ALTER TABLE " + tableName2 + " ADD firmware_ver TEXT";
                db.execSQL(success10);
                String success11 = "ALTER TABLE " + tableName2 + " ADD lte_eci TEXT";
                db.execSQL(success11);
                String success12 = "ALTER TABLE " + tableName2 + " ADD lte_enb TEXT";
                db.execSQL(success12);
                String success13 = "ALTER TABLE " + tableName2 + " ADD lte_nid TEXT";
                db.execSQL(success13);
                String success14 = "ALTER TABLE " + tableName2 + " ADD lte_rssnr TEXT";
                db.execSQL(success14);
                String success15 = "ALTER TABLE " + tableName2 + " ADD lte_ta TEXT";
                db.execSQL(success15);
                String success16 = "ALTER TABLE " + tableName2 + " ADD lte_gci TEXT";
                db.execSQL(success16);
                String success17 = "ALTER TABLE " + tableName2 + " ADD thirdg_ucid TEXT";
                db.execSQL(success17);
                String success18 = "ALTER TABLE " + tableName2 + " ADD thirdg_rnc TEXT";
                db.execSQL(success18);
                String success19 = "ALTER TABLE " + tableName2 + " ADD asu TEXT";
                db.execSQL(success19);
                String success20 = "ALTER TABLE " + tableName2 + " ADD mode_graph_ping TEXT";
                db.execSQL(success20);
                String success21 = "ALTER TABLE " + tableName2 + " ADD mode_graph_down TEXT";
                db.execSQL(success21);
                String success22 = "ALTER TABLE " + tableName2 + " ADD mode_graph_up TEXT";
                db.execSQL(success22);
                String success23 = "ALTER TABLE " + tableName2 + " ADD rate_5g_ping TEXT";
                db.execSQL(success23);
                String success24 = "ALTER TABLE " + tableName2 + " ADD rate_5g_down TEXT";
                db.execSQL(success24);
                String success25 = "ALTER TABLE " + tableName2 + " ADD rate_5g_up TEXT";
                db.execSQL(success25);
            }

            // Two SENDFAIL columns, freq_down and freq_up.
            if (oldVersion < 24) {
                String tableName2 = "SENDFAIL";
                String success = "ALTER TABLE " + tableName2 + " ADD freq_down TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName2 + " ADD freq_up TEXT";
                db.execSQL(success2);
            }

            // One SENDFAIL column, firmware_display.
            if (oldVersion < 25) {
                String tableName2 = "SENDFAIL";
                String success = "ALTER TABLE " + tableName2 + " ADD firmware_display TEXT";
                db.execSQL(success);
            }

            // Three SENDFAIL columns for battery and CPU readings, named as shown.
            if (oldVersion < 26) {
                String tableName2 = "SENDFAIL";
                String success = "ALTER TABLE " + tableName2 + " ADD battery_temp TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName2 + " ADD battery_percent TEXT";
                db.execSQL(success2);
                String success3 = "ALTER TABLE " + tableName2 + " ADD cpu_temp TEXT";
                db.execSQL(success3);
            }

            // Four SENDFAIL columns, ping_type, ping_send_count, ping_recv_count and up_slow_time,
            // all TEXT.
            if (oldVersion < 27) {
                String tableName2 = "SENDFAIL";
                String success = "ALTER TABLE " + tableName2 + " ADD ping_type TEXT";
                db.execSQL(success);
                String success2 = "ALTER TABLE " + tableName2 + " ADD ping_send_count TEXT";
                db.execSQL(success2);
                String success3 = "ALTER TABLE " + tableName2 + " ADD ping_recv_count TEXT";
                db.execSQL(success3);
                String success4 = "ALTER TABLE " + tableName2 + " ADD up_slow_time TEXT";
                db.execSQL(success4);
            }

            // The last step, and its bound equals DATABASE_VERSION. A new schema change needs an
            // oldVersion < 29 block, DATABASE_VERSION raised to 29, and the same columns added to
            // the matching CREATE in onCreate so fresh installs agree.
            if (oldVersion < 28) {
                String tableName2 = "SENDFAIL";
                String success1 = "ALTER TABLE " + tableName2 + " ADD select_mode TEXT";
                db.execSQL(success1);
                String success2 = "ALTER TABLE " + tableName2 + " ADD wakeup_result TEXT";
                db.execSQL(success2);
                String success3 = "ALTER TABLE " + tableName2 + " ADD wakeup_bytes TEXT";
                db.execSQL(success3);
                String success4 = "ALTER TABLE " + tableName2 + " ADD counter_type TEXT";
                db.execSQL(success4);
            }
        }

        /**
         * Runs on every open, after any onCreate or onUpgrade. It only delegates to the superclass
         * and adds nothing to the default behavior.
         */
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }

    /**
     * The file name inside the app's database directory. A different name would open a separate,
     * empty database and leave the old file as it is.
     */
    private static final String DATABASE_NAME = "brametraDB";
    /**
     * Stored in the database file and compared on each open. It must equal the highest oldVersion
     * bound in onUpgrade. A stored version above 28 reaches SQLiteOpenHelper's default
     * onDowngrade, which this class does not override and which throws.
     */
    private static final int DATABASE_VERSION = 28;
}
